package com.ibm.team.repository.service.auth;

import java.io.IOException;

import javax.servlet.ServletException;

public interface IAuthRequestHandlerRunnable {
	/**
	 * Shared instance whose run does nothing and reports the request as already handled.
	 */
	static final IAuthRequestHandlerRunnable HANDLED = new IAuthRequestHandlerRunnable(){
		@Override
		public boolean run() throws IOException, ServletException {
			return true;
		}};
		
	/**
	 * runs the logic that handles the request
	 * @return true if the request has been handled
	 */
	public boolean run() throws IOException, ServletException;
}
