// Stand-in for MPAndroidChart 2.x XAxis: takes the x axis settings; the plain drawing uses none of them.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }


    public void setPosition(XAxisPosition position) {
    }

    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
    }

    public void setTextSize(float textSize) {
    }

    public void setTextColor(int textColor) {
    }

    public void setEnabled(boolean enabled) {
    }
}
