// Stand-in for the Facebook SDK's LoginBehavior: how a login is shown (the stand-in has one page).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
