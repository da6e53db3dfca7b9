/*
 * Builds a ScreenConfig for a popup and fills its values map with defaults and button callbacks.
 * The callbacks find the current Activity through getActivity, which reads the "popup_activity"
 * entry of that same map, so that entry must be set before any callback runs. The close callback
 * finishes the activity. The notification callback records the read list, broadcasts the
 * activity's extras to a configured receiver class or action, and finishes. The web-link callback
 * records the read list and opens the stored URL with a VIEW intent.
 */
package tms.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.config.PropertiesLoader;
import app.config.ScreenConfig;
import app.config.SdkSettings;
import app.config.TmsLog;

import java.io.Serializable;

/**
 * 설정값 셋팅 class
 */
@Deprecated
public class ConfigManager implements Serializable {
  private static final long serialVersionUID = 1L;

  // instance
  public static ConfigManager instance;

  /**
   * Holds the context, preferences and values map that all three callbacks read.
   */
  public ScreenConfig popupState = null;

  public final ScreenConfig.ActionCallback finishAction = new ScreenConfig.ActionCallback() {
    private static final long serialVersionUID = 1L;

    @Override
    public void invoke() {
        getActivity().finish();
    }
  };

  public final ScreenConfig.ActionCallback notificationAction = new ScreenConfig.ActionCallback() {
    private static final long serialVersionUID = 1L;

    @Override
    public void invoke() {
      TmsLog.info(String.format("msgId:%s", popupState.getReadList()));
        // Appends a JSON entry built from the read list to the stored "read_list" array.
        SdkSettings.appendToJsonArray(getActivity(), "read_list", SdkSettings.createMessageJson(popupState.getReadList()));

        // When this property names a receiver class, the broadcast is sent explicitly to that
        // class.
        String receiverClassName = PropertiesLoader.loadProperty(getActivity(), "noti_receiver_class");
        Intent innerIntent = null;
        if (receiverClassName != null) {
            try {
                // Any exception, including an unknown class name, is logged and leaves innerIntent
                // null, which triggers the fallback below.
                Class<?> targetReceiverClass = Class.forName(receiverClassName);
                innerIntent = new Intent(getActivity(), targetReceiverClass).putExtras(getActivity().getIntent().getExtras());
            } catch (Exception e) {
              TmsLog.error(e.getMessage());
            }
        }
        if (innerIntent == null) {
            TmsLog.info("innerIntent == null");
            String action = PropertiesLoader.loadProperty(getActivity(), "noti_receiver_action");
            // Falls back to a fixed action when no action property is configured.
            action = action == null ? "com.tms.sdk.notification" : action;
            innerIntent = new Intent(action).putExtras(getActivity().getIntent().getExtras());
        }
        // The broadcast is sent before the activity is finished.
        getActivity().sendBroadcast(innerIntent);
        getActivity().finish();
    }
  };

  public final ScreenConfig.OnDismissCallback webLinkAction = new ScreenConfig.OnDismissCallback() {
    private static final long serialVersionUID = 1L;

    @Override
    public void onDismiss() {
      TmsLog.info(String.format("msgId:%s", popupState.getReadList()));
        SdkSettings.appendToJsonArray(getActivity(), "read_list", SdkSettings.createMessageJson(popupState.getReadList()));

        Intent browseIntent = new Intent("android.intent.action.VIEW");
        // The stored value is cast to String, so the entry must hold a String.
        browseIntent.setData(Uri
                .parse((String) popupState
                        .values.get("pref_web_link_url")));
        // NEW_TASK and MULTIPLE_TASK open the viewer in a separate task; NO_HISTORY keeps it off
        // the back stack.
        browseIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().startActivity(browseIntent);
    }
  };

    public ConfigManager(Context context) {
        // 팝업 설정 셋팅해 주자.

        popupState = new ScreenConfig();
        popupState.context = context;
        // Uses the private "popupUI" preferences file. The "packagename" key is reset to empty,
        // and commit writes the change synchronously.
        popupState.prefs = context.getSharedPreferences("popupUI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = popupState.prefs.edit();
        editor.putString("packagename", "");
        editor.commit();
        // Defaults: no top bar, the bottom buttons' callbacks (text: close, open; rich: close) and
        // the web links' callback.
        popupState.values.put("top_layout_flag", false);
        popupState.values.put("bottom_btn_text_clickListener", new ScreenConfig.ActionCallback[] {finishAction, notificationAction});
        popupState.values.put("bottom_btn_rich_clickListener", new ScreenConfig.ActionCallback[] {finishAction});
        popupState.values.put("web_link_rich_touchListener", webLinkAction);
    }

    public Activity getActivity() {
        // Returns null when "popup_activity" has not been put into the map.
        return (Activity) popupState.values.get("popup_activity");
    }
}
