/*
 * Builds a floating bar in code over the activity content: a button that toggles an expand list of
 * menus, each of which opens a GM page through GmBridge. A click on the button while the list is
 * closed asks GmBridge for menus. When they arrive, showExpandLayout rebuilds the list from
 * DataManager on the UI thread. Red dots follow the last id set given to showRed, which is kept so
 * a rebuilt list gets the same dots. show() attaches the views into the activity's content frame
 * on its first call.
 */
package com.netease.unisdk.gmbridge5.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.task.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 浮窗: the GM button over the game, its expand layout with the menus, and their red dots.
 * Views are tagged "gm_float", "gm_float_btn", "gm_expand", "gm_menu_&lt;menu_id&gt;" and
 * "gm_red" / "gm_red_&lt;menu_id&gt;".
 * </p>
 */
public class FloatWindow {

    /**
     * Must be an Activity, because show() casts it to find the content view.
     */
    private final Context mContext;
    private final GmBridge mGmBridge;
    /**
     * Gravity of the whole bar inside the content frame, applied when show() first attaches it.
     */
    private final int mGravity;

    private final LinearLayout mRoot;
    private final View mButtonRed;
    private final LinearLayout mExpandLayout;
    /**
     * Maps each menu id to its red dot view; cleared and refilled on each showExpandLayout.
     */
    private final Map<String, View> mMenuReds = new HashMap<String, View>();
    /**
     * The last set given to showRed, applied again when the menus are rebuilt.
     */
    private Set<String> mRedIds = new HashSet<String>();

    public FloatWindow(Context context, GmBridge gmBridge, int gravity) {
        mContext = context;
        mGmBridge = gmBridge;
        mGravity = gravity;

        mRoot = new LinearLayout(context);
        mRoot.setTag("gm_float");
        // Bottom gravity lines the button up with the bottom of the taller expanded list beside
        // it.
        mRoot.setGravity(Gravity.BOTTOM);

        FrameLayout button = newItem("Help", 0xff2d6cdf);
        button.setTag("gm_float_btn");
        // Child 1 is the dot that newItem adds after the text.
        mButtonRed = button.getChildAt(1);
        mButtonRed.setTag("gm_red");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open list just closes; otherwise the click only requests menus, and nothing
                // shows until showExpandLayout runs.
                if (mExpandLayout.getVisibility() == View.VISIBLE) {
                    mExpandLayout.setVisibility(View.GONE);
                } else {
                    // 菜单在gen_token返回后展开
                    mGmBridge.requestMenus();
                }
            }
        });
        mRoot.addView(button);

        mExpandLayout = new LinearLayout(context);
        mExpandLayout.setOrientation(LinearLayout.VERTICAL);
        mExpandLayout.setTag("gm_expand");
        mExpandLayout.setVisibility(View.GONE);
        mRoot.addView(mExpandLayout);
    }

    public void show() {
        // Attaching only when the bar has no parent lets show() be called again after hide()
        // without adding it twice.
        if (mRoot.getParent() == null) {
            ViewGroup content = ((Activity) mContext).findViewById(android.R.id.content);
            content.addView(mRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
        }
        mRoot.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mRoot.setVisibility(View.GONE);
    }

    /**
     * Fills the menus from the gen_token response and shows them; GmBridge calls this from its
     * worker thread, so the views are changed on the UI thread.
     */
    public void showExpandLayout() {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the views and the dot map together keeps ids from old menus out of
                // showRed.
                mExpandLayout.removeAllViews();
                mMenuReds.clear();
                JSONArray menus = mGmBridge.getDataManager().getMenus();
                for (int i = 0; i < menus.length(); i++) {
                    JSONObject menu = menus.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped.
                    if (menu == null) {
                        continue;
                    }
                    // Captured per item, so each click opens that item's own refer.
                    final String refer = menu.optString("refer");
                    FrameLayout item = newItem(menu.optString("name"), 0xff3a3a3a);
                    item.setTag("gm_menu_" + menu.optString("menu_id"));
                    item.getChildAt(1).setTag("gm_red_" + menu.optString("menu_id"));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list closes before the page opens.
                            mExpandLayout.setVisibility(View.GONE);
                            mGmBridge.openGMPage(refer);
                        }
                    });
                    // With duplicate menu ids the map keeps only the last item's dot, so only that
                    // one follows showRed.
                    mMenuReds.put(menu.optString("menu_id"), item.getChildAt(1));
                    mExpandLayout.addView(item);
                }
                // Applies the remembered dots to the new items before the list is shown.
                showRed(mRedIds);
                mExpandLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 红点: on the button while any id has one, and on each menu whose id is in the set.
     */
    public void showRed(Set<String> redIds) {
        // The set is kept as given, not copied, and this method changes views directly, so it must
        // run on the UI thread.
        mRedIds = redIds;
        // The button's dot shows whenever the set holds any id, even an id that matches no menu
        // item.
        mButtonRed.setVisibility(redIds.isEmpty() ? View.GONE : View.VISIBLE);
        for (Map.Entry<String, View> entry : mMenuReds.entrySet()) {
            entry.getValue().setVisibility(redIds.contains(entry.getKey()) ? View.VISIBLE : View.GONE);
        }
    }

    // a text item with a red dot at its top right corner (child 1)
    private FrameLayout newItem(String text, int color) {
        // Sizes are given in dp and converted with the screen density; at density 2, the 12 dp
        // padding is 24 px and the dot is 16 px.
        float density = mContext.getResources().getDisplayMetrics().density;
        FrameLayout item = new FrameLayout(mContext);
        TextView title = new TextView(mContext);
        title.setText(text);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(color);
        title.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
        item.addView(title);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        View red = new View(mContext);
        red.setBackground(dot);
        // Dots start hidden until showRed marks them.
        red.setVisibility(View.GONE);
        // Top-right gravity in the FrameLayout places the dot over the text's corner.
        item.addView(red, new FrameLayout.LayoutParams((int) (8 * density), (int) (8 * density),
                Gravity.TOP | Gravity.RIGHT));
        return item;
    }
}
