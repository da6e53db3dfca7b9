package app.web;

import android.content.Context;
import android.webkit.WebChromeClient;

import androidx.fragment.app.FragmentManager;

import app.listener.ActivityRef;
import app.listener.WebConfig;

/**
 * Chrome client of the main WebView.
 */
public class MainChromeClient extends WebChromeClient {
    public Context context;
    public FragmentManager fragmentManager;
    public ActivityRef activityRef;
    public WebConfig host;

    public MainChromeClient(Context context, FragmentManager fragmentManager, ActivityRef activityRef, WebConfig host) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.activityRef = activityRef;
        this.host = host;
    }
}
