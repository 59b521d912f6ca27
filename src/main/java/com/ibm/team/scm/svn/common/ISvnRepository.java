/*
 * Exposes a stored svn repository item: its URL, a revision, the time of the last scan and an
 * error message.
 */
package com.ibm.team.scm.svn.common;

import com.ibm.team.repository.common.ISimpleItem;

import java.sql.Timestamp;

/**
 * Represents a remote defined svn repository.
 * 
 */
public interface ISvnRepository extends ISimpleItem {

	public long getRevision();

	public String getUrl();

	public Timestamp getLastScan();

	public String getErrorMessage();

}
