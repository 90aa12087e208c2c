/*
 * Timeouts in milliseconds: 15 seconds to connect and 30 seconds to read.
 */
package com.netease.mpay.oversea.task.net;

public class NetConsts {
    public static int NETWORK_CONNECTION_TIMEOUT = 15000;
    public static int NETWORK_SOCKET_TIMEOUT = 30000;
}
