/*
 * Builds the fixed catalogue of twelve adjustments. Each ACTION id is paired with a title string,
 * two icons and a command template, and each action then gets its slider range, step and default.
 * Every getListAdjustAction call returns a new list of new actions, so values set on one list do
 * not affect another. List positions equal the ACTION ids, so callers can index the list by id.
 */
package com.calmeren.cam360.pro2017.editphoto.adjust;

import com.calmeren.camera2017.photoeditor.catface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adjust Action Config
 */
public final class AdjustConfigUtils {

	/**
	 * The ids run from 0 to 11 without gaps and double as list positions in getListAdjustAction.
	 * Renumbering one means reordering the add calls too.
	 */
	public static final int ACTION_BRIGHTNESS = 0;
	public static final int ACTION_CONTRAST = 1;
	public static final int ACTION_EXPOSURE = 2;
	public static final int ACTION_HUE = 3;
	public static final int ACTION_LEVEL = 4;
	public static final int ACTION_LUMINANCE = 5;
	public static final int ACTION_SATURATION = 6;
	public static final int ACTION_SHADOW = 7;
	public static final int ACTION_SHARPEN = 8;
	public static final int ACTION_TEMPERATURE = 9;
	public static final int ACTION_TINT = 10;
	public static final int ACTION_VIGNETTE = 11;

	/**
	 * Each template takes one float conversion per slot and is formatted with Locale.US. The
	 * number of decimal places varies by template: hue prints five, so 1.2345 gives "adjust hue
	 * 1.23450", and shadow prints none, so 25 gives "adjust shadowhighlight 25 0".
	 */
	public static final String FUNC_BRIGHTNESS = "adjust brightness %.2f";
	public static final String FUNC_CONTRAST = "adjust contrast %.2f";
	public static final String FUNC_EXPOSURE = "adjust exposure %.2f";
	public static final String FUNC_HUE = "adjust hue %.5f";
	public static final String FUNC_LEVEL = "adjust level %.2f %.2f %.2f";
	public static final String FUNC_LUMINANCE = "adjust hsl 0 0 %.2f";
	public static final String FUNC_SATURATION = "adjust saturation %.2f";
	public static final String FUNC_SHADOW = "adjust shadowhighlight %.0f 0";
	public static final String FUNC_SHARPEN = "adjust blur %.2f 1";
	public static final String FUNC_TEMPERATURE = "adjust whitebalance %.2f 1";
	public static final String FUNC_TINT = "adjust whitebalance 0 %.2f";
	public static final String FUNC_VIGNETTE = "vignette %.2f 0.5";


