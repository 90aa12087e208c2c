// Stand-in for the Facebook SDK's CallbackManager (sign-in SDK, not rebuilt here): hands the
// result of the login page to the callback registered for it.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final HashMap<Integer, ResultHandler> handlers = new HashMap<>();

    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        return handler != null && handler.onActivityResult(resultCode, data);
    }
}
