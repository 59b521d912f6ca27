/*
 * Hands out HTTP helpers built around this service: each call creates a new access or client
 * object and passes this service instance into it, so callers never share one returned object
 * between calls.
 */
package com.ibm.team.calm.foundation.server.internal.rest;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.calm.foundation.server.internal.HttpAccess;
import com.ibm.team.calm.foundation.server.internal.HttpClient;
import com.ibm.team.repository.service.AbstractService;

public class HttpService extends AbstractService implements IHttpService {

	public IHttpAccess getHttpAccess() {
		return new HttpAccess(this);
	}

	/**
	 * The flag is forwarded unchanged to the new client; nothing here interprets it.
	 */
	public IHttpClient getHttpClient(boolean modifyResponse) {
		return new HttpClient(this, modifyResponse);
	}
}
