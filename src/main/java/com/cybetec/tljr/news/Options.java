package com.cybetec.tljr.news;

import com.cybetec.occft.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Image options of the news part.
 */
public class Options {
	private static DisplayImageOptions circleListOptions;

	/** Round avatars, with the default avatar while loading or on failure. */
	public static DisplayImageOptions getCircleListOptions() {
		if (circleListOptions == null) {
			circleListOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_avatar)
					.showImageForEmptyUri(R.drawable.img_avatar)
					.showImageOnFail(R.drawable.img_avatar)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer())
					.build();
		}
		return circleListOptions;
	}
}
