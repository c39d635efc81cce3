package com.calmeren.cam360.pro2017;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calmeren.cam360.pro2017.photolist.ListItem;
import com.calmeren.camera2017.photoeditor.catface.R;

import java.io.File;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys that callers use to pass the file path, whether the photo was edited, and
     * the item type as a ListItem.Type name.
     */
    public static final String EXTRA_PHOTO_PATH = "extra_photo_path";
    public static final String EXTRA_IS_EDITED_PHOTO = "extra_is_edit_photo";
    public static final String EXTRA_ITEM_TYPE = "extra_item_type";

    private ImageView mBtnShareFacebook, mBtnShareInstagram, mBtnShareMore, mBtnShareTwitter;
    private ImageView mBtnCamera;
    private TextView mBtnBack;

    private ImageView mImgThumbnail;
    private LinearLayout mLnrShareMessage;
    private String mPhotoPath;
    private boolean mIsEditedPhoto;
    private String mItemType;

    private static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_TWITTER = "com.twitter.android";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // initContext must run before initLayout, which reads mIsEditedPhoto, and initLayout must
        // run before the Glide call, which needs mImgThumbnail assigned.
        initContext();
        initLayout();
        Glide.with(this).load(mPhotoPath).fitCenter().into(mImgThumbnail);
    }

    private void initContext() {
        mPhotoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        // Defaults to false when the extra is absent, which hides the share message in initLayout.
        mIsEditedPhoto = getIntent().getBooleanExtra(EXTRA_IS_EDITED_PHOTO, false);
        mItemType = getIntent().getStringExtra(EXTRA_ITEM_TYPE);
    }

    private void initLayout() {
        mBtnBack = (TextView) findViewById(R.id.tv_btn_back);
        mBtnCamera = (ImageView) findViewById(R.id.ic_btn_camera);
        mBtnBack.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);

        mImgThumbnail = (ImageView) findViewById(R.id.img_thumbnail);
        mLnrShareMessage = (LinearLayout) findViewById(R.id.lnr_share_message);
        // INVISIBLE rather than GONE keeps the message's space in the layout, so the other views
        // do not shift for unedited photos.
        if (!mIsEditedPhoto) {
            mLnrShareMessage.setVisibility(View.INVISIBLE);
        }
        mBtnShareFacebook = (ImageView) findViewById(R.id.btn_share_facebook);
        mBtnShareTwitter = (ImageView) findViewById(R.id.btn_share_twitter);
        mBtnShareInstagram = (ImageView) findViewById(R.id.btn_share_instagram);
        mBtnShareMore = (ImageView) findViewById(R.id.btn_share_more);

        mBtnShareFacebook.setOnClickListener(this);
        mBtnShareTwitter.setOnClickListener(this);
        mBtnShareInstagram.setOnClickListener(this);
        mBtnShareMore.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_btn_camera:
                Intent intentCamera = new Intent(getApplicationContext(),CaptureActivity.class);
                startActivity(intentCamera);
                break;
            case R.id.tv_btn_back:
                finish();
                break;
            case R.id.btn_share_facebook:
                shareToApp(getString(R.string.share_facebook), PACKAGE_FACEBOOK);
                break;
            case R.id.btn_share_twitter:
                shareToApp(getString(R.string.share_twitter), PACKAGE_TWITTER);
                break;
            case R.id.btn_share_instagram:
                shareToApp(getString(R.string.share_instagram), PACKAGE_INSTAGRAM);
                break;
            case R.id.btn_share_more:
                sendIntentShare();
                break;
        }
    }

    private void sendIntentShare() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // This path always uses a content URI from FileProvider, whatever the SDK level;
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                "com.calmeren.camera2017.photoeditor.catface.provider", new File(mPhotoPath)));
        // Compares with the enum constant's name, so a null or any other item type is shared as an
        // image.
        if (ListItem.Type.VIDEO.name().equals(mItemType)) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.action_share)));
    }

    private void shareToApp(String appName, String appPackage) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(ShareActivity.this,
                    "com.calmeren.camera2017.photoeditor.catface.provider", new File(mPhotoPath));
        } else {
            photoURI = Uri.fromFile(new File(mPhotoPath));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        if (ListItem.Type.VIDEO.name().equals(mItemType)) {
            shareIntent.setType("video/*");
        } else {
            shareIntent.setType("image/*");
        }
        // Restricting the intent to one package means it resolves only to that app, so the check
        // below fails when the app is not installed and a toast naming it is shown instead.
        shareIntent.setPackage(appPackage);
        if (checkIntentAvailable(shareIntent)) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(this, getString(R.string.msg_app_not_installed, appName), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkIntentAvailable(Intent intent) {
        // True when at least one activity can handle the intent; MATCH_ALL asks the platform to
        // skip any filtering of the results.
        List<ResolveInfo> resolvedInfoList =
                getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        return resolvedInfoList != null && resolvedInfoList.size() > 0;
    }

}
