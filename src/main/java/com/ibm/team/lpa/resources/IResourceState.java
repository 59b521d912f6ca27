/*
 * Handle extended with a state URI, modified time, ETag and modifying user.
 */
package com.ibm.team.lpa.resources;

import java.sql.Timestamp;

public interface IResourceState extends IResourceHandle {
	String getStateUri();
	Timestamp getModified();
	String getETag();
	IUserHandle getModifier();
}
