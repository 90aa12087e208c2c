/*
 * Carries one answer as plain text, such as the receipts upload's re-serialised content.
 */
package com.netease.mpay.oversea.task.modules.response;

public class StringResponse extends Response {
    public String result;

    public StringResponse(String result) {
        this.result = result;
    }
}
