// Stand-in for the LINE SDK's Users model (sign-in SDK, not rebuilt here).
package jp.line.android.sdk.model;

public class Users {
}
