// Stand-in for the Facebook SDK's LoginBehavior (sign-in SDK, not rebuilt here).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, WEB_ONLY
}
