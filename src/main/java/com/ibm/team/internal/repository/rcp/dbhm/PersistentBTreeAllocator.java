package com.ibm.team.internal.repository.rcp.dbhm;

/**
 * PersistentBTreeAllocator
 *
 *	allocators of btrees may be used in conjunction with persistent containers to persist (beyond reboot) /restore
 *  the state of a persistent Btree instance
 */
public interface PersistentBTreeAllocator extends BTreeAllocator {
	
	/**
	 * setBTreePersistentData
	 * 
	 * persists bytes
	 * 
	 * @param btreePersistentData
	 */
	public void setBTreePersistentData (byte[] btreePersistentData);
	
	/**
	 * getBTreePersistedData
	 * 
	 * @return bytes persisted, use this to setup a persistent BTree so it can be used as a repository for a previous configuration 
	 */
	public byte[] getBTreePersistedData ();		

}
