/*
 * Lists the sign-in channels the config enables and starts the chosen one as an account switch.
 * launchSelectSwitch packs a SwitchAccountTask into the "data" extra; onCreate reads it back and
 * builds the page in setupView. If the stored login is guest or unknown, onCreate also shows a
 * confirmation whose second action closes the page. buildChannels decides the entries,
 * ChannelAdapter renders them and launches the matching login handler on click, and
 * onActivityResult forwards those handlers' results to the dispatcher with the caller's callback.
 * Closing by title bar, back key or an empty list also goes through the dispatcher.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.data.AccountManager;
import com.netease.mpay.oversea.data.model.DeviceInfo;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.request.QueryRequest;
import com.netease.mpay.oversea.task.modules.response.ChannelResponse;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.widget.ConfirmDialog;
import com.netease.mpay.oversea.widget.IconDrawable;
import com.netease.mpay.oversea.widget.TitleBarView;
import com.netease.mpay.oversea.widget.WidgetHelper;

import java.util.ArrayList;

public class SelectLoginHandler extends ActivityHandler {

    /**
     * Task type on every CallbackTask and web login task started from this page.
     */
    private static final TaskType SWITCH_TYPE = TaskType.SWITCH_ACCOUNT;

    /**
     * Launch parameters. If null, onCreate closes the page. Otherwise its loginKey selects the
     * stored account and device data, and its callback receives every result.
     */
    private LoginTasks.SwitchAccountTask loginParams;

    public SelectLoginHandler(Activity _activity) {
        super(_activity);
    }

    /**
     * The "data" key must match the one onCreate reads back.
     */
    public static void launchSelectSwitch(Activity activity, LoginTasks.SwitchAccountTask params) {
        Intent intent = new Intent();
        intent.putExtra("data", params);
        MpayUserCenterActivity.launchSelectSwitch(activity, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = activity.getIntent();

        try {
            // A wrong-typed extra is logged and leaves loginParams null, which closes the page
            // below.
            loginParams = (LoginTasks.SwitchAccountTask) intent.getSerializableExtra("data");
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }

        if (loginParams == null) {
            // With no parameters there is no callback to report to, so null is passed.
            dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), null);
        } else {
            // The view is built before the warning check, so the dialog opens over the channel
            // list.
            setupView();

            AccountManager accountManager = new AccountManager(activity, loginParams.loginKey);
            LoginInfo loginInfo = accountManager.getLoginStore().getLoginInfo();
            // Only a stored login of GUEST or UNKNOWN triggers the warning. A missing login or any
            // other type skips it.
            if (null != loginInfo && (LoginType.GUEST == loginInfo.loginType || LoginType.UNKNOWN == loginInfo.loginType)) {
                String msg = activity.getString(R.string.netease_mpay_oversea__login_guest_switch_account_warnning);
                // The first listener does nothing. The second closes the page with the caller's
                // callback.
                new ConfirmDialog(activity).show(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), loginParams.getCallback());
                    }
                });
            }
        }
    }

    /**
     * Builds the layout, title, tips and grid. When buildChannels returns nothing, it closes the
     * page instead of attaching an adapter.
     */
    protected void setupView() {
        activity.setContentView(R.layout.netease_mpay_oversea__select_login_channel);

        TextView tips = (TextView) activity.findViewById(R.id.netease_mpay_oversea__select_login_channels_tips);
        ChannelResponse channelInfo = SdkContext.getInstance().getConfig();
        // Missing texts or an empty description hide the tips with INVISIBLE, not GONE. The view
        // still takes its space, and the bottom margin set below still applies.
        if (null != channelInfo.texts && !TextUtils.isEmpty(channelInfo.texts.switchAccountDescription)) {
            tips.setText(channelInfo.texts.switchAccountDescription);
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.INVISIBLE);
        }

        TitleBarView titleBar = (TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar);
        // allowSwitch only chooses the title text; tapping the title always closes the page.
        titleBar.setTitle(new WidgetHelper.ViewClickListener() {
            @Override
            protected void onViewClick(View view) {
                dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), loginParams.getCallback());
            }
        }, loginParams.allowSwitch ? activity.getString(R.string.netease_mpay_oversea__switch_account) : activity.getString(R.string.netease_mpay_oversea__select_account));

        TextView versionLabel = (TextView) activity.findViewById(R.id.netease_mpay_oversea__version);
        versionLabel.setText("a1.21.1");

        GridView grid = (GridView) activity.findViewById(R.id.netease_mpay_oversea__login_channel_list);
        ArrayList<LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>> channels = buildChannels();
        boolean isLandscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);

        // Two columns only in landscape with more than three channels. For example, 5 channels in
        // landscape give 2 columns, while 3 in landscape or any count in portrait give 1.
        int numColumns = (isLandscape && channels.size() > 3) ? 2 : 1;
        grid.setNumColumns(numColumns);

        // 固定底部间距
        if (isLandscape && channels.size() < 7) {
            // With fewer than seven channels in landscape, the gap under the tips depends on the
            // count: 3 to 6 channels use margin_40 and 0 to 2 use margin_55. Seven or more, or
            // portrait, keep the layout's own margin.
            int margin = activity.getResources().getDimensionPixelOffset(channels.size() > 2 ? R.dimen.netease_mpay_oversea__margin_40 : R.dimen.netease_mpay_oversea__margin_55);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tips.getLayoutParams();
            p.bottomMargin = margin;
            tips.setLayoutParams(p);
        }

        // An empty list closes the page with the caller's callback rather than showing an empty
        // grid. The column and margin settings above run either way.
        if (channels == null || channels.size() < 1) {
            dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), loginParams.getCallback());
        } else {
            grid.setAdapter(new ChannelAdapter(activity, channels));
        }
    }

    /**
     * Returns entries in a fixed order, each added only when the config enables its type. STEAM
     * and PSN also need a non-empty configured id. INHERIT needs a non-empty URL built from the
     * stored device id and the configured inherit id. Those three carry that string with the
     * entry, and the click handler reads it back as data.label.
     */
    private ArrayList<LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>> buildChannels() {
        ArrayList<LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>> channelList = new ArrayList<LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>>();

        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.GOOGLE)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.GOOGLE, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.GOOGLE))));
        }
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.FACEBOOK)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.FACEBOOK, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.FACEBOOK))));
        }
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.TWITTER)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.TWITTER, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.TWITTER))));
        }
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.LINE)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.LINE, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.LINE))));
        }
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.LINE_GAME)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.LINE_GAME, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.LINE_GAME))));
        }

        AccountManager accountManager = new AccountManager(activity, loginParams.loginKey);
        // Device info is read only for the INHERIT URL below.
        DeviceInfo deviceInfo = accountManager.getDeviceStore().getDeviceInfo();
        String steamId = SdkContext.getInstance().getConfig().getSteamId();
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.STEAM) && !TextUtils.isEmpty(steamId)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.STEAM, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.STEAM), steamId)));
        }
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.AMAZON)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.AMAZON, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.AMAZON))));
        }
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.DMM)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.DMM, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.DMM))));
        }

        String psnId = SdkContext.getInstance().getConfig().getPsnId();
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.PSN) && !TextUtils.isEmpty(psnId)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.PSN, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.PSN), psnId)));
        }

        // The URL is built before the enabled check, so it is computed even when INHERIT is off.
        String inheritName = QueryRequest.OriginUserUrlRequest.buildOriginUserUrl(activity, loginParams.loginKey, deviceInfo.deviceId, null, SdkContext.getInstance().getConfig().getInheritId());
        if (SdkContext.getInstance().getConfig().isChannelEnabled(LoginType.INHERIT) && !TextUtils.isEmpty(inheritName)) {
            channelList.add(new LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>(LoginType.INHERIT, new LoginTypeHolder.SimpleLoginInfo(LoginTypeHolder.getLoginInfoWithColor(activity, LoginType.INHERIT), inheritName)));
        }

        return channelList;
    }

    /**
     * Adapter over the list from buildChannels. Each row shows the channel's icon, label and
     * color, and starts that channel's login when tapped.
     */
    private class ChannelAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>> channels;

        ChannelAdapter(Context _context, ArrayList<LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo>> _channels) {
            context = _context;
            channels = _channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LoginTypeHolder<LoginTypeHolder.SimpleLoginInfo> entry = channels.get(position);

            // Rows are recycled, so the icon, text and click listener are set again on every call,
            // not only when a row is inflated.
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.netease_mpay_oversea__login_channel_item, parent, false);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.netease_mpay_oversea__switch_channel_background);
            // Clears the recycled row's old background before the new icon is applied.
            icon.setBackgroundResource(0);
            IconDrawable res = new IconDrawable(entry.data.info.getIcon());
            // setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                icon.setBackground(res);
            } else {
                icon.setBackgroundDrawable(res);
            }

            TextView nickname = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__switch_channel_text);
            nickname.setText(entry.data.info.getLabel());
            nickname.setTextColor(entry.data.info.getColor());

            final LoginType loginType = entry.loginType;
            // The listener captures this row's type and entry, so a recycled view launches the
            // channel it now shows.
            convertView.setOnClickListener(new WidgetHelper.ViewClickListener() {
                @Override
                protected void onViewClick(View view) {
                    // Most channels get a CallbackTask with SWITCH_TYPE and no callback. INHERIT,
                    // STEAM and PSN pass the string stored with the entry. Results come back
                    // through onActivityResult.
                    switch (loginType) {
                        case GOOGLE:
                            GoogleHandler.launchGoogleLogin(activity, new LoginTasks.CallbackTask(loginParams.loginKey, SWITCH_TYPE, null));
                            break;
                        case FACEBOOK:
                            FacebookLoginHandler.launch(activity, new LoginTasks.CallbackTask(loginParams.loginKey, SWITCH_TYPE, null));
                            break;
                        case TWITTER:
                            TwitterLoginHandler.startTwitterLogin(activity, new LoginTasks.CallbackTask(loginParams.loginKey, SWITCH_TYPE, null));
                            break;
                        case LINE:
                            LineHandler.launch(activity, new LoginTasks.CallbackTask(loginParams.loginKey, SWITCH_TYPE, null));
                            break;
                        case LINE_GAME:
                            LineGameHandler.launch(activity, new LoginTasks.CallbackTask(loginParams.loginKey, SWITCH_TYPE, null));
                            break;
                        case DMM:
                            DmmLoginHandler.launch(activity, new LoginTasks.CallbackTask(loginParams.loginKey, SWITCH_TYPE, null));
                            break;
                        case INHERIT:
                            InheritLoginHandler.launch(activity, new LoginTasks.InheritLoginTask(loginParams.loginKey, entry.data.label, false, null));
                            break;
                        case STEAM:
                            SteamLoginHandler.startSteamLogin(activity, new LoginTasks.WebLoginTask(loginParams.loginKey, SWITCH_TYPE, entry.data.label, null, null));
                            break;
                        case PSN:
                            PsnLoginHandler.launch(activity, new LoginTasks.WebLoginTask(loginParams.loginKey, SWITCH_TYPE, entry.data.label, null, null));
                            break;
                        case AMAZON:
                            AmazonLoginHandler.startAmazonLogin(activity, new LoginTasks.CallbackTask(loginParams.loginKey, SWITCH_TYPE, null));
                            break;
                        default:
                            break;
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to mark the key handled and closes through the dispatcher with the caller's
        // callback.
        dispatcher.dispatchResult(new LoginResultDispatcher.CloseViewResult(), loginParams.getCallback());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for the listed request codes go to the dispatcher with the caller's callback;
        // other codes get only the base handling. This list includes 16, which the bind page's
        // list does not.
        if (10 == requestCode
                || 11 == requestCode
                || 13 == requestCode
                || 16 == requestCode
                || 21 == requestCode
                || 22 == requestCode
                || 18 == requestCode
                || 25 == requestCode
                || 14 == requestCode
                || 19 == requestCode) {
            // Unlike the bind page, every result type is forwarded unchanged; there is no local
            // handling of cancel or success.
            dispatcher.handleResultIntent(data, loginParams.getCallback());
        }
    }
}
