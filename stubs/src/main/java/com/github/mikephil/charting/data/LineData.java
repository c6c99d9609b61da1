// Stand-in for MPAndroidChart 2.x LineData: the x labels and the line data set of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private List<String> xVals;
    private List<LineDataSet> dataSets = new ArrayList<LineDataSet>();

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setDrawValues(boolean drawValues) {
    }
}
