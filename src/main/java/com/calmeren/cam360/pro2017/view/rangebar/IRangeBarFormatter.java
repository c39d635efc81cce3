package com.calmeren.cam360.pro2017.view.rangebar;

/**
 * Allow pin text format to be overridden
 */
public interface IRangeBarFormatter {
    /**
     * Change the format of the pin values
     * @param value    pin value as a string
     * @return         formatted value
     */
    String format(String value);
}
