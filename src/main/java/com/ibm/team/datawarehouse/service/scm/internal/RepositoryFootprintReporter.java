/*
 * Turns the SCM admin service's repository footprint report into the data warehouse's item
 * footprint reports, wrapping each per item-type entry in an adapter that forwards every getter to
 * it. The adapters hold the entries themselves, so values are read from the underlying report on
 * each call.
 */
package com.ibm.team.datawarehouse.service.scm.internal;

import com.ibm.team.datawarehouse.service.repository.IItemFootprintReport;
import com.ibm.team.datawarehouse.service.repository.IRepositoryFootprintReporter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.common.IRepoFootprintReport;
import com.ibm.team.scm.admin.common.ISCMAdminService;

import java.util.ArrayList;
import java.util.List;

public class RepositoryFootprintReporter extends AbstractService implements IRepositoryFootprintReporter {

	/**
	 * Suppresses the unchecked warning from treating the returned list as typed; each entry is
	 * still cast one by one in the loop.
	 */
	@SuppressWarnings("unchecked")
	public List<IItemFootprintReport> getItemTypeFootprintReports() throws TeamRepositoryException {
		final IRepoFootprintReport report = ((ISCMAdminService) getService(ISCMAdminService.class)).getRepoFootprintReport();
		final List<IItemTypeFootprintReport> reports = report.getItemTypeFootprintReports();
		// Presized to the source list; the loop adds one adapter per entry, keeping the source
		// order.
		final List<IItemFootprintReport> footprintReports = new ArrayList<IItemFootprintReport>(reports.size());
		for (Object o : reports) {
			final IItemTypeFootprintReport r = (IItemTypeFootprintReport) o;
			footprintReports.add(new ItemFootprintReport(r));
		}
		return footprintReports;
	}

	/**
	 * Adapter over one item-type report; each getter returns the matching value from it unchanged.
	 */
	private static class ItemFootprintReport implements IItemFootprintReport {

		private final IItemTypeFootprintReport report;

		public ItemFootprintReport(IItemTypeFootprintReport report) {
			this.report = report;
		}

		public String getName() {
			return report.getName();
		}

		public String getNamespace() {
			return report.getNamespace();
		}

		public long getNumItems() {
			return report.getNumItems();
		}

		public long getNumStates() {
			return report.getNumStates();
		}

		public long getSize() {
			return report.getSize();
		}

		public long getContentSize() {
			return report.getContentSize();
		}

		public long getOrmSize() {
			return report.getOrmSize();
		}

		public long getPersistedContentSize() {
			return report.getPersistedContentSize();
		}
	}
}
