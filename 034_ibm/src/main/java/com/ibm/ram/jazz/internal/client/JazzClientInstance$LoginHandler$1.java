/*
 * Adapts a LoginHandler to the repository's login-info interface, reading its userid and password
 * fields on each call rather than copying them.
 */
package com.ibm.ram.jazz.internal.client;

import com.ibm.team.repository.client.ITeamRepository;

class JazzClientInstance$LoginHandler$1 implements ITeamRepository.ILoginHandler.ILoginInfo {
	final JazzClientInstance.LoginHandler handler;

	JazzClientInstance$LoginHandler$1( JazzClientInstance.LoginHandler handler)
	{
		this.handler = handler;
	}
	
	public String getUserId() {
		return handler.userid;
	}
	public String getPassword() {
		return handler.password;
	}
}
