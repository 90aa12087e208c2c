package com.netease.unisdk.gmbridge5;

/**
 * gen_token请求接口, sdk实现: doRequest请求后, 通过GmBridge.setGenTokenResponse返回数据
 */
public interface ITokenRequest {

    /**
     * Returns nothing; the data comes only through setGenTokenResponse, possibly later.
     */
    void doRequest();
}
