/*
 * Hosts one SortNewsSubFragment in the content frame for the tag given by the "sp" and "num"
 * extras, with a back image that finishes the screen.
 */
package com.cybetec.tljr.news;

import android.os.Bundle;
import android.view.View;

import com.cybetec.occft.R;
import com.cybetec.occft.model.BaseFragmentActivity;
import com.cybetec.tljr.news.fragment.SortNewsSubFragment;

/**
 * The news of one tag: extras "sp" (the letter species) and "num" (the tag id).
 */
public class SortNewsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_news);
		findViewById(R.id.tljr_img_news_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After a recreation the fragment manager restores the fragment that was already added.
		// Adding it only on first creation keeps a second copy out of the frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame_newsfragment, SortNewsSubFragment.getInstance(
							getIntent().getStringExtra("sp"), getIntent().getStringExtra("num")))
					.commit();
		}
	}
}
