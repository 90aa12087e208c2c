// Stand-in for the LINE SDK's Profile model (sign-in SDK, not rebuilt here).
package jp.line.android.sdk.model;

public class Profile {
}
