package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.scm.admin.common.IRepoFootprintReport;

import java.util.List;

/**
 * A representation of the model object '<em><b>Repo Footprint Report</b></em>'.
 */
public interface RepoFootprintReport extends IRepoFootprintReport {
	/**
	 * Returns the value of the '<em><b>Item Type Footprint Reports</b></em>' containment reference list.
	 */
	List getItemTypeFootprintReports();

	/**
	 * Unsets the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport#getItemTypeFootprintReports <em>Item Type Footprint Reports</em>}' containment reference list.
	 */
	void unsetItemTypeFootprintReports();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport#getItemTypeFootprintReports <em>Item Type Footprint Reports</em>}' containment reference list is set.
	 */
	boolean isSetItemTypeFootprintReports();

}
