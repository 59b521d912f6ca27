/*
 * Base for raw HTTP services. Each perform_ method calls the matching do_ hook and turns any
 * JfsHttpException into an error response through HttpResourceUtil.setError. IOException is not
 * caught and reaches the caller. Every default hook throws HttpMethodNotAllowedException, so a
 * method a subclass doesn't override answers with that exception's error instead of failing.
 * Subclasses enable a method by overriding its do_ hook.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RawService extends TeamRawService {
	public void perform_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try{
			do_HEAD(uri, request, response);
		} catch(JfsHttpException e) {
			// The exception is written into the response rather than thrown, so callers see a
			// normal return.
			HttpResourceUtil.setError(response, e);
		}
	}

	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try{
			do_GET(uri, request, response);
		} catch(JfsHttpException e) {
			HttpResourceUtil.setError(response, e);
		}
	}

	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try{
			do_PUT(uri, request, response);
		} catch(JfsHttpException e) {
			HttpResourceUtil.setError(response, e);
		}
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try{
			do_POST(uri, request, response);
		} catch(JfsHttpException e) {
			HttpResourceUtil.setError(response, e);
		}		
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try{
			do_DELETE(uri, request, response);
		} catch(JfsHttpException e) {
			HttpResourceUtil.setError(response, e);
		}		
	}
	
	/**
	 * The default refusal is what perform_HEAD turns into an error response.
	 */
	protected void do_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response)  throws IOException, JfsHttpException{
		throw new HttpMethodNotAllowedException();
	}

	/**
	 * Public, like do_PUT, so overrides of these two must stay public; the other hooks are
	 * protected.
	 */
	public void do_GET(String uri, HttpServletRequest request,
			HttpServletResponse response)  throws IOException, JfsHttpException{
		throw new HttpMethodNotAllowedException();
	}

	public void do_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException, JfsHttpException {
		throw new HttpMethodNotAllowedException();
	}

	protected void do_POST(String uri, HttpServletRequest request,
			HttpServletResponse response)  throws IOException, JfsHttpException{
		throw new HttpMethodNotAllowedException();
	}

	protected void do_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response)  throws IOException, JfsHttpException{
		throw new HttpMethodNotAllowedException();
	}
}
