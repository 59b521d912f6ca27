package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.tests.ProblemState;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.List;

/**
 * A problem is an object that can be assigned to a team.
 * 
 */
public interface IProblem extends IAuditable, IProblemHandle {

	/**
	 * The static variable holding the problem item type.
	 */
	public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE
			.getItemType(
					TestsPackage.eINSTANCE.getLogProblem().getName(),
					"com.ibm.team.repository.tests");

	/**
	 * Setter method for <code>problemstate</code>.
	 */
	public void setProblemstate(ProblemState value);

	/**
	 * Getter method for <code>problemstate</code>.
	 */
	public ProblemState getProblemstate();

	/**
	 * Severity is a plain int. This interface gives no range or meaning for its values.
	 */
	public int getSeverity();

	/**
	 * No bounds are declared, so the contract accepts any int, including zero and negative values.
	 * Callers that depend on particular values must agree on them themselves.
	 */
	public void setSeverity(int severity);

	/**
	 * Add a report.
	 */
	public void addReport(IReport report);

	/**
	 * Getter method for <code>reports</code>.
	 */
	public List getReports();

	/**
	 * Get the single team responsible for this problem.
	 * 
	 */
	public ITeamHandle getTeamResponsible();

	/**
	 * Assign a team to take responsibility for this problem.
	 * 
	 * @param teamResponsible
	 */
	public void setTeamResponsible(ITeamHandle teamResponsible);

	/**
	 * Setter method for <code>summary</code>.
	 */
	public void setSummary(String value);

	/**
	 * Getter method for <code>attachments</code>.
	 */
	public List getAttachments();

	/**
	 * Throws a TeamRepositoryException checked exception.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void callMeAndIWillThrow() throws TeamRepositoryException;

}
