/*
 * Wraps a server error with an integer code and offers static helpers that sort raw codes into
 * groups. mapErrorCode folds a code into the generic ApiError categories. The is* predicates test
 * for the exact codes that SessionTask and the retry callbacks branch on. throwLoginExpired raises
 * code 2002 with a localized message, which SessionTask handles as a device logout.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;

public class LoginErrorException extends ApiCallException {
	public LoginErrorException(ApiError err) {
		super(err);
		// The single-argument form always sets ERR_DEFAULT, whatever code the wrapped error
		// carries.
		errorCode = ApiError.ERR_DEFAULT;
	}

	public LoginErrorException(int errorCode, ApiError err) {
		super(err);
		this.errorCode = errorCode;
	}

	/**
	 * Checks run in order. 10002 gives ERR_NETWORK, 102, 5000 and 106 give ERR_RETRY, and 100 or
	 * 2002 give ERR_LOGOUT. Any other value, for example 2007, falls through to ERR_DEFAULT.
	 */
	static public int mapErrorCode(int code) {
		if (code == 10002) {
			return ApiError.ERR_NETWORK;
		} else if (code == 102 || code == 5000 || code == 106) {
			return ApiError.ERR_RETRY;
		} else if (isRelogin(code)) {
			return ApiError.ERR_LOGOUT;
		} else {
			return ApiError.ERR_DEFAULT;
		}
	}

	public static final void throwLoginExpired(Activity context) throws LoginErrorException {
		throw new LoginErrorException(2002, new ApiError(context.getString(R.string.netease_mpay_oversea__login_expired)));
	}

	static public final boolean isRelogin(int code) {
		switch (code) {
		case 100:
		case 2002:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Matches exactly 2003, 2006 and 2008, and no other code.
	 */
	static public final boolean isUserStateError(int code) {
		return 2003 == code || 2006 == code
				|| 2008 == code;
	}

	static public final boolean isLoginExpired(int code) {
		return code == 2002;
	}

	static public final boolean isDeviceError(int code) {
		return code == 104;
	}

	static public final boolean isTokenError(int code) {
		return code == 2007;
	}

	/**
	 * Code 100 is also accepted by isRelogin, so a not-logged-in error maps to ERR_LOGOUT.
	 */
	static public final boolean isNotLoggedIn(int code) {
		return 100 == code;
	}

}
