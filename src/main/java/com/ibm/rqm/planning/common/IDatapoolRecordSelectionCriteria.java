package com.ibm.rqm.planning.common;

import com.ibm.rqm.datapool.common.IDatapoolHandle;
import com.ibm.team.repository.common.IAuditable;

/**
 * How the records of a datapool are chosen for a run: the records whose value of a variable
 * matches.
 */
public interface IDatapoolRecordSelectionCriteria extends IDatapoolRecordSelectionCriteriaHandle, IAuditable {

	public IDatapoolHandle getDatapool();

	/**
	 * @return the variable (column) whose value chooses the records
	 */
	public IDatapoolVariableHandle getDatapoolVariable();

	/**
	 * @return the value the records must have
	 */
	public String getValue();
}
