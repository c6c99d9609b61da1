// Stand-in for MPAndroidChart 2.x LineDataSet: the entries of one line with its colour and width; other style settings are taken and not drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {
    private List<Entry> yVals;
    private float lineWidth = 1f;
    private int color = Color.BLUE;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
    }

    public void setDrawCircles(boolean drawCircles) {
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDrawCubic(boolean drawCubic) {
    }

    public void setDrawFilled(boolean drawFilled) {
    }

    public void setFillColor(int fillColor) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
