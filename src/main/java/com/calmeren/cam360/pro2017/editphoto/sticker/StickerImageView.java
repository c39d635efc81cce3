package com.calmeren.cam360.pro2017.editphoto.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Sticker showing one bitmap, stretched over the main view as it is drawn when the photo is saved.
 */
public class StickerImageView extends StickerView {

    private ImageView mImageView;
    private Bitmap mBitmap;

    public StickerImageView(Context context) {
        super(context);
    }

    @Override
    public View getMainView() {
        // The frame's constructor asks for the main view before this class's fields are set.
        if (mImageView == null) {
            mImageView = new ImageView(getContext());
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return mImageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        ((ImageView) getMainView()).setImageBitmap(bitmap);
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }
}
