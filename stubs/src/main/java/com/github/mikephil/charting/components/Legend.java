// Stand-in for MPAndroidChart 2.x Legend: no legend is drawn.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
