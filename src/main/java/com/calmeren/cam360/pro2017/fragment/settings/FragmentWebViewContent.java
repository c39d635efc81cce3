/*
 * Loads the URL given to newInstance into a WebView inside the fragment.
 */
package com.calmeren.cam360.pro2017.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmeren.camera2017.photoeditor.catface.R;

/**
 * Shows a web page (FAQ, About) inside the settings screen.
 */
public class FragmentWebViewContent extends Fragment {
    private static final String ARG_URL = "arg_url";

    public static FragmentWebViewContent newInstance(String url) {
        FragmentWebViewContent fragment = new FragmentWebViewContent();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        // The URL travels in the arguments bundle, which the framework keeps when it recreates the
        // fragment, so onCreateView can read it back after recreation too.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_web_view_content, container, false);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Reads back the URL stored by newInstance.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }
}
