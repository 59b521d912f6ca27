package com.ibm.team.scm.svn.common.model;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.scm.svn.common.ISvnRepository;

import java.sql.Timestamp;

/**
 * A Subversion repository that the server scans for revisions: its URL, the last revision
 * scanned, when it was last scanned and what went wrong the last time, if anything. Each attribute
 * can be unset.
 */
public interface SvnRepository extends SimpleItem, SvnRepositoryHandle, ISvnRepository {

	String getUrl();

	void setUrl(String value);

	void unsetUrl();

	boolean isSetUrl();

	long getRevision();

	void setRevision(long value);

	void unsetRevision();

	boolean isSetRevision();

	Timestamp getLastScan();

	void setLastScan(Timestamp value);

	void unsetLastScan();

	boolean isSetLastScan();

	String getErrorMessage();

	void setErrorMessage(String value);

	void unsetErrorMessage();

	boolean isSetErrorMessage();

	boolean isAuthenticationFailure();

	void setAuthenticationFailure(boolean value);

	void unsetAuthenticationFailure();

	boolean isSetAuthenticationFailure();
}
