package com.ibm.team.scm.svn.common.model;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.scm.svn.common.ISvnRepository;

import java.sql.Timestamp;

/**
 * A Subversion repository that the server scans for revisions: its URL, the last revision
 * scanned, when it was last scanned and what went wrong the last time, if anything.
 */
public interface SvnRepository extends SimpleItem, SvnRepositoryHandle, ISvnRepository {

	String getUrl();

	void setUrl(String value);

	long getRevision();

	void setRevision(long value);

	Timestamp getLastScan();

	void setLastScan(Timestamp value);

	String getErrorMessage();

	void setErrorMessage(String value);

	void setAuthenticationFailure(boolean value);
}
