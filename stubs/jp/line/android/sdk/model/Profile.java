// Stand-in for the old LINE SDK's Profile model: a LINE user's profile, passed to the LINE Game
// SDK's social-graph listener.
package jp.line.android.sdk.model;

public class Profile {
}
