/*
 * Parses JSON configuration text into frame categories, frame-animation categories and effect
 * items, and stores that text in four fixed files in the app's private storage. The save and read
 * helpers pair by file name, so the text written by saveConfigFrameToFile is what
 * getConfigFrameFromFile later returns, and deleteConfigFile clears all four. The parsers throw
 * IllegalArgumentException on null or empty text but catch JSONException, log it and return
 * whatever was built before the failure. A read of an absent file yields an empty string, which
 * the parsers reject, so callers need to check the text before parsing it.
 */
package com.calmeren.cam360.pro2017.data.helper;

import android.content.Context;
import android.text.TextUtils;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.item.FrameAnimateLayerItem;
import com.calmeren.cam360.pro2017.data.item.FrameAnimationItem;
import com.calmeren.cam360.pro2017.data.item.FrameCategory;
import com.calmeren.cam360.pro2017.data.item.FrameItem;
import com.calmeren.cam360.pro2017.view.effectview.EffectItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HelperFrameTask {

    /**
     * JSON keys used by the parsers; several constants share one key text, such as ITEM_ID and
     * CATEGORY_ID both being "id", because categories and their items use the same field names at
     * different nesting levels.
     */
    private static final String LIST = "list";
    private static final String ITEM_ID = "id";
    private static final String ITEM_THUMB = "thumb";
    private static final String ITEM_LINK = "link";
    private static final String ITEM_PROPORTION = "proportion";
    private static final String CATEGORY_ID = "id";
    private static final String CATEGORY_NAME = "name";
    private static final String CATEGORY_AVATAR = "avata";
    private static final String CATEGORY_LIST_ICON = "list_icon";

    private static final String EFFECT_ITEM_ID = "id";
    private static final String EFFECT_NAME = "name";
    private static final String EFFECT_ICON = "icon";
    private static final String EFFECT_CONFIG = "config";
    private static final String EFFECT_AFTER_TAKE = "after_take";
    private static final String EFFECT_SORT = "sort";

    private static final String ITEM_FILE = "file";
    private static final String ITEM_SPEED = "speed";
    private static final String ITEM_RECYCLE = "recycle";

    private static final String CATEGORY_LIST_FRAME = "list_frames";
    private static final String ITEM_AVATAR = "avata";

    /**
     * Names of files in the app's private storage, passed to openFileInput, openFileOutput and
     * deleteFile.
     */
    private static final String FILE_FRAME = "file_frame_config";
    private static final String FILE_FRAME_ANIMATION = "file_frame_config_animation";
    private static final String FILE_EFFECT_CAPTURE = "file_effect_capture_config";
    private static final String FILE_EFFECT_EDIT = "file_effect_edit_config";

    /**
     * Builds animation categories from {"list":[category...]}, where each category holds its own
     * nested "list" of items; for example
     * {"list":[{"id":"3","avata":"a","list":[{"id":"7","avata":"b","proportion":"p","file":"f"}]}]}
     * gives one category with id 3 holding one FrameAnimationItem with id 7 and category id 3.
     */
    public static final List<FrameCategory> getFrameAnimationCategories(String jsonObject) {
        if(TextUtils.isEmpty(jsonObject)){
            throw new IllegalArgumentException("jsonObject cannot be null or empty");
        }
        List<FrameCategory> frameCategories = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonObject);
            JSONArray arrayCategories = object.getJSONArray(LIST);
            if (arrayCategories != null && arrayCategories.length() != 0) {
                for (int i = 0; i < arrayCategories.length(); i++) {
                    JSONObject objCategory = arrayCategories.getJSONObject(i);
                    // Ids arrive as strings and are parsed here; a non-numeric id throws
                    // NumberFormatException, which this method does not catch, so it reaches the
                    // caller.
                    int idCategory = Integer.parseInt(objCategory.getString(CATEGORY_ID));
                    // Animation categories carry no name; only the id and the "avata" value are
                    // read.
                    String nameCategory = null;
                    String avataCategory = objCategory.getString(ITEM_AVATAR);
                    FrameCategory frameCategory = new FrameCategory(idCategory, nameCategory, avataCategory);
                    frameCategory.setIsAnimation(true);
                    // The category is added to the result before its items are parsed, so a
                    // JSONException inside the item loop leaves a partly filled category in the
                    // returned list.
                    frameCategories.add(frameCategory);

                    // The nested array reuses the "list" key; each item is tagged with the
                    // enclosing category's id so it can be traced back to its parent.
                    JSONArray jsonArray = objCategory.getJSONArray(LIST);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject item = jsonArray.getJSONObject(j);
                        int id = Integer.parseInt(item.getString(ITEM_ID));
                        String avatar = item.getString(ITEM_AVATAR);
                        String proportion = item.getString(ITEM_PROPORTION);
                        String itemFile = item.getString(ITEM_FILE);
                        FrameAnimationItem frameItem = new FrameAnimationItem(id, idCategory, itemFile, avatar, proportion);
                        frameCategory.addItem(frameItem);
                    }
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first malformed entry; categories built up to that point are
            // still returned.
            Logger.e(HelperFrameTask.class, "getFrameAnimationCategories", e.toString());
        }
        return frameCategories;
    }

    /**
     * Reads a layer description from a file path and appends one FrameAnimateLayerItem per entry
     * of "items" to the given item; unreadable or empty files return without adding anything, and
     * a JSONException part-way through keeps the layers already added.
     */
    private static void getFrameAnimateLayer(FrameAnimationItem item, String pathConfigJson) {
        String jsonConfig = getStringFromFile(pathConfigJson);
        if(TextUtils.isEmpty(jsonConfig)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonConfig);
            int id = Integer.parseInt(object.getString(CATEGORY_NAME));
            String proportion = object.getString(ITEM_PROPORTION);

            JSONArray arrayLayer = object.getJSONArray("items");
            if (arrayLayer != null && arrayLayer.length() > 0) {
                for (int i = 0; i < arrayLayer.length(); i++) {
                    JSONObject layer = arrayLayer.getJSONObject(i);
                    int frameCount = layer.getInt("frameCount");
                    String path = layer.getString("path");
                    String extension = layer.getString("extension");
                    int speed = layer.getInt(ITEM_SPEED);
                    // Only the integer 1 turns recycling on; 0, 2 or any other number gives false.
                    boolean recycle = layer.getInt(ITEM_RECYCLE) == 1;

                    // The layer's index in the array becomes its id, so layers are numbered 0, 1,
                    // 2 in file order.
                    FrameAnimateLayerItem layerItem = new FrameAnimateLayerItem(i, frameCount, path, extension, speed, recycle);
                    item.addFrameLayer(layerItem);
                }
            }
        } catch (JSONException e) {
            Logger.d(HelperFrameTask.class, "getFrameAnimateLayer", e.toString());
        }
    }

    /**
     * Same structure as the animation parser, but items sit under "list_icon" and carry a link and
     * a thumbnail instead of a file, and categories keep their "name".
     */
    public static final List<FrameCategory> getFrameCategories(String jsonObject) {
        if(TextUtils.isEmpty(jsonObject)){
            throw new IllegalArgumentException("jsonObject cannot be null or empty");
        }
        List<FrameCategory> frameCategories = new ArrayList<>();
        try{
            JSONObject object = new JSONObject(jsonObject);
            JSONArray jsonArray = object.getJSONArray(LIST);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject category = jsonArray.getJSONObject(i);
                int categoryId = Integer.valueOf(category.getString(CATEGORY_ID));
                String categoryName = category.getString(CATEGORY_NAME);
                String categoryAvatar = category.getString(CATEGORY_AVATAR);
                FrameCategory frameCategory = new FrameCategory(categoryId, categoryName, categoryAvatar);
                // Added before its items are read, so an error in the item loop still returns this
                // category with the items parsed so far.
                frameCategories.add(frameCategory);

                JSONArray listItems = category.getJSONArray(CATEGORY_LIST_ICON);
                if(listItems != null){
                    for(int j = 0; j < listItems.length(); j++){
                        JSONObject item = listItems.getJSONObject(j);
                        int itemId = Integer.valueOf(item.getString(ITEM_ID));
                        String itemLink = item.getString(ITEM_LINK);
                        String itemThumb = item.getString(ITEM_THUMB);
                        String proportion = item.getString(ITEM_PROPORTION);
                        FrameItem frameItem = new FrameItem(itemId, categoryId, itemLink, itemThumb, proportion);
                        frameCategory.addItem(frameItem);
                    }
                }
            }
        }catch (JSONException e){
            Logger.e(HelperFrameTask.class, "getFrameCategories", e.toString());
        }
        return frameCategories;
    }

    /**
     * Builds one EffectItem per entry of the top-level "list"; a JSONException stops the loop and
     * the items built so far are returned.
     */
    public static final List<EffectItem> getEffectItems(String jsonString){
        if(TextUtils.isEmpty(jsonString)){
            throw new IllegalArgumentException("jsonString cannot be null or empty");
        }
        List<EffectItem> effectItems = new ArrayList<>();
        try{
            JSONObject object = new JSONObject(jsonString);
            JSONArray jsonArray = object.getJSONArray(LIST);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject effectItem = jsonArray.getJSONObject(i);
                int id = Integer.parseInt(effectItem.getString(EFFECT_ITEM_ID));
                String name = effectItem.getString(EFFECT_NAME);
                String icon = effectItem.getString(EFFECT_ICON);
                String config = effectItem.getString(EFFECT_CONFIG);
                // Sort order is stored as a string and parsed to int; a non-numeric value throws
                // NumberFormatException to the caller.
                int sort = Integer.parseInt(effectItem.getString(EFFECT_SORT));

                // "after_take" is optional; when absent the item is given null as its after-take
                // config.
                String afterTake = null;
                if(effectItem.has(EFFECT_AFTER_TAKE)) {
                    afterTake = effectItem.getString(EFFECT_AFTER_TAKE);
                }

                EffectItem item = new EffectItem(id, icon, name, config, sort);
                item.setConfigAfterTake(afterTake);
                effectItems.add(item);
            }
        } catch (JSONException e) {
            Logger.e(HelperFrameTask.class, "getEffectItems", e.toString());
        }

        return effectItems;
    }

    public static String getConfigFrameFromFile(Context context){
        return getConfigFromFile(context, FILE_FRAME);
    }

    public static String getConfigFrameAnimationFromFile(Context context){
        return getConfigFromFile(context, FILE_FRAME_ANIMATION);
    }

    public static String getConfigEffectCaptureFromFile(Context context){
        return getConfigFromFile(context, FILE_EFFECT_CAPTURE);
    }

    public static String getConfigEffectEditFromFile(Context context){
        return getConfigFromFile(context, FILE_EFFECT_EDIT);
    }

    /**
     * Reads a private app file line by line into one string; a missing file raises
     * FileNotFoundException, an IOException, so the result is then an empty string.
     */
    private static String getConfigFromFile(Context context, String fileName){
        if(context == null){
            throw new IllegalArgumentException("context cannot be null");
        }
        StringBuffer content = new StringBuffer("");
        try (FileInputStream fIn = context.openFileInput(fileName)) {
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffReader = new BufferedReader(isr);
            // readLine drops line terminators, so lines are joined with no separator; for JSON
            // this only removes whitespace between tokens.
            String readString = buffReader.readLine();
            while (readString != null) {
                content.append(readString);
                readString = buffReader.readLine();
            }
            isr.close();
            Logger.d(HelperFrameTask.class, "getConfigFrameFromFile", "success");
        } catch (IOException ioe) {
            Logger.e(HelperFrameTask.class, "getConfigFrameFromFile", ioe.toString());
        }
        return content.toString();
    }

    public static void saveConfigFrameToFile(Context context, String jsonString){
        saveConfigToFile(context, FILE_FRAME, jsonString);
    }

    public static void saveConfigFrameAnimationToFile(Context context, String jsonString){
        saveConfigToFile(context, FILE_FRAME_ANIMATION, jsonString);
    }

    public static void saveConfigEffectCaptureToFile(Context context, String jsonString){
        saveConfigToFile(context, FILE_EFFECT_CAPTURE, jsonString);
    }

    public static void saveConfigEffectEditToFile(Context context, String jsonString){
        saveConfigToFile(context, FILE_EFFECT_EDIT, jsonString);
    }

    /**
     * Writes the whole string to a private file, replacing any earlier content because
     * MODE_PRIVATE does not append.
     */
    private static void saveConfigToFile(Context context, String fileName, String jsonString){
        try (FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(jsonString);
            osw.flush();
            osw.close();
            Logger.d(HelperFrameTask.class, "saveConfigToFile - " + fileName, "success");
        } catch (Exception e) {
            Logger.e(HelperFrameTask.class, "saveConfigToFile - " + fileName, e.toString());
        }
    }

    /**
     * Removes all four config files; deleteFile's boolean result is ignored, so absent files are
     * skipped silently.
     */
    public static void deleteConfigFile(Context context){
        context.deleteFile(FILE_FRAME);
        context.deleteFile(FILE_FRAME_ANIMATION);
        context.deleteFile(FILE_EFFECT_CAPTURE);
        context.deleteFile(FILE_EFFECT_EDIT);
    }

    /**
     * Same line-joining read as getConfigFromFile, but opens an arbitrary filesystem path rather
     * than a file in app-private storage; returns an empty string if the file cannot be read.
     */
    public static String getStringFromFile(String path){
        StringBuffer content = new StringBuffer("");
        try (FileInputStream fIn = new FileInputStream(path)) {
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffReader = new BufferedReader(isr);
            String readString = buffReader.readLine();
            while (readString != null) {
                content.append(readString);
                readString = buffReader.readLine();
            }
            isr.close();
            Logger.d(HelperFrameTask.class, "getStringFromFile", "success");
        } catch (IOException ioe) {
            Logger.e(HelperFrameTask.class, "getStringFromFile", ioe.toString());
        }
        return content.toString();
    }
}
