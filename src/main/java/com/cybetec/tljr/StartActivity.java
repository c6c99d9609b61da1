package com.cybetec.tljr;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds the image loader and the news pictures' display options (set up by MyApplication).
 */
public class StartActivity {
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
}
