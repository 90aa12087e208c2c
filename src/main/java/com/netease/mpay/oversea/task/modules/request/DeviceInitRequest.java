/*
 * Registers the device with a POST of its brand, model, type, OS version and UUID, and returns the
 * server-assigned id found at device.id. The device type is "tablet" or "mobile": the screen size
 * class comes first, then a probe of hidden system properties that looks for telephony.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.device.DeviceIdProvider;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInitRequest extends BaseApiRequest {
    public DeviceInitRequest() {
        super(FetchUrl.POST, "/api/devices/init");
        systemName = "Android";
        mobileType = "mobile";
        tabletType = "tablet";
        emptyValue = "";
    }

    protected StringResponse parseDeviceId(Context context, JSONObject json) throws JSONException {
        // Both device and id are read with required-field helpers, so a reply without them fails
        // parsing.
        JSONObject device = getJSONObject(json, "device");
        return new StringResponse(getString(device, "id"));
    }

    private String getDeviceType(Context context) {
        // A large or extra-large screen (size class 3 or more) is always a tablet. A smaller
        // screen counts as a phone only if telephony is found, so for example a normal-size screen
        // (class 2) whose baseband property is set reports "mobile".
        boolean hasPhone = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3 || !hasTelephony() ? false : true;
        return hasPhone ? mobileType : tabletType;
    }

    // a device reporting neither a baseband nor a RIL implementation has no telephony
    private boolean hasTelephony() {
        boolean isPhone = false;
        try {
            // The properties class is reached by reflection because it is not public API.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);

            String baseband = (String) (get.invoke(null, "gsm.version.baseband", ""));
            String rilImpl = (String) (get.invoke(null, "gsm.version.ril-impl", ""));
            // If both values are blank, there is no telephony. If either has text, the device
            // counts as a phone.
            if(baseband.trim().equals("") && rilImpl.trim().equals("")){
                return false;
            }
            isPhone = true;
        } catch (SecurityException e) {
            return isPhone;
        } catch (NoSuchMethodException e) {
            return isPhone;
        } catch (ClassNotFoundException e) {
            return isPhone;
        } catch (IllegalAccessException e) {
            return isPhone;
        } catch (IllegalArgumentException e) {
            return isPhone;
        } catch (InvocationTargetException e) {
            return isPhone;
        }
        return isPhone;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // A null brand or model is sent as an empty string, so the field names are always present.
        data.add(new BasicNameValuePair("device_brand", brand == null ? emptyValue : brand));
        data.add(new BasicNameValuePair("device_name", model == null ? emptyValue : model));
        data.add(new BasicNameValuePair("device_type", getDeviceType(context)));
        data.add(new BasicNameValuePair("device_model", model == null ? emptyValue : model));
        data.add(new BasicNameValuePair("system_name", systemName));
        String uuid = TextUtils.isEmpty(Config.customUuid) ? DeviceIdProvider.getDeviceId(context) : Config.customUuid;
        data.add(new BasicNameValuePair("uuid", uuid));
        // The system version is the release string, not the SDK level that the User-agent uses.
        String androidOSSdkVersion = Build.VERSION.RELEASE;
        data.add(new BasicNameValuePair("system_version", androidOSSdkVersion));
        return data;
    }

    @Override
    protected Object parseContent(Context context, JSONObject json) throws JSONException {
        return parseDeviceId(context, json);
    }

    private final String systemName;
    private final String mobileType;
    private final String tabletType;
    private final String emptyValue;
}
