/*
 * Plain holder for one version's storage, version, current flag, creation time and internal flag.
 * Its fields are package-private, so same-package code reads them directly.
 */
package com.ibm.team.repository.service.internal.vvc;

import java.sql.Timestamp;

public class StorageVersionInfo
{
	String storage;
	String version;
	boolean current;
	Timestamp creationTime;
	boolean internal;
	
	public StorageVersionInfo(String storage,String version,boolean current,Timestamp creationTime,boolean internal)
	{
		this.storage = storage;
		this.version = version;
		this.current = current;
		this.creationTime = creationTime;
		this.internal = internal;
	}

}
