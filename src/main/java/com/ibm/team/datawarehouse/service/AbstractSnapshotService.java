package com.ibm.team.datawarehouse.service;

import com.ibm.team.repository.service.AbstractService;

/**
 * The base of the data warehouse's snapshot services. So far it holds what the ETL jobs use
 * beside the snapshots: fitting a value to the size of its column.
 */
public abstract class AbstractSnapshotService extends AbstractService implements ISnapshotService {

	/**
	 * Cuts a string to at most size characters, so that it fits a column of that length; a
	 * shorter string and null come back unchanged.
	 */
	public static String resizeString(String value, long size) {
		if (value == null || value.length() <= size) {
			return value;
		}
		return value.substring(0, (int) size);
	}
}
