package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

/**
 * The content of a versionable as a versionable state refers to it: the hash the content is
 * stored under, the hash of the content it was made from (a hint for storing it as a delta), its
 * size, and the versionable state that held the content when it was first saved.
 */
public interface VersionedContent extends Helper, IVersionedContent {
	ContentHash getHash();

	void setHash(ContentHash value);

	ContentHash getPredecessorHint();

	void setPredecessorHint(ContentHash value);

	long getSize();

	void setSize(long value);

	IVersionableHandle getOriginalContainingState();

	void setOriginalContainingState(IVersionableHandle value);
}
