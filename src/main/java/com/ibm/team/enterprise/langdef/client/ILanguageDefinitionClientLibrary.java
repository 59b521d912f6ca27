/*
 * Declares the client-side contract for saving a language definition under a project area, with
 * progress reported through an Eclipse progress monitor.
 */
package com.ibm.team.enterprise.langdef.client;

import com.ibm.team.enterprise.langdef.common.LanguageDefinitionDuplicateException;
import com.ibm.team.enterprise.langdef.common.model.ILanguageDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The API contract between the client and storage of language definitions.
 * 
 */
public interface ILanguageDefinitionClientLibrary {
	
	/**
	 * Returns a language definition; the declared exceptions let callers tell repository failures,
	 * duplicate definitions and bad arguments apart.
	 */
	public ILanguageDefinition save(IProjectAreaHandle projectArea, ILanguageDefinition langDefinition, IProgressMonitor monitor) throws TeamRepositoryException, LanguageDefinitionDuplicateException, IllegalArgumentException;

}
