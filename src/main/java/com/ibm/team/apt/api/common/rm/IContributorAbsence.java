/*
 * An absence of one contributor between a start and an end instant; isWholeDay tells whether it
 * covers whole days.
 */
package com.ibm.team.apt.api.common.rm;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;

public interface IContributorAbsence extends IUIItem
{
	public IUIItemHandle<IContributor> getContributor();
	
	public IInstant getStartDate();
	
	public IInstant getEndDate();
	
	public boolean isWholeDay();
}
