package com.ibm.team.enterprise.scmee.common;

import java.util.Properties;

/**
 * Interface to allow anyone to pass in a distinguished thread (owner) value at
 * appropriate times from a parent loading package.
 */
public interface IThreadOwner {

	/**
	 * A caller passes these to handlers; DownloadHandler accepts an owner but never switches to
	 * it.
	 */
	public abstract String getUserID();

	public abstract String getPassTicket();

	public abstract String getApplId();

	public abstract Properties getProperties();

}
