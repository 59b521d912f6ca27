/*
 * Extends VersionInfo's version and storage strings with an item id, creation time, optional link
 * to the previous version, and internal and ignored flags, all public and settable after
 * construction.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.vvc.VersionInfo;

import java.sql.Timestamp;

public class VersionInfoInternal extends VersionInfo
{

    public UUID itemId;
    public Timestamp creationTime;
    /**
     * Links versions into a backward chain; stays null under any constructor that takes no
     * previous version.
     */
    public VersionInfoInternal previousVersion;
	public boolean internal;
	public boolean ignored;
	
	public VersionInfoInternal(String version, String storage, Timestamp creationTime, UUID itemId, boolean internal, boolean ignored)
	{
		super(version, storage);
		this.itemId = itemId;
		this.creationTime = creationTime;
		this.internal = internal;
		this.ignored = ignored;
	}

	public VersionInfoInternal(String version, String storage, Timestamp creationTime, UUID itemId, VersionInfoInternal previousVersion, boolean internal, boolean ignored)
	{
		super(version, storage);
		this.itemId = itemId;
		this.creationTime = creationTime;
		this.previousVersion = previousVersion;
		this.internal = internal;	
		this.ignored = ignored;
	}

	/**
	 * Leaves item id, creation time and previous version null and both flags false.
	 */
	public VersionInfoInternal(String version, String storage)
	{
		super(version, storage);
	}

	public UUID getItemId()
	{
		return itemId;
	}

	public Timestamp getCreationTime()
	{
		return creationTime;
	}

    public VersionInfoInternal getPreviousVersion()
    {
        return previousVersion;
    }
    
    /**
     * Hashing and equality defer to VersionInfo without reading any field added here, so the two
     * stay consistent.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
