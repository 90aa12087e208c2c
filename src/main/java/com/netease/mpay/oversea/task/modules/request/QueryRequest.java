/*
 * Turns a set of request parameters into a GET URL with a query string rather than sending it.
 * Each nested subclass supplies its own fields by extending getDatas and adds a static helper that
 * builds a request and returns buildUrl's result; several helpers return null when a required
 * input is empty. The constructor's url is handed to createQueryDatas, while the address the query
 * is appended to comes from getURL. The login and origin-user subclasses override getURL to return
 * their own separate url field.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.task.TaskType;
import com.netease.mpay.oversea.task.modules.response.Response;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.task.net.NetUtils;

import java.util.ArrayList;

public class QueryRequest extends BaseApiRequest<Response> {
	private String url;
	private String deviceId;
	private String userId;
	private Context context;

	/**
	 * Sends device id and user id to the migrate-code path; unlike most other helpers,
	 * generateMigrateCode checks no inputs before building.
	 */
	public static class MigrateCodeRequest extends QueryRequest {
		public MigrateCodeRequest(Context context, String url, String deviceId, String userId) {
			super(context, url, deviceId, userId, "/user_center/migrate_code/generate");
		}

		public static String generateMigrateCode(Context context, String url, String deviceId, String userId) {
			return new MigrateCodeRequest(context, url, deviceId, userId).buildUrl();
		}
	}

	public static class GameLoginUrlRequest extends QueryRequest {
		TaskType sceneProvider;
		String bindUserToken;
		String bindUserId;
		String originUserId;
		/**
		 * Address the query string is appended to; it shadows the base class's private url, which
		 * holds urlParam instead.
		 */
		String url;

		public GameLoginUrlRequest(Context context, String urlParam, String deviceId, String originUserId,
				String bindUserId, String bindUserToken, TaskType sceneProvider, String url) {
			// Passing a null user id and a null path means the base getDatas contributes only
			// device_id, and urlParam goes to createQueryDatas rather than being the address.
			super(context, urlParam, deviceId, null, null);
			this.url = url;
			this.sceneProvider = sceneProvider;
			this.bindUserToken = bindUserToken;
			this.bindUserId = bindUserId;
			this.originUserId = originUserId;
		}

		@Override
		protected ArrayList<NameValuePair> getDatas(Context context) {
			// Fields come out in order device_id, scene, bind pair, origin_user_id, each optional
			// one skipped when empty.
			ArrayList<NameValuePair> paramList = super.getDatas(context);
			String sceneStr = null;
			if (sceneProvider != null) {
				sceneStr = sceneProvider.getValue();
			}
			if (!TextUtils.isEmpty(sceneStr)) {
				paramList.add(new BasicNameValuePair("scene", sceneStr));
			}
			if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
				paramList.add(new BasicNameValuePair("bind_user_id", bindUserId));
				paramList.add(new BasicNameValuePair("bind_user_token", bindUserToken));
			}

			if (!TextUtils.isEmpty(originUserId)) {
				paramList.add(new BasicNameValuePair("origin_user_id", originUserId));
			}
			return paramList;
		}

		/**
		 * Overrides the inherited address so buildUrl appends to the caller's url rather than one
		 * derived from the request path.
		 */
		@Override
		public String getURL() {
			return url;
		}

		public static String buildGameLoginUrl(Context context, String urlParam, String deviceId, String originUserId,
				String bindUserId, String bindUserToken, TaskType sceneProvider, String url) {
			String gameLoginUrl = null;
			// Returns null unless urlParam, deviceId and url are all non-empty.
			if (!TextUtils.isEmpty(urlParam) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(url)) {
				gameLoginUrl = new GameLoginUrlRequest(context, urlParam, deviceId, originUserId, bindUserId,
						bindUserToken, sceneProvider, url).buildUrl();
			}
			return gameLoginUrl;
		}
	}

	/**
	 * Builds the same fields as GameLoginUrlRequest, in the same order, for a different
	 * caller-supplied address.
	 */
	public static class AccountLoginUrlRequest extends QueryRequest {
		TaskType sceneProvider;
		String bindUserToken;
		String bindUserId;
		String originUserId;
		String url;

		public AccountLoginUrlRequest(Context context, String urlParam, String deviceId, String originUserId,
				String bindUserId, String bindUserToken, TaskType sceneProvider, String url) {
			super(context, urlParam, deviceId, null, null);
			this.url = url;
			this.sceneProvider = sceneProvider;
			this.bindUserToken = bindUserToken;
			this.bindUserId = bindUserId;
			this.originUserId = originUserId;
		}

		public static String buildAccountLoginUrl(Context context, String urlParam, String deviceId,
				String originUserId, String bindUserId, String bindUserToken, TaskType sceneProvider, String url) {
			String gameLoginUrl = null;
			if (!TextUtils.isEmpty(urlParam) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(url)) {
				gameLoginUrl = new AccountLoginUrlRequest(context, urlParam, deviceId, originUserId, bindUserId,
						bindUserToken, sceneProvider, url).buildUrl();
			}
			return gameLoginUrl;
		}

		@Override
		protected ArrayList<NameValuePair> getDatas(Context context) {
			ArrayList<NameValuePair> paramList = super.getDatas(context);
			String sceneStr = null;
			if (sceneProvider != null) {
				sceneStr = sceneProvider.getValue();
			}
			if (!TextUtils.isEmpty(sceneStr)) {
				paramList.add(new BasicNameValuePair("scene", sceneStr));
			}
			if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
				paramList.add(new BasicNameValuePair("bind_user_id", bindUserId));
				paramList.add(new BasicNameValuePair("bind_user_token", bindUserToken));
			}
			if (!TextUtils.isEmpty(originUserId)) {
				paramList.add(new BasicNameValuePair("origin_user_id", originUserId));
			}
			return paramList;
		}

		@Override
		public String getURL() {
			return url;
		}
	}

	/**
	 * Sends only device_id and, when non-empty, origin_user_id to its own url.
	 */
	public static class OriginUserUrlRequest extends QueryRequest {
		String originUserId;
		String url;

		public OriginUserUrlRequest(Context context, String urlParam, String deviceId, String originUserId, String url) {
			super(context, urlParam, deviceId, null, null);
			this.url = url;
			this.originUserId = originUserId;
		}

		public static String buildOriginUserUrl(Context context, String urlParam, String deviceId, String originUserId,
				String url) {
			String bindUrl = null;
			if (!TextUtils.isEmpty(urlParam) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(url)) {
				bindUrl = new OriginUserUrlRequest(context, urlParam, deviceId, originUserId, url).buildUrl();
			}
			return bindUrl;
		}

		@Override
		protected ArrayList<NameValuePair> getDatas(Context context) {
			ArrayList<NameValuePair> paramList = super.getDatas(context);
			if (!TextUtils.isEmpty(originUserId)) {
				paramList.add(new BasicNameValuePair("origin_user_id", originUserId));
			}
			return paramList;
		}

		@Override
		public String getURL() {
			return url;
		}
	}

	public static class HelpReviewRequest extends QueryRequest {
		public HelpReviewRequest(Context context, String url) {
			super(context, url, null, null, "/api/help/review");
		}

		public static String buildReviewUrl(Context context, String url) {
			String reviewUrl = null;
			// With no url, returns the configured API base plus the review path with no query
			// string at all.
			if (TextUtils.isEmpty(url)) {
				reviewUrl = Config.getApiUrl() + "/api/help/review";
			} else {
				reviewUrl = new HelpReviewRequest(context, url).buildUrl();
			}
			return reviewUrl;
		}
	}

	public static class ClientErrorRequest extends QueryRequest {
		/**
		 * The -1000 default is always replaced by the constructor's argument.
		 */
		private int errorCode = -1000;

		public ClientErrorRequest(Context context, String url, String deviceId, String userId, int errorCode) {
			super(context, url, deviceId, userId, "/api/help/client");
			this.errorCode = errorCode;
		}

		public static String buildClientErrorUrl(Context context, String url, String deviceId, String userId,
				int errorCode) {
			String clientErrorUrl = null;
			// Requires url and deviceId; userId may be empty and is then left out by the base
			// getDatas.
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(deviceId)) {
				clientErrorUrl = new ClientErrorRequest(context, url, deviceId, userId, errorCode).buildUrl();
			}
			return clientErrorUrl;
		}

		@Override
		protected ArrayList<NameValuePair> getDatas(Context context) {
			ArrayList<NameValuePair> paramList = super.getDatas(context);
			// Sent as a decimal string, so 404 becomes error_code=404.
			paramList.add(new BasicNameValuePair("error_code", errorCode + ""));
			return paramList;
		}
	}

	// Appends the encoded request parameters to the target URL as a query string.
	public String buildUrl() {
		// The pairs from createQueryDatas are appended after those from createDatas, but only when
		// both lists are non-null; otherwise params is encoded as is.
		ArrayList<NameValuePair> datas = createQueryDatas(context, url);
		ArrayList<NameValuePair> params = createDatas(context);
		if (params != null && datas != null) {
			params.addAll(datas);
		}

		String paramsStr = NetUtils.encodeQs(params);
		String finalUrl = getURL();
		// An empty encoded string leaves getURL's value unchanged, even if that is null or empty.
		if (!TextUtils.isEmpty(paramsStr)) {
			// With parameters but no address there is nothing to attach them to, so the result is
			// null.
			if (TextUtils.isEmpty(finalUrl)) {
				finalUrl = null;
			} else {
				StringBuilder urlBuilder = new StringBuilder(finalUrl);
				// Keeps any existing query: for path?a=1 and device_id=x the result is
				// path?a=1&device_id=x, while plain path gives path?device_id=x.
				if (finalUrl.contains("?")) {
					urlBuilder.append("&");
				} else {
					urlBuilder.append("?");
				}
				urlBuilder.append(paramsStr);
				finalUrl = urlBuilder.toString();
			}
		}
		return finalUrl;
	}

	public QueryRequest(Context context, String url, String deviceId, String userId, String requestPath) {
		// Every query request uses GET; requestPath may be null for the subclasses that override
		// getURL.
		super(FetchUrl.GET, requestPath);
		this.context = context;
		this.deviceId = deviceId;
		this.url = url;
		this.userId = userId;
	}

	@Override
	protected ArrayList<NameValuePair> getDatas(Context ctx) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Base fields are device_id then user_id, each only when non-empty; subclasses append to
		// this list.
		if (!TextUtils.isEmpty(deviceId)) {
			pairs.add(new BasicNameValuePair("device_id", deviceId));
		}
		if (!TextUtils.isEmpty(userId)) {
			pairs.add(new BasicNameValuePair("user_id", userId));
		}

		return pairs;
	}
}
