package com.ibm.team.datawarehouse.common.service;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IDataWarehouseService {

	/**
	 * Lists every snapshot name; repository failures surface as TeamRepositoryException instead of
	 * returning null.
	 */
	String[] fetchAllSnapshotNames() throws TeamRepositoryException;
	
	/**
	 * Fetch the snapshot descriptor that matches the name.
	 * @return the snapshot
	 */
	ISnapshotDescriptor fetchSnapshotDescriptorByName(String name) throws TeamRepositoryException;
}
