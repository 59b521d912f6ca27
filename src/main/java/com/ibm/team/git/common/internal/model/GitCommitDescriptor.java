/*
 * Item model for one Git commit: it refers to its repository descriptor by handle and keeps the
 * commit's id string, comment, and committer and author names and emails as strings, each with
 * get, set, unset and isSet methods.
 */
package com.ibm.team.git.common.internal.model;

import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface GitCommitDescriptor extends SimpleItem,
		GitCommitDescriptorHandle {

	IGitRepositoryDescriptorHandle getRepository();

	void setRepository(IGitRepositoryDescriptorHandle aValue);

	void unsetRepository();

	boolean isSetRepository();

	String getSha1Id();

	void setSha1Id(String aValue);

	void unsetSha1Id();

	boolean isSetSha1Id();

	String getComment();

	void setComment(String aValue);

	void unsetComment();

	boolean isSetComment();

	/**
	 * Committer and author are held in separate fields, so one commit can record two different
	 * identities.
	 */
	String getCommitterName();

	void setCommitterName(String aValue);

	void unsetCommitterName();

	boolean isSetCommitterName();

	String getCommitterEmail();

	void setCommitterEmail(String aValue);

	void unsetCommitterEmail();

	boolean isSetCommitterEmail();

	String getAuthorName();

	void setAuthorName(String aValue);

	void unsetAuthorName();

	boolean isSetAuthorName();

	String getAuthorEmail();

	void setAuthorEmail(String aValue);

	void unsetAuthorEmail();

	boolean isSetAuthorEmail();
}
