/* Stand-in for the voice engine's reply holder: a JSON text, the request it answers and a code. */
package com.netease.cc.voice;

public class JNIRetObject {
    public String result;
    public int context;
    public int retVal;

    JNIRetObject(String result, int context, int retVal) {
        this.result = result;
        this.context = context;
        this.retVal = retVal;
    }
}
