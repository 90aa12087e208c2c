// Stand-in for the old LINE SDK's Users model: a list of LINE users, passed to the LINE Game SDK's
// social-graph listener.
package jp.line.android.sdk.model;

public class Users {
}
