package com.ibm.team.apt.internal.ide.ui.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

/**
 * Supplies the progress information for an entry of a view model.
 */
public interface IProgressComputer {

	/**
	 * Return the progress information for the given view entry
	 * 
	 * @param entry
	 *            the entry to retrieve the progress information for 
	 * @return the progress information for the specified entry
	 */
	public IProgressInformation getProgress(IViewEntry<?> entry);

}
