/*
 * Describes a process area resource whose content also carries its last-modified timestamp.
 */
package com.ibm.team.lpa.events.process;

import com.ibm.team.lpa.resources.IResourceContent;

import java.sql.Timestamp;

public interface IProcessArea extends IResourceContent, IProcessAreaHandle {
	public Timestamp getModified();
}
