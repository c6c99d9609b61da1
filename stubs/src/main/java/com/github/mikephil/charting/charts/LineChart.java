// Stand-in for MPAndroidChart 2.x LineChart: a View holding the data it is given, drawing each set as a plain polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private Legend legend = new Legend();
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();
    private LineData lineData; // null until setData
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The description is dropped and never drawn, whereas MPAndroidChart draws the description
     * text in a corner of the chart.
     */
    public void setDescription(String description) {
    }

    /**
     * Ignored here, while the real chart turns touch gestures such as dragging, zooming and
     * highlighting on or off.
     */
    public void setTouchEnabled(boolean touchEnabled) {
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData lineData) {
        this.lineData = lineData;
    }

    public LineData getLineData() {
        return lineData;
    }

    // No animation here: the chart is drawn at once.
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineData == null) return;
        // Value range over all sets; x spans the labels.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : lineData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) return;
        if (axisLeft.isStartAtZeroEnabled()) min = Math.min(min, 0f);
        float range = max - min == 0 ? 1f : max - min;
        int xCount = Math.max(lineData.getXVals().size() - 1, 1);
        float left = getPaddingLeft(), top = getPaddingTop();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : lineData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = left + w * e.getXIndex() / xCount;
                float y = top + h * (max - e.getVal()) / range;
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
    }
}
