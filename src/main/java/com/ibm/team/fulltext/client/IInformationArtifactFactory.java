package com.ibm.team.fulltext.client;

import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.IItem;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Factory interface for creating {@link IInformationArtifact} objects from {@link IItem} objects. 
 */
public interface IInformationArtifactFactory {

	/** 
	 * Create an {@link IInformationArtifact} object for the given {@link IItem}.
	 * If the cause of the call is a delete, the caller will indicate it with the given
	 * parameter.
	 * @param item The item to create an {@link IInformationArtifact} for
	 * @param isDelete A flag the indicates if this item was removed
	 * @param monitor Progress reporting
	 */
	IInformationArtifact create(IItem item, boolean isDelete, IProgressMonitor monitor);
}
