package com.ibm.team.scm.common.dto;

import java.util.Collection;
import java.util.List;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.VersionablePermissionsReport;

/**
 * The read access of some versionables: either the read context they share, or (a report of
 * inaccessible items) the versionables the caller may not read.
 */
public interface IVersionablePermissionsReport {

	/**
	 * Creates permission reports.
	 */
	interface IFactory {

		/**
		 * @return a report of the given versionables as ones the caller may not read
		 */
		IVersionablePermissionsReport createReportOfInaccessible(Collection<UUID> itemIds);
	}

	IFactory FACTORY = new IFactory() {
		public IVersionablePermissionsReport createReportOfInaccessible(Collection<UUID> itemIds) {
			VersionablePermissionsReport report = ScmDtoFactory.eINSTANCE.createVersionablePermissionsReport();
			report.setReportOfInaccessible(true);
			report.getItemsIds().addAll(itemIds);
			return report;
		}
	};

	/**
	 * @return whether the report lists the versionables the caller may not read, rather than ones
	 * that share a read context
	 */
	boolean isReportOfInaccessible();

	/**
	 * @return the ids of the versionables of the report; may be added to
	 */
	List<UUID> getItemsIds();

	/**
	 * @return the read context the versionables share, or null in a report of inaccessible items
	 */
	IPermissionContextProvider getContext();
}
