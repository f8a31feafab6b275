package com.renledex.xiangshui.common.views.replaceWheelView;

/**
 * Integer items: either the inclusive range minValue..maxValue, or an explicit list of values.
 * getItem returns the value as a String.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final int[] values;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.values = null;
    }

    /**
     * An explicit list of values; the second argument is not used.
     */
    public NumericWheelAdapter(int[] values, int unused) {
        this.values = values == null ? new int[0] : values;
        this.minValue = 0;
        this.maxValue = this.values.length - 1;
    }

    @Override
    public int getItemsCount() {
        if (values != null) {
            return values.length;
        }
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return String.valueOf(getItemValue(index));
        }
        return "0";
    }

    /**
     * The value at a position.
     */
    public int getItemValue(int index) {
        if (values != null) {
            return values[index];
        }
        return minValue + index;
    }
}
