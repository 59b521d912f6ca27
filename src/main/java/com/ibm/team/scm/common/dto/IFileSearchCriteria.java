package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * What a search for files by name asks for: the name pattern, whether case counts, the workspace
 * or stream searched, and the components searched in it (empty for all).
 */
public interface IFileSearchCriteria {

	/**
	 * Creates search criteria for files.
	 */
	interface IFactory {

		/**
		 * @return new criteria with no pattern, no context and no components
		 */
		IFileSearchCriteria newInstance();
	}

	IFactory FACTORY = new IFactory() {
		public IFileSearchCriteria newInstance() {
			return ScmDtoFactory.eINSTANCE.createFileSearchCriteria();
		}
	};

	void setNamePattern(String namePattern);

	void setCaseSensitive(boolean caseSensitive);

	/**
	 * @param context the workspace or stream whose files are searched
	 */
	void setContextHandle(IWorkspaceHandle context);

	/**
	 * @return the components searched, to be added to; empty for every component of the context
	 */
	List<IComponentHandle> getComponents();
}
