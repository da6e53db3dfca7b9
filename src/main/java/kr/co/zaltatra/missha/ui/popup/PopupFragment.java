/*
 * Shows a WebView handed in from outside inside this fragment's container, and removes the
 * fragment when its close button is tapped. The caller is expected to call setupWebView before the
 * view is created, because onCreateView is what attaches the stored WebView. The fragment keeps
 * the WebView object itself, so when the view is rebuilt it detaches the WebView from any old
 * parent and adds it to the new container. Closing runs the dismiss callback, commits a removal
 * transaction, then detaches and destroys the WebView.
 */
package kr.co.zaltatra.missha.ui.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.listener.PopupListener;

import kr.co.zaltatra.missha.R;

public class PopupFragment extends Fragment {

    /**
     * Filled by ButterKnife in onCreateView, so it is null before the view exists and after
     * unbinding.
     */
    @BindView(R.id.webPopupFragmentContainer)
    public FrameLayout webviewContainer;
    /**
     * Set by setupWebView and re-added on every view rebuild; set to null once it is destroyed on
     * close.
     */
    public WebView webView;
    /**
     * Optional; when present it runs on a close tap before the fragment is removed.
     */
    public PopupListener dismissCallback;

    @OnClick(R.id.popup_close_button)
    public void closeButtonTouched() {

        //팝업 닫힐 때 콜백 실행
        if (dismissCallback != null)
            dismissCallback.onPopupDismissed();

        // Removes this fragment through its own transaction.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        // commit() only schedules the removal, so the code below runs before the fragment is
        // actually gone.
        transaction.commit();

        // The null check keeps a repeated close from destroying the same WebView twice.
        if (webView != null) {
            webviewContainer.removeView(webView);
            webView.destroy();
            webView=null;
        }
    }

    /**
     * 팝업 만들 때 웹페이지 세팅
     */
    public void setupWebView(WebView webView, WebChromeClient webChromeClient, WebViewClient webViewClient ) {


        // Only stores and configures the WebView; adding it to the container is left to
        // onCreateView, so a call made after the view exists is not shown until the view is
        // rebuilt.
        this.webView = webView;
        final WebSettings webSettings = webView.getSettings();
        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // With LOAD_NO_CACHE every load goes to the network rather than to cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        // Together with the automatic window opening below, script calls like window.open reach
        // the given WebChromeClient instead of being ignored.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowContentAccess(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setTextZoom(100); //웹뷰 안쪽도 시스템 폰트 설정 때문에 커지는 것 막음

        //기타 웹설정 끝

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // Sized to fill its parent in both directions.
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 뷰 생성 등록
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_popup, container, false);
        ButterKnife.bind(this, rootView);

        // addView throws if the view already has a parent, so it is first detached from the
        // previous view's container.
        if(webView != null && webView.getParent() != null)
            ((ViewGroup) webView.getParent()).removeView(webView);
        if(webView != null)//객체로 들고 있으므로 화면이 재생성 되어도 컨테이너에 다시 addView해주면 됨
            this.webviewContainer.addView(webView);

        return rootView;
    }


}
