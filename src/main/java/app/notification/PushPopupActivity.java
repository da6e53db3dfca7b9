/*
 * Shows a push message as a popup, taking the message from the launching intent and styling it
 * from the shared ScreenConfig values map. The popup is either an inflated XML layout or a layout
 * built in code. onCreate sets the popup width from the display, registers a receiver that updates
 * the shown content, then calls showPopup and sets rootLayout as the content view. showPopup takes
 * the text or the rich ("H"/"L") branch, wires each button to a listener by index, and starts a
 * one-second Timer that finishes the activity once the countdown runs out. Touching the web view
 * restarts the countdown.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.PropertiesLoader;
import app.config.ScreenConfig;
import app.config.ScreenConfig.OnDismissCallback;
import app.config.SdkSettings;
import app.config.StringUtil;
import app.config.TmsLog;
import tms.dialog.ConfigManager;
import app.push.PushMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Summary : 팝업 화면을 구성한다.
 */
@Deprecated
public class PushPopupActivity extends Activity {

	public LayoutInflater layoutInflater = null;
	public Context context = null;
	/**
	 * Labels for the default-layout bottom buttons, read from "bottom_btn_text_name"; entry i
	 * labels button i.
	 */
	public String[] bottomBtnTextNames = null;
	public RelativeLayout rootLayout = null;
	/**
	 * Scratch params shared by the builder methods; each step assigns a fresh object before using
	 * it, so the value left between calls means nothing.
	 */
	public LayoutParams layoutParams = null;
	public WebView webView = null;
	public TextView contentText = null;
	public PushMessage pushMessage = null;
	public Timer timer = null;
	/**
	 * Background resources by button index, from "bottom_btn_res_id"; read only when that key is
	 * present.
	 */
	public int[] bottomBtnResIds = null;
	public int bottomTextBtnCount = 0;
	public int bottomRichBtnCount = 0;
	/**
	 * Set in onCreate to 80% of the shorter display side; for example, 1080x1920 gives
	 * round(864.0) = 864 pixels.
	 */
	public int popupWidth = 0;
	/**
	 * Milliseconds to show the popup, from the property "push_popup_showing_time"; it stays 0 when
	 * the property is empty.
	 */
	public int showingTime = 0;
	/**
	 * The countdown. The timer thread lowers it and the web view touch listener raises it back to
	 * showingTime.
	 */
	public int remainingTime = 0;

