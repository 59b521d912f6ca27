/*
 * Declares a token string and its secret, each with a getter and a setter.
 */
package com.ibm.team.jis.lqe.config;

public interface IAccessToken {

	public final static String TYPE = "accesstoken";
	
	public String getToken();
	
	public void setToken(String token);
	
	public String getSecret();
	
	public void setSecret(String secret);

}
