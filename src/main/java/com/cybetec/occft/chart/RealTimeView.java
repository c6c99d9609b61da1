/*
 * A plain View with the two standard constructors and no drawing of its own, plus a static string
 * shared by every instance.
 */
package com.cybetec.occft.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分时图视图
 */
public class RealTimeView extends View {

	/** im 实例 id，MainActivity 启动时从配置读入 */
	public static String im_realtimeid = "";

	public RealTimeView(Context context) {
		super(context);
	}

	public RealTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
