package com.ibm.team.process.common.advice;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation that the process advises before it runs: it names its operation id and the process
 * area (and development line) whose process configures it, and the actions advisors are asked
 * about. Subclasses do the work in {@link #run(IBehaviorConfiguration, IProgressMonitor)}.
 */
public abstract class AdvisableOperation {

	private final String operationId;
	private final Object operationData;
	private final IProcessArea processArea;
	private IDevelopmentLine developmentLine;
	private String[] reportData;

	/**
	 * @param operationId the id of the operation, by which a process configures it
	 * @param operationData the data the operation works on, which advisors may read
	 * @param processArea the process area whose process configures the operation
	 */
	public AdvisableOperation(String operationId, Object operationData, IProcessArea processArea) {
		this(operationId, operationData, processArea, null);
	}

	/**
	 * @param developmentLine the development line whose current iteration configures the
	 *            operation, or null for that of the process area
	 */
	public AdvisableOperation(String operationId, Object operationData, IProcessArea processArea, IDevelopmentLine developmentLine) {
		this.operationId = operationId;
		this.operationData = operationData;
		this.processArea = processArea;
		this.developmentLine = developmentLine;
	}

	/**
	 * Does the work of the operation, once the advisors let it.
	 *
	 * @param configuration the behavior the process configures for the operation, or null
	 * @return the report of the operation, or null
	 */
	public abstract IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Runs the operation again, as when a user asks that an operation the advisors stopped be run
	 * once more. Only called where {@link #canReRun()} answers true.
	 */
	public IOperationReport reRun(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
		return run(configuration, monitor);
	}

	/**
	 * @return whether this operation may be run again after it was stopped; an operation says so by
	 *         overriding this
	 */
	public boolean canReRun() {
		return false;
	}

	/**
	 * @return the actions of this operation that advisors are asked about; an operation with
	 *         actions overrides this
	 */
	public String[] getActions() throws TeamRepositoryException {
		return new String[0];
	}

	/**
	 * @return whether an action of this operation that the process does not permit makes the
	 *         running of the operation throw a
	 *         {@link com.ibm.team.repository.common.PermissionDeniedException}, rather than only
	 *         being recorded as an error in the operation report; an operation that relies on a
	 *         normal return meaning that access was granted says so by overriding this
	 */
	public boolean shouldThrowPermissionDeniedException() {
		return false;
	}

	public String getOperationIdentifier() {
		return operationId;
	}

	public Object getOperationData() {
		return operationData;
	}

	public IProcessArea getProcessArea() {
		return processArea;
	}

	public IDevelopmentLine getDevelopmentLine() {
		return developmentLine;
	}

	public void setDevelopmentLine(IDevelopmentLine developmentLine) {
		this.developmentLine = developmentLine;
	}

	/**
	 * @return the data the operation left for its caller, or null
	 */
	public String[] getReportData() {
		return reportData;
	}

	public void setReportData(String[] reportData) {
		this.reportData = reportData;
	}
}
