/*
 * Builds a new TestClientLibrary around each client library context passed in, giving it the
 * context it uses to look up test helper services.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Factory for the test-specific TestClientLibrary.
 * 
 * @see TestClientLibrary
 * 
 */
public class TestClientLibraryFactory extends ClientLibraryFactory {

	public Object createClientLibrary(IClientLibraryContext context) {
		return new TestClientLibrary(context);
	}
}
