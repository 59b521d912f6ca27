package com.ibm.team.scm.common;

import java.util.List;

/**
 * The result of IWorkspaceConnection.fetchFromAcceptQueue in the scm client: one page of the
 * pending change set sources of a component.
 */
public interface IChangeSetSourcesPage {

	/**
	 * @return the sources of this page, in accept queue order
	 */
	List<IChangeSetSource> getChangeSetSources();
}
