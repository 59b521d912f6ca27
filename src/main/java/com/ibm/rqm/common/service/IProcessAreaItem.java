package com.ibm.rqm.common.service;

import com.ibm.team.process.common.IProcessAreaHandle;

/**
 * An item that belongs to a process area.
 */
public interface IProcessAreaItem {

	/**
	 * @return the process area the item belongs to
	 */
	IProcessAreaHandle getProcessArea();
}
