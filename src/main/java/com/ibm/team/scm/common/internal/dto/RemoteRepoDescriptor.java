package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.repository.common.UUID;

/**
 * Names another repository that an operation reaches into (to accept from, deliver to or compare
 * with a workspace there): its public URI and the item id of its root.
 */
public interface RemoteRepoDescriptor {

	void setRepoURI(String value);

	void setRepoRoot(UUID value);
}
