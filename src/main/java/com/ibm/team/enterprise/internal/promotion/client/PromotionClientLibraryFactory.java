package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Makes the promotion client library (IPromotionClient) of a repository: a new PromotionClient
 * bound to the caller's library context on each call.
 */
public class PromotionClientLibraryFactory extends ClientLibraryFactory {

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new PromotionClient(context);
	}
}
