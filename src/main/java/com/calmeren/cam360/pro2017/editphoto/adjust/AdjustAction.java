/*
 * Holds one photo adjustment: an id, title and icon resource ids, a filter command template, and
 * one or more float slots, each with a value, range, step, default and set flag. The subclass
 * picks the slot count through initType. The constructor calls initType before it sizes all six
 * arrays, so initType must return a constant and must not read subclass fields. getFilterAdjust
 * turns the slots into a command only after at least one slot has been flagged as set.
 */
package com.calmeren.cam360.pro2017.editphoto.adjust;

public abstract class AdjustAction {
	private int id;
	private int titleRes;
	private int iconRes;
	private int iconResSelected;

	private String function;

	private Type type;

	public enum Type {
		SINGLE(1), THREE(3);

		private int count;

		Type(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}
	}

	protected float value[];
	protected float minValue[];
	protected float maxValue[];
	protected float intervalValue[];
	protected float defaultValue[];
	protected boolean isSetValue[];

	@SuppressWarnings("unused")
	private AdjustAction() {
	}

	AdjustAction(int id, int titleRes, final String function, int iconRes,
			int iconResSelected) {
		this.id = id;
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.iconResSelected = iconResSelected;
		this.function = "" + function;

		type = initType();
		value = new float[type.getCount()];
		minValue = new float[type.getCount()];
		maxValue = new float[type.getCount()];
		intervalValue = new float[type.getCount()];
		defaultValue = new float[type.getCount()];
		isSetValue = new boolean[type.getCount()];
	}

	public int getId() {
		return id;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public void setTitle(int titleRes) {
		this.titleRes = titleRes;
	}

	protected abstract String formatFunc(final String function);

	/**
	 * Returns null when no slot is flagged, so an unchanged adjustment adds no command. Calling
	 * setBound alone does not flag a slot.
	 */
	public String getFilterAdjust() {
		boolean isSet = false;
		for (int i = 0; i < type.getCount(); ++i) {
			if (isSetValue(i)) {
				isSet = true;
				break;
			}
		}
		if(!isSet){
			return null;
		}
		return formatFunc(function);
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getIconResSelected() {
		return iconResSelected;
	}

	public Type getType() {
		return type;
	}

	protected abstract Type initType();

	/**
	 * The index must be below type.getCount(), or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected float getValue(int index) {
		return value[index];
	}

	protected void setValue(int index, float value) {
		this.value[index] = value;
	}

	protected void setBound(int index, float minValue, float maxValue,
			float intervalValue, float defaultValue) {
		this.minValue[index] = minValue;
		this.maxValue[index] = maxValue;
		this.intervalValue[index] = intervalValue;
		// The current value starts at the default, and the set flag is left as it was.
		this.value[index] = this.defaultValue[index] = defaultValue;
	}

	protected float getMinValue(int index) {
		return minValue[index];
	}

	protected float getMaxValue(int index) {
		return maxValue[index];
	}

	protected float getIntervalValue(int index) {
		return intervalValue[index];
	}

	protected float getDefaultValue(int index) {
		return defaultValue[index];
	}

	protected void setIsSetValue(int index, boolean isSetValue) {
		this.isSetValue[index] = isSetValue;
	}

	protected boolean isSetValue(int index) {
		return isSetValue[index];
	}
}
