/* Stand-in for the live-room message SDK (com.CCMsgSdk.CCMsgSdk). There is no room server behind
 * it: a control command that is valid JSON is taken into the local room and comes back, in order,
 * from fetchMessage, as the room would pass it on; anything else is refused with -1. */
package com.CCMsgSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CCMsgSdk {
    private static final CCMsgSdk instance = new CCMsgSdk();
    private final List<String> messages = new ArrayList<String>();

    public static CCMsgSdk shareInstance() {
        return instance;
    }

    public synchronized int control(String json, int length) {
        try {
            messages.add(new JSONObject(json.substring(0, Math.min(length, json.length()))).toString());
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    public synchronized List<String> fetchMessage() {
        List<String> fetched = new ArrayList<String>(messages);
        messages.clear();
        return fetched;
    }
}
