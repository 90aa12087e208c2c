/*
 * Holds the user-centre entries parsed from the server, in the order they arrived.
 */
package com.netease.mpay.oversea.task.modules.response;

import java.util.ArrayList;

/**
 * The user centre's entries; visible is 0 hidden, 1 shown, 2 shown only when authorized.
 */
public class UserCenterResponse extends Response {

    public static class EntryInfo {
        public String type;
        public String name;
        public String iconUrl;
        public String url;
        public int visible;

        public EntryInfo(String type, String name, String iconUrl, String url, int visible) {
            this.type = type;
            this.name = name;
            this.iconUrl = iconUrl;
            this.url = url;
            this.visible = visible;
        }
    }

    /**
     * Starts as an empty list, so an answer with no entries gives an empty list rather than null.
     */
    public ArrayList<EntryInfo> entries = new ArrayList<EntryInfo>();
}
