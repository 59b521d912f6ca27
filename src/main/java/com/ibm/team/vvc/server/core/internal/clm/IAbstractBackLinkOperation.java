/*
 * Contract for a backlink operation: Initialize supplies the request context, link and HTTP client
 * wrapper, and performOperation runs the ADD or REMOVE operation and returns the HTTP response.
 */
package com.ibm.team.vvc.server.core.internal.clm;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import org.apache.http.HttpResponse;

public interface IAbstractBackLinkOperation {
	static enum OperationType {
		ADD, REMOVE
	};
	public abstract HttpResponse performOperation(OperationType operation) throws ServerRuntimeException, BackLinkInformationRetrievalException;
	public abstract void Initialize(RequestContext context, ILink link, ICALMHttpClientWrapperService clmHttpClientWrapperService);
}
