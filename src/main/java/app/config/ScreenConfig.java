/*
 * Holds a screen's settings as a string-keyed map, which is serialized as one JSON string. It also
 * finds a view in a layout by a numeric type code and a tag. getViewTypeId turns a class name into
 * the code that findViewByTypeAndTag expects. The two getters read the map's "read_list" and
 * "bottom_btn_text_clickListener" entries.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Externalizable needs a public no-argument constructor, which here is the default one. After
 * deserialization only values is restored, so context and prefs are null.
 */
public class ScreenConfig implements Externalizable {
    private static final long serialVersionUID = 1L;
    public Context context = null;
    public transient SharedPreferences prefs = null;
    public HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * Collects every view under root in breadth-first order, then returns the first one whose
     * class fits the code and whose tag text equals tag, so a shallower match wins. Subclasses
     * count: code 1 also matches a Button, and code 5 also matches an ImageButton. Example: take a
     * root LinearLayout holding a TextView and a Button, both tagged "t". With code 6 and "t", the
     * store is [root, TextView, Button], and the Button at index 2 is returned.
     */
    public View findViewByTypeAndTag(View root, int viewType, String tag) {
        //Bonus - matches the first(the most higher) view
        Boolean isMatched = false;
        ArrayList<View> viewStore = new ArrayList<View>();
        ArrayList<View> queue = new ArrayList<View>();
        queue.add(root);

        while (!queue.isEmpty()) {
            // Taking views from the front makes the list a FIFO queue, which gives the
            // level-by-level order.
            View visited = queue.remove(0);
            viewStore.add(visited);
            if (visited instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) visited;
                for (int i = 0, n = group.getChildCount(); i < n; i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }

        int index = 0;
        for (Iterator iterator = viewStore.iterator(); iterator.hasNext(); ) {
            View view = (View) iterator.next();
            switch (viewType) {
                case 1:
                    if (view instanceof TextView) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
                case 2:
                    if (view instanceof LinearLayout) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
                case 3:
                    if (view instanceof WebView) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
                case 4:
                    if (view instanceof ProgressBar) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
                case 5:
                    if (view instanceof ImageView) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
                case 6:
                    if (view instanceof Button) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
                case 7:
                    if (view instanceof ImageButton) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
                case 8:
                    if (view instanceof RelativeLayout) {
                        isMatched = matchesTag(view, tag);
                    }
                    break;
            }

            // The loop stops before index is incremented, so index still points at the match. An
            // unknown code never sets isMatched, and the result is then null.
            if (isMatched) {
                break;
            }
            index++;
        }
        // null when nothing matched
        return isMatched ? viewStore.get(index) : null;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonText = (String) in.readObject();
        try {
            JSONObject jObject = new JSONObject(jsonText);
            HashMap<String, Object> map = new HashMap<String, Object>();
            Iterator iterator = jObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                // opt keeps each value as the org.json parser produced it, such as a JSONObject,
                // JSONArray, String or Number.
                map.put(key, jObject.opt(key));
            }
            // The map is replaced only after the whole object has parsed; on a JSONException the
            // previous map stays.
            values = map;
        } catch (JSONException e) {
            TmsLog.error(e.getMessage());
        }
    }

    public final Boolean matchesTag(View view, String tag) {
        Boolean matchesTag = false;
        // Compares the tag's toString text, so a non-String tag can match its text form; a view
        // with no tag never matches.
        if (view.getTag() != null && view.getTag().toString().equals(tag)) {
            matchesTag = true;
        }
        return matchesTag;
    }

    public String getReadList() {
        // Gives null when the key is absent; a non-String value makes the cast throw
        // ClassCastException.
        return (String) values.get("read_list");
    }

    public ActionCallback getBottomButtonListener(int btn) {
        ActionCallback callback = null;
        if (values.containsKey("bottom_btn_text_clickListener")) {
            ActionCallback[] listeners = (ActionCallback[]) values.get("bottom_btn_text_clickListener");
            // btn indexes the stored array, so a value outside its bounds throws
            // ArrayIndexOutOfBoundsException; a missing key gives null.
            callback = listeners[btn];
        }
        return callback;
    }

    public interface ActionCallback extends Serializable {
        public abstract void invoke();
    }

    @SuppressLint("DefaultLocale")
    public int getViewTypeId(String viewTypeName){
        TmsLog.error(viewTypeName);
        // Uses Locale.ROOT so the device language can't change the lowercasing. Unknown names give
        // 0, which findViewByTypeAndTag never matches.
        return viewTypeName.toLowerCase(Locale.ROOT).equals("textview") ? 1
                : viewTypeName.toLowerCase(Locale.ROOT).equals("linearlayout") ? 2
                : viewTypeName.toLowerCase(Locale.ROOT).equals("webview") ? 3
                : viewTypeName.toLowerCase(Locale.ROOT).equals("progressbar") ? 4
                : viewTypeName.toLowerCase(Locale.ROOT).equals("imageview") ? 5
                : viewTypeName.toLowerCase(Locale.ROOT).equals("button") ? 6
                : viewTypeName.toLowerCase(Locale.ROOT).equals("imagebutton") ? 7
                : viewTypeName.toLowerCase(Locale.ROOT).equals("relativelayout") ? 8
                : 0;
    }

    public interface OnDismissCallback extends Serializable {
        public abstract void onDismiss();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        try {
            // Writes the map as the single JSON string from StringUtil.toJson, the form
            // readExternal parses. A JSONException is only logged.
            out.writeObject(StringUtil.toJson(values));
        } catch (JSONException e) {
            TmsLog.error(e.getMessage());
        }
    }
}