	public static List<AdjustAction> getListAdjustAction() {
		final List<AdjustAction> list = new ArrayList<>();

		final AdjustActionSingle brightness = new AdjustActionSingle(
				ACTION_BRIGHTNESS, R.string.action_brightness, FUNC_BRIGHTNESS,
				R.drawable.ic_action_brightness,
				R.drawable.ic_action_brightness_pressed);
		final AdjustActionSingle contrast = new AdjustActionSingle(
				ACTION_CONTRAST, R.string.action_contrast, FUNC_CONTRAST,
				R.drawable.ic_action_contrast,
				R.drawable.ic_action_contrast_pressed);
		final AdjustActionSingle exposure = new AdjustActionSingle(
				ACTION_EXPOSURE, R.string.action_exposure, FUNC_EXPOSURE,
				R.drawable.ic_action_exposure,
				R.drawable.ic_action_exposure_pressed);
		final AdjustActionSingle hue = new AdjustActionSingle(ACTION_HUE,
				R.string.action_hue, FUNC_HUE, R.drawable.ic_action_hue,
				R.drawable.ic_action_hue_pressed);
		final AdjustActionThree level = new AdjustActionThree(ACTION_LEVEL,
				R.string.action_level, FUNC_LEVEL,
				R.drawable.ic_action_darklight,
				R.drawable.ic_action_darklight_pressed);
		final AdjustActionSingle luminance = new AdjustActionSingle(
				ACTION_LUMINANCE, R.string.action_luminance, FUNC_LUMINANCE,
				R.drawable.ic_action_luminance,
				R.drawable.ic_action_luminance_pressed);
		final AdjustActionSingle saturation = new AdjustActionSingle(
				ACTION_SATURATION, R.string.action_saturation,
				FUNC_SATURATION, R.drawable.ic_action_saturation,
				R.drawable.ic_action_saturation_pressed);
		final AdjustActionSingle shadow = new AdjustActionSingle(ACTION_SHADOW,
				R.string.action_shadow, FUNC_SHADOW,
				R.drawable.ic_action_shadow,
				R.drawable.ic_action_shadow_pressed);
		final AdjustActionSingle sharpen = new AdjustActionSingle(
				ACTION_SHARPEN, R.string.action_sharpen, FUNC_SHARPEN,
				R.drawable.ic_action_sharpen,
				R.drawable.ic_action_sharpen_pressed);
		final AdjustActionSingle temperature = new AdjustActionSingle(
				ACTION_TEMPERATURE, R.string.action_temperature,
				FUNC_TEMPERATURE, R.drawable.ic_action_temperature,
				R.drawable.ic_action_temperature_pressed);
		final AdjustActionSingle tint = new AdjustActionSingle(ACTION_TINT,
				R.string.action_tint, FUNC_TINT, R.drawable.ic_action_tint,
				R.drawable.ic_action_tint_pressed);
		final AdjustActionSingle vignette = new AdjustActionSingle(
				ACTION_VIGNETTE, R.string.action_vignette, FUNC_VIGNETTE,
				R.drawable.ic_action_vignete,
				R.drawable.ic_action_vignete_pressed);

		// The arguments are min, max, step and default. setBound also copies the default into the
		// current value, so a fresh action formats its starting setting: contrast flagged without
		// being moved gives "adjust contrast 1.00".
		brightness.setBound(-1f, 1f, 0.01f, 0f);
		contrast.setBound(0f, 5f, 0.01f, 1f);
		exposure.setBound(-2f, 2f, 0.01f, 0f);
		hue.setBound(0f, 6f, 0.001f, 0f);
		luminance.setBound(-1f, 1f, 0.01f, 0f);
		saturation.setBound(0f, 5f, 0.001f, 1f);
		shadow.setBound(-200f, 100f, 1f, 1f);
		sharpen.setBound(0f, 10f, 0.01f, 0f);
		temperature.setBound(-1f, 1f, 0.01f, 0f);
		tint.setBound(0f, 5f, 0.01f, 1f);
		vignette.setBound(0f, 1f, 0.01f, 1f);
		// The three level slots are the ones indexed by ACTION_LEVEL_DARK, ACTION_LEVEL_LIGHT and
		// ACTION_LEVEL_GRAMMA, in that order. They fill FUNC_LEVEL's three conversions from left
		// to right.
		level.setFirstBound(0f, 1f, 0.01f, 0f);
		level.setSecondBound(0f, 1f, 0.01f, 1f);
		level.setThirdBound(0f, 3f, 0.01f, 1f);

		// The order of the add calls must match the ACTION ids. Level is added fifth because
		// ACTION_LEVEL is 4.
		list.add(brightness);
		list.add(contrast);
		list.add(exposure);
		list.add(hue);
		list.add(level);
		list.add(luminance);
		list.add(saturation);
		list.add(shadow);
		list.add(sharpen);
		list.add(temperature);
		list.add(tint);
		list.add(vignette);
		return list;
	}

	/**
	 * These are slot indexes 0 to 2 of the level action, matching its First, Second and Third
	 * accessors.
	 */
	public static final int ACTION_LEVEL_DARK = 0;
	public static final int ACTION_LEVEL_LIGHT = 1;
	public static final int ACTION_LEVEL_GRAMMA = 2;
}
