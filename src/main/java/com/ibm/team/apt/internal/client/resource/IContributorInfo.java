package com.ibm.team.apt.internal.client.resource;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * The resource planning information of some contributors: their absences, work assignments and
 * work locations.
 */
public interface IContributorInfo extends IResourcePlanningInfo {

	/**
	 * @return the contributors the information is about
	 */
	ItemCollection<IContributorHandle> getContributors();

	ItemCollection<IContributorAbsence> getAbsences(IContributorHandle contributor);

	IContributorResourceDetails getContributorDetails(IContributorHandle contributor);

	ItemCollection<IWorkResourceDetails> getWorkDetails(IContributorHandle contributor);

	/**
	 * @param area the process area, or <code>null</code> for all
	 * @param line the development line, or <code>null</code> for all
	 * @return the share of the contributor's time (in percent, 0 to 100) that goes to the area on
	 *         the line
	 */
	int getWorkAssignment(IContributorHandle contributor, IProcessAreaHandle area, IDevelopmentLineHandle line);

	IWorkLocationDefinition getWorkLocation(IContributorHandle contributor);
}
