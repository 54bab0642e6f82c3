package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

/**
 * Reads the user a request runs for from its JWT token.
 */
public class APIUtility
{

	/**
	 * Verifies the token as HS256 with the jwt.secret setting and returns its user, whose transDB
	 * is the token's transDB claim. A token that does not verify gives null.
	 */
	public UserInfoBean createUserInfoFromJWTToken(String token) {
		UserInfoBean userInfo = null;
		try {
			// An unset jwt.secret makes HMAC256 throw, so every token then gives null; wrongly
			// signed or expired tokens throw here too.
			DecodedJWT jwt = JWT.require(Algorithm.HMAC256(ConnDriver.getSetting("jwt.secret"))).build().verify(token);
			userInfo = new UserInfoBean();
			// A verified token without a transDB claim still gives a user, with a null transDB.
			userInfo.setTransDB(jwt.getClaim("transDB").asString());
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "Exception in APIUtility :: createUserInfoFromJWTToken() : " + ex);
		}
		return userInfo;
	}
}
