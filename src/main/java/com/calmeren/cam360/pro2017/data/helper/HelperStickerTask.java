/*
 * Parses sticker category JSON and saves or loads that text in a single private file named
 * "frame_sticker". The parser reads {"list":[category...]}, where each category has an id, "name",
 * "avata" and a "list_icon" array of items with only an id and a link. It throws
 * IllegalArgumentException on null or empty text and returns the categories built before any
 * JSONException; reading an absent file gives an empty string, which the parser then rejects.
 */
package com.calmeren.cam360.pro2017.data.helper;

import android.content.Context;
import android.text.TextUtils;

import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.data.item.StickerCategory;
import com.calmeren.cam360.pro2017.data.item.StickerItem;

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

public final class HelperStickerTask {

    private static final String LIST = "list";
    private static final String ITEM_ID = "id";
    private static final String ITEM_LINK = "link";
    private static final String ITEM_THUMB = "thumb";
    private static final String CATEGORY_ID = "id";
    private static final String CATEGORY_NAME = "name";
    private static final String CATEGORY_AVATAR = "avata";
    private static final String CATEGORY_LIST_ICON = "list_icon";

    /**
     * For example {"list":[{"id":"2","name":"n","avata":"a","list_icon":[{"id":"5","link":"l"}]}]}
     * yields one StickerCategory with id 2 holding one StickerItem with id 5 and category id 2; a
     * non-numeric id throws NumberFormatException, which is not caught here.
     */
    public static final List<StickerCategory> getStickerCategories(String jsonString){
        if(TextUtils.isEmpty(jsonString)){
            throw new IllegalArgumentException("jsonObject cannot be null or empty");
        }
        List<StickerCategory> stickerCategories = new ArrayList<>();
        try{
            JSONObject object = new JSONObject(jsonString);
            JSONArray jsonArray = object.getJSONArray(LIST);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject category = jsonArray.getJSONObject(i);
                int categoryId = Integer.valueOf(category.getString(CATEGORY_ID));
                String categoryName = category.getString(CATEGORY_NAME);
                String categoryAvatar = category.getString(CATEGORY_AVATAR);
                StickerCategory stickerCategory = new StickerCategory(categoryId, categoryName, categoryAvatar);
                // The category is added before its items, so an error inside the item loop still
                // returns it with the items parsed so far.
                stickerCategories.add(stickerCategory);

                JSONArray listItems = category.getJSONArray(CATEGORY_LIST_ICON);
                if(listItems != null){
                    for(int j = 0; j < listItems.length(); j++){
                        JSONObject item = listItems.getJSONObject(j);
                        int itemId = Integer.valueOf(item.getString(ITEM_ID));
                        String itemLink = item.getString(ITEM_LINK);
                        StickerItem stickerItem = new StickerItem(itemId, categoryId, itemLink);
                        stickerCategory.addItem(stickerItem);
                    }
                }
            }
        }catch (JSONException e){
            Logger.e(HelperFrameTask.class, "getFrameCategories", e.toString());
        }
        return stickerCategories;
    }

    /**
     * Reads "frame_sticker" line by line, joining lines without separators, and returns an empty
     * string when the file is missing or unreadable.
     */
    public static String getConfigStickerFromFile(Context context){
        if(context == null){
            throw new IllegalArgumentException("context cannot be null");
        }
        StringBuffer config = new StringBuffer("");
        try{
            FileInputStream fIn = context.openFileInput("frame_sticker");
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffReader = new BufferedReader(isr);
            String readString = buffReader.readLine();
            while (readString != null) {
                config.append(readString);
                readString = buffReader.readLine();
            }
            isr.close();
            Logger.d(HelperFrameTask.class, "getConfigStickerFromFile", "success");
        } catch (IOException ioe) {
            Logger.e(HelperFrameTask.class, "getConfigStickerFromFile", ioe.toString());
        }
        return config.toString();
    }

    /**
     * Overwrites "frame_sticker" with the given text; any exception, including one from a null
     * context or null text, is logged rather than thrown.
     */
    public static void saveConfigStickerToFile(Context context, String jsonString){
        try (FileOutputStream fOut = context.openFileOutput("frame_sticker", Context.MODE_PRIVATE);
             OutputStreamWriter osw = new OutputStreamWriter(fOut)) {
            osw.write(jsonString);
            osw.flush();
            osw.close();
            Logger.d(HelperFrameTask.class, "saveConfigStickerToFile", "success");
        } catch (Exception e) {
            Logger.e(HelperFrameTask.class, "saveConfigStickerToFile", e.toString());
        }
    }
}
