package com.cybetec.occft.model;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Chart axis formatter that shows values with a fixed number of decimals.
 */
public class MyValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    /**
     * @param digits 小数位数
     */
    public MyValueFormatter(int digits) {
        StringBuilder b = new StringBuilder("0");
        for (int i = 0; i < digits; i++) {
            if (i == 0) b.append(".");
            b.append("0");
        }
        mFormat = new DecimalFormat(b.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
