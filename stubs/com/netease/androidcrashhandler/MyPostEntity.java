/* Replacement for the crash reporter's report: the upload url, form params and text files. */
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    String url;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    /** file name -> {content, mime type} */
    final Map<String, String[]> files = new LinkedHashMap<String, String[]>();

    MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity other) {
        url = other.url;
        params.putAll(other.params);
        files.putAll(other.files);
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setFile(String content, String fileName, String mimeType) {
        files.put(fileName, new String[] {content, mimeType});
    }
}
