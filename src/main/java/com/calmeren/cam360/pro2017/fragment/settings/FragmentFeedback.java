/*
 * Feedback form. onCreateView inflates a radio group, with suggestion checked, and a message
 * field. The host then calls sendMessage, which reads both, adds the device id, device name and OS
 * version, and posts them as a form with AsyncHttpClient. The response handler toasts success or
 * failure. sendMessage needs the view created and the fragment attached, since it reads the views
 * and calls getContext().
 */
package com.calmeren.cam360.pro2017.fragment.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calmeren.cam360.pro2017.Logger;
import com.calmeren.cam360.pro2017.utils.CommonMethod;
import com.calmeren.camera2017.photoeditor.catface.R;

import cz.msebera.android.httpclient.Header;

/**
 * Allows users to send feedback.
 *
 */
public class FragmentFeedback extends Fragment {

    private View mView;
    private RadioGroup mRbtngOptions;
    private RadioButton mRbtnSuggestion;
    private EditText mEdtMessage;
    private Context mAppContext;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_feedback, container, false);
        mRbtngOptions = (RadioGroup) mView.findViewById(R.id.rbtng_options);
        mRbtnSuggestion = (RadioButton) mView.findViewById(R.id.rbtn_suggest);
        mEdtMessage = (EditText) mView.findViewById(R.id.edt_message);
        // Each new view therefore starts with topic "1".
        mRbtnSuggestion.setChecked(true);

        return mView;
    }

    public void sendMessage() {
        // Any other checked button, or none (-1), sends topic "0".
        boolean isCheckedSuggestion = mRbtngOptions.getCheckedRadioButtonId() == R.id.rbtn_suggest;
        Logger.d(this, "sendMessage", "isCheckedSuggestion: " + isCheckedSuggestion);
        // Set before the request starts, so the handler has a context to toast with.
        mAppContext = getContext().getApplicationContext();
        final String androidDeviceId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // ANDROID_ID from the secure settings identifies the device in the request.
        params.add("deviceID", androidDeviceId);
        params.add("phone_name", CommonMethod.getDeviceName());
        params.add("os", "Android");
        params.add("os_version", Build.VERSION.RELEASE);
        // The text is sent as typed, empty included.
        params.add("message", mEdtMessage.getText().toString());
        params.add("topic", isCheckedSuggestion ? "1" : "0");
        params.add("code", "YOUR_APP_CODE");

        // The post returns at once, and the result arrives later in mResponseFeedbackHandler.
        client.post("http://app-feedback.example/ios-manager/feedback.php", params, mResponseFeedbackHandler);
    }

    /**
     * The callbacks run after the request ends, when the user may have left the page, so they toast
     * with the application context kept by sendMessage. Either result is reported only as a short
     * toast.
     */
    private AsyncHttpResponseHandler mResponseFeedbackHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Toast.makeText(mAppContext, R.string.msg_feedback_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(mAppContext, R.string.msg_feedback_failed, Toast.LENGTH_SHORT).show();
        }
    };
}
