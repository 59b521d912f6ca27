package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

/**
 * Where a flow node of another repository lives: the id of that repository's root and its URI.
 */
public interface RemoteDescriptor extends Helper {
	UUID getRepoRoot();

	void setRepoRoot(UUID value);

	String getRepoURI();

	void setRepoURI(String value);
}
