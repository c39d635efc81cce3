package com.calmeren.cam360.pro2017.editphoto.adjust;

import java.util.Locale;

/**
 * One-slot action; every accessor here works on slot 0.
 */
public class AdjustActionSingle extends AdjustAction {

	AdjustActionSingle(int id, int titleRes, String function, int iconRes,
			int iconResSelected) {
		super(id, titleRes, function, iconRes, iconResSelected);
	}

	@Override
	protected Type initType() {
		return Type.SINGLE;
	}

	/**
	 * The function needs exactly one float placeholder. With FUNC_BRIGHTNESS and value 0.5 this
	 * gives "adjust brightness 0.50", with a dot in every locale, as the filter parser reads it.
	 */
	@Override
	protected String formatFunc(String function) {
		return String.format(Locale.US, function, getValue());
	}

	public float getValue() {
		return super.getValue(0);
	}

	public void setValue(float value) {
		super.setValue(0, value);
	}

	public void setBound(float minValue, float maxValue, float intervalValue,
			float defaultValue) {
		super.setBound(0, minValue, maxValue, intervalValue, defaultValue);
	}

	public float getMinValue() {
		return super.getMinValue(0);
	}

	public float getMaxValue() {
		return super.getMaxValue(0);
	}

	public float getIntervalValue() {
		return super.getIntervalValue(0);
	}

	public float getDefaultValue() {
		return super.getDefaultValue(0);
	}

	public void setIsSetValue(boolean isSetValue) {
		super.setIsSetValue(0, isSetValue);
	}

	public boolean isSetValue() {
		return super.isSetValue(0);
	}
}
