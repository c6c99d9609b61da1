// Stand-in for MPAndroidChart 2.x YAxis: keeps startAtZero, which the plain drawing uses; takes the other settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean startAtZero = true;

    public void setValueFormatter(ValueFormatter valueFormatter) {
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    public void setTextColor(int textColor) {
    }

    public void setEnabled(boolean enabled) {
    }
}
