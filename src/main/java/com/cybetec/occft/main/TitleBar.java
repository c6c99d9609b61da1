package com.cybetec.occft.main;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cybetec.occft.R;

/**
 * The four tabs of the bottom bar (tljr_grp_bottom): home, regular, news, my. A tap shows that
 * page; the tab of the shown page is marked.
 */
public class TitleBar implements View.OnClickListener {
	private static final int COLOR_SELECTED = Color.rgb(0xE8, 0x45, 0x2F);
	private static final int COLOR_NORMAL = Color.rgb(0x77, 0x77, 0x77);
	private static final int[] TAB_IDS = {R.id.tljr_txt_sy, R.id.tljr_img_hq, R.id.tljr_img_hqshuo, R.id.tljr_img_scqx};

	private MainActivity activity;
	private TextView[] tabs = new TextView[TAB_IDS.length];

	public TitleBar(ViewPager viewPager, View v, MainActivity activity) {
		this.activity = activity;
		View bottom = v.findViewById(R.id.tljr_grp_bottom);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = (TextView) bottom.findViewById(TAB_IDS[i]);
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
		}
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		activity.setPage((Integer) v.getTag());
	}

	/** Marks tab i as the shown one. */
	public void onPageSelected(int i) {
		for (int j = 0; j < tabs.length; j++) {
			tabs[j].setSelected(j == i);
			tabs[j].setTextColor(j == i ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}
