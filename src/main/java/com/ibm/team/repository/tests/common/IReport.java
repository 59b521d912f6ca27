package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IHelper;

import java.util.Date;

/**
 * A report for an {@link IProblem}
 * 
 */
public interface IReport extends IHelper {

	/**
	 * Getter method for <code>symptoms</code>.
	 */
	public String getSymptoms();

	/**
	 * Setter method for <code>symptoms</code>.
	 */
	public void setSymptoms(String symptoms);

	/**
	 * Get the contributor who reported the problem.
	 * 
	 */
	public IContributorHandle getReporter();

	/**
	 * Set the contributor who reported the problem.
	 * 
	 * @param reporter
	 */
	public void setReporter(IContributorHandle reporter);

	/**
	 * Getter method for <code>date</code>.
	 */
	public Date getDate();

	/**
	 * Setter method for <code>date</code>.
	 */
	public void setDate(Date date);

	/**
	 * Setter method for <code>response</code>.
	 */
	public void setResponse(String response);

}
