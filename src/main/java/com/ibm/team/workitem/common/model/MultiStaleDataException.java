package com.ibm.team.workitem.common.model;

import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.repository.common.StaleDataException;

/**
 * A save of several work items failed because some of them were changed in the repository since
 * they were fetched: one reconcile report (base, outgoing, incoming and merged state) per stale item.
 */
public class MultiStaleDataException extends StaleDataException {

	private static final long serialVersionUID = 1L;

	private final IReconcileReport[] fReconcileReports;

	/**
	 * @param origin the repository the save went to
	 * @param message what failed
	 * @param reconcileReports a report per stale item
	 */
	public MultiStaleDataException(Object origin, String message, IReconcileReport[] reconcileReports) {
		super(origin, message);
		fReconcileReports= reconcileReports;
	}

	/**
	 * @return a report per stale item
	 */
	public IReconcileReport[] getReconcileReports() {
		return fReconcileReports;
	}
}
