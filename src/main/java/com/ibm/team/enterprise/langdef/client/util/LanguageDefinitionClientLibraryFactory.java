/*
 * Lets the repository client-library framework build language-definition client libraries: each
 * createClientLibrary call wraps the given context in a new LanguageDefinitionClientLibrary.
 */
package com.ibm.team.enterprise.langdef.client.util;

import com.ibm.team.enterprise.langdef.internal.client.LanguageDefinitionClientLibrary;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class LanguageDefinitionClientLibraryFactory extends ClientLibraryFactory {

	public LanguageDefinitionClientLibraryFactory() {
	}

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new LanguageDefinitionClientLibrary(context);
	}
}
