package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.StorageException;

/**
 * Indicates that the record was not found.
 *
 */
public class RecordNotFoundException extends StorageException {
	/**
	 * NotificationConfig catches this to create and save a fresh record.
	 */
	private static final long serialVersionUID = 1L;
}
