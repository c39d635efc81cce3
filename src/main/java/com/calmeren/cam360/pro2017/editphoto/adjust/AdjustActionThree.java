/*
 * Adjustment with three float slots, at indexes 0, 1 and 2. The First, Second and Third accessors
 * delegate to the indexed AdjustAction methods. formatFunc fills the command template with all
 * three values in that order, so the template needs exactly three float conversions.
 */
package com.calmeren.cam360.pro2017.editphoto.adjust;

import java.util.Locale;

public class AdjustActionThree extends AdjustAction {

	/**
	 * This constructor is public, while the base constructor is package-private, so it can be
	 * called from outside this package. Each slot holds 0 until its bound is set.
	 */
	public AdjustActionThree(int id, int titleRes, String function,
			int iconRes, int iconResSelected) {
		super(id, titleRes, function, iconRes, iconResSelected);
	}

	@Override
	protected Type initType() {
		return Type.THREE;
	}

	public float getFirstValue() {
		return super.getValue(0);
	}

	public void setFirstValue(float value) {
		super.setValue(0, value);
	}

	public void setFirstBound(float minValue, float maxValue,
			float intervalValue, float defaultValue) {
		super.setBound(0, minValue, maxValue, intervalValue, defaultValue);
	}

	public float getFirstMinValue() {
		return super.getMinValue(0);
	}

	public float getFirstMaxValue() {
		return super.getMaxValue(0);
	}

	public float getFirstIntervalValue() {
		return super.getIntervalValue(0);
	}

	public float getFirstDefaultValue() {
		return super.getDefaultValue(0);
	}

	/**
	 * getFilterAdjust emits the command as soon as any one of the three flags is set, so flagging
	 * one slot also sends the other two values.
	 */
	public void setFirstIsSetValue(boolean isSetValue) {
		super.setIsSetValue(0, isSetValue);
	}

	@Override
	protected String formatFunc(String function) {
		// Locale.US keeps a dot as the decimal separator in every device locale. With FUNC_LEVEL
		// and the defaults 0, 1 and 1 this gives "adjust level 0.00 1.00 1.00". A template with
		// fewer conversions ignores the extra values, and one with more throws
		// MissingFormatArgumentException.
		return String.format(Locale.US, function, getFirstValue(), getSecondValue(),
				getThirdValue());
	}

	public boolean isFirstSetValue() {
		return super.isSetValue(0);
	}

	public float getSecondValue() {
		return super.getValue(1);
	}

	public void setSecondValue(float value) {
		super.setValue(1, value);
	}

	public void setSecondBound(float minValue, float maxValue,
			float intervalValue, float defaultValue) {
		super.setBound(1, minValue, maxValue, intervalValue, defaultValue);
	}

	public float getSecondMinValue() {
		return super.getMinValue(1);
	}

	public float getSecondMaxValue() {
		return super.getMaxValue(1);
	}

	public float getSecondIntervalValue() {
		return super.getIntervalValue(1);
	}

	public float getSecondDefaultValue() {
		return super.getDefaultValue(1);
	}

	public void setSecondIsSetValue(boolean isSetValue) {
		super.setIsSetValue(1, isSetValue);
	}

	public boolean isSecondSetValue() {
		return super.isSetValue(1);
	}

	public float getThirdValue() {
		return super.getValue(2);
	}

	public void setThirdValue(float value) {
		super.setValue(2, value);
	}

	public void setThirdBound(float minValue, float maxValue,
			float intervalValue, float defaultValue) {
		super.setBound(2, minValue, maxValue, intervalValue, defaultValue);
	}

	public float getThirdMinValue() {
		return super.getMinValue(2);
	}

	public float getThirdMaxValue() {
		return super.getMaxValue(2);
	}

	public float getThirdIntervalValue() {
		return super.getIntervalValue(2);
	}

	public float getThirdDefaultValue() {
		return super.getDefaultValue(2);
	}

	public void setThirdIsSetValue(boolean isSetValue) {
		super.setIsSetValue(2, isSetValue);
	}

	public boolean isThirdSetValue() {
		return super.isSetValue(2);
	}
}
