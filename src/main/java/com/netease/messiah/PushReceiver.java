/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.netease.messiah;

public class PushReceiver {
}
