/*
 * Read-only physical-file attributes, each returned as a string.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

public interface IPhysicalFileInfo {
	String getCCSID();
	String getRecordLength();
	String getIGCData();
	String getTextDescription();
	
}
