package com.ibm.team.scm.admin.common;

import java.util.List;

/**
 * Describes the footprint of the entire repository
 */
public interface IRepoFootprintReport {

	/**
	 * A raw List holding item type footprint reports, so callers must cast each element.
	 */
	public abstract List getItemTypeFootprintReports();

}
