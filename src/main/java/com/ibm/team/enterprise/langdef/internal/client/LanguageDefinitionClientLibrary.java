/*
 * Implements the language-definition client contract over a client library context, through which
 * it reaches the team repository and typed service interfaces; subclasses share that context
 * through the protected accessors.
 */
package com.ibm.team.enterprise.langdef.internal.client;

import com.ibm.team.enterprise.langdef.client.ILanguageDefinitionClientLibrary;
import com.ibm.team.enterprise.langdef.common.LanguageDefinitionDuplicateException;
import com.ibm.team.enterprise.langdef.common.model.ILanguageDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class LanguageDefinitionClientLibrary implements ILanguageDefinitionClientLibrary {
	
	/**
	 * Assigned once in the constructor; if it is null, getRepository and getService throw
	 * NullPointerException.
	 */
	private IClientLibraryContext context;
	
	
	public LanguageDefinitionClientLibrary(IClientLibraryContext context) {
		super();
		this.context = context;
		
	}
	
	protected IClientLibraryContext getContext() {
		return context;
	}
	
	/**
	 * Reads the repository from the context on each call instead of caching it.
	 */
	protected ITeamRepository getRepository() {
		return context.teamRepository();
	}
	
	/**
	 * The cast to T is unchecked, so a wrong service type fails where the caller uses the result,
	 * not here.
	 */
	protected <T> T getService(Class<T> clazz) {
		return (T) getContext().getServiceInterface(clazz);
	}


	
	public ILanguageDefinition save(IProjectAreaHandle projectArea, ILanguageDefinition langDefinition, IProgressMonitor monitor) throws TeamRepositoryException, LanguageDefinitionDuplicateException, IllegalArgumentException {
		return null;
	}
	


}
