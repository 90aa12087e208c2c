package com.netease.mpay.oversea.data.model;

import java.io.Serializable;

/**
 * A cached service host entry; its type is one of HostTypes.
 */
public class ServiceEntry implements Serializable {
    /**
     * Keep at 1L. A different value makes entries serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String type;
}