	/**
	 * The popupState of the ConfigManager singleton; this activity also writes "popup_activity"
	 * and "read_list" into it.
	 */
	public ScreenConfig config = null;
	/**
	 * Updates an already shown popup from a broadcast on "receiver_popup_change". It rebuilds
	 * pushMessage from the extras and posts the view change through a Handler made on the thread
	 * running onReceive.
	 */
	public BroadcastReceiver popupChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pushMessage = new PushMessage(intent.getExtras());
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					TmsLog.error("Push Popup Receiver!!!");
					// Only updates the view that already exists: a "T" message arriving while a
					// rich popup is shown, or the reverse, finds its view null and changes nothing.
					if ("T".equals(pushMessage.msgType) && contentText != null) {
						contentText.setText(pushMessage.message);
					} else if (("H".equals(pushMessage.msgType) || "L".equals(pushMessage.msgType)) && webView != null) {
						// Blanks the web view before the new rich content loads.
						webView.loadData("", "Text/html", "UTF8");
						String content = pushMessage.richContent;
						// Unlike setupWebView, this path loads HTML with a null base URL and does
						// not append the SDK script.
						if ("L".equals(pushMessage.msgType) && pushMessage.richContent.startsWith("http")) {
							webView.loadUrl(content);
						} else {
							webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						}
					}
				};
			});
		}
	};

	/**
	 * 화면 하단에 나오는 버튼 레이아웃 구성
	 */
	public final View createBottomBar() {
		// Builds a centred horizontal row with one cell per button. A background colour string
		// takes precedence over a background resource id.
		LinearLayout bottomBar = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		bottomBar.setLayoutParams(layoutParams);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER);
		if (config.values.containsKey("bottom_Background_color")) {
			bottomBar.setBackgroundColor(Color.parseColor((String)config.values.get("bottom_Background_color")));
		} else if (config.values.containsKey("bottom_Background_res_id")) {
			bottomBar.setBackgroundResource((Integer)config.values.get("bottom_Background_res_id"));
		}

		// button bar object
		LinearLayout[] bottomButtonBar = null;
		// Rich ("H"/"L") messages use bottomRichBtnCount and text messages use bottomTextBtnCount; both
		// are filled in showPopup before this runs.
		int btnCount = "H".equals(pushMessage.msgType) || "L".equals(pushMessage.msgType) ? bottomRichBtnCount : bottomTextBtnCount;
		// With a count of 0, the loop is skipped and an empty bar is returned.
		bottomButtonBar = new LinearLayout[btnCount];
		if (btnCount != 0) {
			for (int i = 0; i < btnCount; i++) {
				String btnText = "";
				// A null labels array, or one shorter than btnCount, logs the exception and leaves
				// that button's label empty instead of failing.
				try {
					btnText = bottomBtnTextNames[i];
				} catch (NullPointerException e) {
					TmsLog.error(e.getMessage());
				} catch (IndexOutOfBoundsException e) {
					TmsLog.error(e.getMessage());
				}

				LinearLayout bottomBarLayout = new LinearLayout(context);

				// Two buttons split the row equally through weight 50 each. Any other count gives
				// each cell a fixed width of popupWidth / 2; for example, popupWidth 864 gives 432
				// pixels per cell.
				if (btnCount == 2) {
					layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
					layoutParams.weight = 50F;
				} else {
					layoutParams = new LinearLayout.LayoutParams(popupWidth / 2, LayoutParams.WRAP_CONTENT);
				}
				layoutParams.setMargins(15, 15, 15, 15);
				bottomBarLayout.setLayoutParams(layoutParams);

				View btn = null;
				// With "bottom_btn_res_id" configured, the cell itself becomes the clickable
				// button, so bottomBtnResIds needs btnCount entries. A label is drawn only when
				// "bottom_btn_text_state" is true, and that case also needs
				// "bottom_btn_text_color"; the text size defaults to 15.
				if (config.values.containsKey("bottom_btn_res_id")) {
					bottomBarLayout.setBackgroundResource(bottomBtnResIds[i]);
					if ((Boolean)config.values.get("bottom_btn_text_state")) {
						TextView btnTextView = new TextView(context);
						ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						btnTextView.setLayoutParams(textParams);
						btnTextView.setText(btnText);
						btnTextView.setTextColor(Color.parseColor((String)config.values.get("bottom_btn_text_color")));
						btnTextView.setGravity(Gravity.CENTER);
						btnTextView.setPadding(10, 10, 10, 10);
						btnTextView.setTextSize(config.values.containsKey("bottom_btn_text_size") ? (Integer)config.values.get("bottom_btn_text_size") : 15);
						bottomBarLayout.addView(btnTextView);
					}
					btn = bottomBarLayout;
				} else {
					// Without resource backgrounds, a plain Button fills the cell and receives the
					// click.
					btn = new Button(context);
					((Button)btn).setText(btnText);
					bottomBarLayout.addView(btn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}

				// on Button OnClickListener
				btn.setOnClickListener("H".equals(pushMessage.msgType) || "L".equals(pushMessage.msgType) ? new BottomRichButtonListener(this, i) : new BottomButtonListener(this, i));
				bottomButtonBar[i] = bottomBarLayout;
				bottomBar.addView(bottomButtonBar[i]);
			}
		}
		return bottomBar;
	}

	/**
	 * 화면 상단 영역 구성
	 */
	public final View createTopBar() {
		// Vertical bar padded by 15, with an optional background. A "text" title type needs
		// "top_text_color" and defaults to size 25. An "image" title type needs
		// "top_title_res_id". Any other or missing type returns the bar without a title.
		LinearLayout topBar = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		topBar.setOrientation(LinearLayout.VERTICAL);
		topBar.setLayoutParams(layoutParams);
		topBar.setPadding(15, 15, 15, 15);

		if (config.values.containsKey("top_background_color")) {
			topBar.setBackgroundColor(Color.parseColor((String)config.values.get("top_background_color")));
		} else if (config.values.containsKey("top_background_res_id")) {
			topBar.setBackgroundResource((Integer)config
					.values.get("top_background_res_id"));
		}

		View topTitle = null;
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		if ("text".equals((String)config.values.get("top_title_type"))) {
			topTitle = new TextView(context);
			topTitle.setLayoutParams(layoutParams);
			((TextView)topTitle).setGravity(Gravity.CENTER);
			((TextView)topTitle).setTextColor(Color.parseColor((String)config.values.get("top_text_color")));
			((TextView)topTitle).setTextSize(config.values.containsKey("top_text_size") ? (Integer)config.values.get("top_text_size") : 25);
			((TextView)topTitle).setText((String)config.values.get("top_title_text_data"));
		} else if ("image".equals((String)config.values.get("top_title_type"))) {
			topTitle = new ImageView(context);
			topTitle.setLayoutParams(layoutParams);
			((ImageView)topTitle).setScaleType(ScaleType.FIT_CENTER);
			((ImageView)topTitle).setImageResource((Integer)config.values.get("top_title_res_id"));
		} else {
			return topBar;
		}
		topBar.addView(topTitle);

		return topBar;
	}

	/**
	 * 팝업 화면 구성
	 *
	 * @param intent
	 */
	public void showPopup(Intent intent) {
		// A null intent returns before anything is added or the timer is scheduled, so no
		// countdown starts.
		if (intent == null) {
			TmsLog.error("PushPopupActivity : getIntent is null!");
			return;
		}

		pushMessage = new PushMessage(intent.getExtras());
		TmsLog.info("" + pushMessage);
		Boolean xmlAndDefaultFlag = false;
		View layoutView = null;
		String readList = pushMessage.readList;
		// Copies the message's readList into the shared config under "read_list" before any view
		// is built.
		config.values.put("read_list", readList);
		// A missing key or a null value selects the code-built layout.
		xmlAndDefaultFlag = config.values.get("xml_and_default_flag") != null ? (Boolean)config.values.get("xml_and_default_flag") : false;
		if (xmlAndDefaultFlag == null) {
			xmlAndDefaultFlag = false;
		}
		if (xmlAndDefaultFlag) {
			if ("H".equals(pushMessage.msgType) || "L".equals(pushMessage.msgType)) { // 리치 ppy
				// XML path: inflates the configured layout, then finds the progress bar, the web
				// view and each button through config.findViewByTypeAndTag, using a type id and a
				// tag.
				layoutView = layoutInflater.inflate((Integer)config.values.get("layout_rich_res_id"), null);

				String richContent = pushMessage.richContent;
				TmsLog.info("getXMLRichPopup");

				ProgressBar progressBar = (ProgressBar)config.findViewByTypeAndTag(layoutView, 4, "ContentProgressBar");
				webView = (WebView)config.findViewByTypeAndTag(layoutView, 3, "ContentWebView");
				setupWebView(progressBar, richContent);

				String[] bottomButtonType = (String[])config.values.get("xml_rich_button_type");
				String[] bottomButtonTag = (String[])config.values.get("xml_rich_button_tag_name");
				// The type and tag arrays are parallel. Button i uses type i and tag i and gets
				// listener index i, so the tag array must be at least as long as the type array.
				for (int i = 0; i < bottomButtonType.length; i++) {
					View btnView = config.findViewByTypeAndTag(layoutView, config.getViewTypeId(bottomButtonType[i]), bottomButtonTag[i]);
					btnView.setOnClickListener(new XmlRichButtonListener(this, i));
				}
			} else { // text ppy
				layoutView = layoutInflater.inflate((Integer)config.values.get("layout_text_res_id"), null);

				String xmlTextMessage = pushMessage.message;
				TmsLog.info("getXMLTextPopup");

				// The text layout must contain a view tagged "ContentTextView". It is also kept in
				// contentText so the change receiver can update it.
				contentText = (TextView)config.findViewByTypeAndTag(layoutView, 1, "ContentTextView");
				contentText.setText(xmlTextMessage);

				String[] bottomButtonType = (String[])config.values.get("xml_text_button_type");
				String[] bottomButtonTag = (String[])config.values.get("xml_text_button_tag_name");
				for (int i = 0; i < bottomButtonType.length; i++) {
					View btnView = config.findViewByTypeAndTag(layoutView, config.getViewTypeId(bottomButtonType[i]), bottomButtonTag[i]);
					btnView.setOnClickListener(new XmlTextButtonListener(this, i));
				}
			}
		} else { // default ppy
			// The text count is read from "bottom_text_btn_count" and the rich count from
			// "bottom_rich_btn_count"; when one is missing or not an Integer its default, 2 or 1,
			// remains.
			int textBtnCount = 2;
			try {
				textBtnCount = (Integer)config.values.get("bottom_text_btn_count");
			} catch (Exception e) {}
			bottomTextBtnCount = textBtnCount;
			int richBtnCount = 1;
			try {
				richBtnCount = (Integer)config.values.get("bottom_rich_btn_count");
			} catch (Exception e) {}
			bottomRichBtnCount = richBtnCount;
			// Both arrays stay null when their keys are missing; createBottomBar then falls back
			// to empty labels and plain Buttons.
			bottomBtnResIds = (int[])config.values.get("bottom_btn_res_id");
			bottomBtnTextNames = (String[])config.values.get("bottom_btn_text_name");

			// Outer container popupWidth wide; both branches below fill it with a vertical content
			// column.
			LinearLayout parentLayout = new LinearLayout(context);
			layoutParams = new LinearLayout.LayoutParams(popupWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			parentLayout.setLayoutParams(layoutParams);
			parentLayout.setOrientation(LinearLayout.VERTICAL);
			if (config.values.containsKey("popup_background_color")) {
				parentLayout.setBackgroundColor(Color.parseColor((String)config.values.get("popup_background_color")));
			} else if (config.values.containsKey("popup_background_res_id")) {
				parentLayout.setBackgroundResource((Integer)config.values.get("popup_background_res_id"));
			}

			if ("H".equals(pushMessage.msgType) || "L".equals(pushMessage.msgType)) { // 리치 ppy
				String richContent = pushMessage.richContent;
				TmsLog.info("getRichPopup");

				layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1F;
				LinearLayout contentLayout = new LinearLayout(context);
				contentLayout.setOrientation(LinearLayout.VERTICAL);
				contentLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				if (config.values.containsKey("content_background_color")) {
					contentLayout.setBackgroundColor(Color.parseColor((String)config.values.get("content_background_color")));
				} else if (config.values.containsKey("content_background_res_id")) {
					contentLayout.setBackgroundResource((Integer)config
							.values.get("content_background_res_id"));
				}

				// A single params object with weight 1 is shared by the web view and the progress
				// bar.
				layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1F;
				webView = new WebView(context);
				webView.setLayoutParams(layoutParams);

				ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				// The bar starts at 50 until the WebChromeClient reports progress, and it hides at
				// 100.
				progressBar.setProgress(50);
				progressBar.setLayoutParams(layoutParams);

				setupWebView(progressBar, richContent);

				// The flag is unboxed directly here, so the rich branch needs "top_layout_flag"
				// set. The text branch below treats a missing flag as false.
				if ((Boolean)config.values.get("top_layout_flag")) {
					contentLayout.addView(createTopBar());
				}
				// The order of addView calls sets the vertical stacking: top bar, content,
				// progress bar, buttons.
				contentLayout.addView(webView);
				contentLayout.addView(progressBar);
				contentLayout.addView(createBottomBar());

				parentLayout.addView(contentLayout);
			} else { // text ppy
				String textContent = pushMessage.message;
				TmsLog.info("getTextPopup");

				LinearLayout contentLayout = new LinearLayout(context);
				layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1F;
				contentLayout.setOrientation(LinearLayout.VERTICAL);
				contentLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				if (config.values.containsKey("content_background_color")) {
					contentLayout.setBackgroundColor(Color.parseColor((String)config.values.get("content_background_color")));
				} else if (config.values.containsKey("content_background_res_id")) {
					contentLayout.setBackgroundResource((Integer)config
							.values.get("content_background_res_id"));
				}

				layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(15, 15, 15, 15);
				contentText = new TextView(context);
				contentText.setLayoutParams(layoutParams);
				// Black is used when no "content_text_color" is configured; the text size defaults
				// to 15.
				int textColor = Color.BLACK;
				if ((String)config.values.get("content_text_color") != null) {
					textColor = Color.parseColor((String)config.values.get("content_text_color"));
				}
				contentText.setTextColor(textColor);
				contentText.setTextSize(config.values.containsKey("content_text_size") ? (Integer)config.values.get("content_text_size") : 15);
				contentText.setText(textContent);

				Boolean topLayoutFlag = (Boolean)config.values.get("top_layout_flag");
				if (topLayoutFlag == null) {
					topLayoutFlag = false;
				}
				if (topLayoutFlag) {
					contentLayout.addView(createTopBar());
				}
				contentLayout.addView(contentText);
				contentLayout.addView(createBottomBar());

				parentLayout.addView(contentLayout);
			}
			layoutView = parentLayout;
		}

		// onNewIntent empties rootLayout first, so a new intent replaces the earlier popup.
		rootLayout.addView(layoutView);

		// The countdown starts at showingTime each time a popup is shown.
		remainingTime = showingTime;
		// onNewIntent gives each later popup a new Timer, so one countdown runs at a time.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Ticks run at once and then every second. With showingTime 5000, the value goes
				// 4000, 3000, 2000, 1000, 0, -1000, and the next tick cancels and finishes, so the
				// popup closes about 6 seconds after it appears. With 0, it closes after about one
				// second.
				if (remainingTime > -1) {
					remainingTime -= 1000;
				} else {
					timer.cancel();
					finish();
				}
			}
		}, 0, 1000);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the popup show over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		layoutInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		context = this;

		// Creates the ConfigManager singleton lazily, then registers this activity in the config
		// under "popup_activity".
		if (ConfigManager.instance == null) {
			ConfigManager.instance = new ConfigManager(this);
		}
		config = ConfigManager.instance.popupState;
		config.values.put("popup_activity", PushPopupActivity.this);

		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		int[] displaySize = {displayWidth, displayHeight};

		int displayMinimum = 0;
		// For example, a 1920x1080 landscape display picks 1080 as the minimum.
		if (displaySize[0] < displaySize[1]) {
			displayMinimum = displaySize[0];
		} else {
			displayMinimum = displaySize[1];
		}
		this.popupWidth = (int)Math.round(displayMinimum * 0.8);

		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setPadding(50, 50, 50, 50);

		timer = new Timer();
		// Integer.valueOf throws NumberFormatException if the property is not a whole number.
		if (!StringUtil.isEmpty(PropertiesLoader.loadProperty(context, "push_popup_showing_time"))) {
			this.showingTime = Integer.valueOf(PropertiesLoader.loadProperty(context, "push_popup_showing_time"));
		}
		// Android 13 and later take an export flag here; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts out.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"));
		}
		// The popup is built into rootLayout before rootLayout becomes the content view.
		showPopup(getIntent());
		setContentView(rootLayout);
	}

	@SuppressLint({"SetJavaScriptEnabled"})
	public final void setupWebView(final ProgressBar bar, final String richContent) {
		// Clears cache, history and form data, so each rich popup starts from a fresh state.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.setBackgroundColor(android.R.style.Theme_Translucent);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		WebSettings webViewSettings = webView.getSettings();
		// On for the "tms" interface added below and the SDK script appended to the content.
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webViewSettings.setSupportMultipleWindows(true);
		webViewSettings.setUseWideViewPort(true);
		webViewSettings.setLoadWithOverviewMode(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewSettings.setGeolocationEnabled(true);
		webViewSettings.setDomStorageEnabled(true);
		webViewSettings.setUseWideViewPort(true);
		webViewSettings.setPluginState(PluginState.ON);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			webViewSettings.setSafeBrowsingEnabled(true);
		}
		webViewSettings.setDefaultTextEncodingName("utf-8");
		webViewSettings.setRenderPriority(RenderPriority.HIGH);
		webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// Initial client: "tms:" links return true, so the web view does not load them; every
		// other URL loads inside the web view. The touch listener below replaces this client.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				TmsLog.error("webViewClient:url=" + url);
				if (url.startsWith("tms:")) {
					return true;
				} else {
					return false;
				}
			}
		});

		// Drives the progress bar from page loading and hides it once progress reaches 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				bar.setProgress(newProgress);
				if (newProgress >= 100) {
					bar.setVisibility(View.GONE);
				}
			}
		});

		TmsJsInterface jsInterface = new TmsJsInterface(context);
		// Page script reaches TmsJsInterface methods under the name "tms".
		webView.addJavascriptInterface(jsInterface, "tms");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An "L" message whose content starts with "http" loads as a URL. Other content is
				// HTML: the SDK script is appended and the result is loaded under the fixed tms
				// base URL.
				if ("L".equals(PushPopupActivity.this.pushMessage.msgType) && richContent.startsWith("http")) { // 리치 링크 푸시 처리
					webView.loadUrl(richContent);
				} else { // 리치 푸시(H 스마트ppy) 아니면 리치(L 간편ppy) 일 경우
					String tmsSdkScript = SdkSettings.readTmsSdkScript(context);
					String contentWithScript = richContent + tmsSdkScript;
					String replaceText = ", target-densitydpi=device-dpi";
					// Only the exact text ", target-densitydpi=device-dpi" is removed. For
					// example, "width=device-width, target-densitydpi=device-dpi" becomes
					// "width=device-width", while other spellings containing "target-densitydpi"
					// stay unchanged.
					if (contentWithScript.indexOf("target-densitydpi") != -1) {
						contentWithScript = contentWithScript.replace(replaceText, "");
					}
					webView.loadDataWithBaseURL("tms://tms.example/", contentWithScript, "text/html", "utf-8", null);
				}
			}
		});

		webView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch restarts the countdown. For example, with showingTime 5000 and 2000
				// left, the countdown goes back to 5000.
				if (remainingTime < showingTime) {
					remainingTime = showingTime;
				}

				// After any non-move touch, link navigation is intercepted instead. The URL is
				// saved under "pref_web_link_url", the "web_link_rich_touchListener" callback's
				// onDismiss runs, and the page is not loaded. Returning false leaves normal touch
				// handling to the web view.
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					((WebView)v).setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							TmsLog.error("webViewClient:url=" + url);
							config.values.put("pref_web_link_url", url);

							OnDismissCallback callback = config.values.containsKey("web_link_rich_touchListener") ? (OnDismissCallback)config.values.get("web_link_rich_touchListener") : null;
							callback.onDismiss();
							return true;
						}
					});
				}

				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Blanks the rich content; text popups have no web view, so they skip this.
			webView.loadData("", "Text/html", "UTF8");
		}
		// Pairs with the registerReceiver call in onCreate.
		context.unregisterReceiver(popupChangeReceiver);
		// Stops the auto-close countdown, so it cannot finish the popup once it is gone.
		timer.cancel();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this activity: the new popup replaces the shown one, and its countdown the old one.
		rootLayout.removeAllViews();
		// A cancelled Timer cannot schedule again, so showPopup needs the fresh Timer created
		// here.
		timer.cancel();
		timer = new Timer();
		showPopup(intent);
	}

	@Override
	public void onResume() {
		try {
			// WebView.onResume is called through reflection. For text popups webView is null, so
			// invoke throws NullPointerException; the exception is swallowed and resumeTimers is
			// skipped.
			WebView.class.getMethod("onResume").invoke(webView);
			webView.resumeTimers();
		} catch (Exception e) {}
		super.onResume();
		// Passing 0 for both animations turns off the window transition.
		overridePendingTransition(0, 0);
	}
}
