/*
 * Runs one request from start to finish. The request supplies the method, URL, headers, query
 * parameters and body, FetchUrl performs the call with the shared timeouts, and the request then
 * parses the reply. The activity and game id given to the constructor are passed to each request
 * for every call.
 */
package com.netease.mpay.oversea.task.modules;

import android.app.Activity;

import com.netease.mpay.oversea.task.modules.request.Request;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NetConsts;

public class ServerApi<Response> {
    public ServerApi(Activity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    public Response fetch(Request<Response> request) throws ApiCallException {
        try {
            // The game id reaches only the query parameters; headers and body are built from the
            // activity alone.
            FetchUrl.FetchUrlResponse fetchResponse = FetchUrl.fetchUrl(request.getMethod(), request.getURL(),
                    request.createHeaders(activity), request.createQueryDatas(activity, gameId),
                    request.createDatas(activity), NetConsts.NETWORK_CONNECTION_TIMEOUT,
                    NetConsts.NETWORK_SOCKET_TIMEOUT);
            return request.parseResp(activity, fetchResponse);
        } catch (FetchUrl.FetchUrlException e) {
            // Any transport failure becomes a network error with no message, so its alert type is
            // NO_ALERTER and nothing is shown to the user.
            throw new ApiCallException.ApiNetworkException(new ApiError(ApiError.ERR_NETWORK, null));
        }
    }

    private String gameId;
    private Activity activity;
}
