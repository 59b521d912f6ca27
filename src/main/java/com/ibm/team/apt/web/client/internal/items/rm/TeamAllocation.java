/*
 * Exposes a team allocation DTO as handles, an integer assignment and day-level instants.
 * PlanResourceAllocation edits the DTO through the package-private methods. Dates are kept as ISO
 * strings in the DTO and parsed on every read.
 */
package com.ibm.team.apt.web.client.internal.items.rm;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.client.internal.dto.TeamAllocationDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class TeamAllocation extends UIItem<TeamAllocationDTO> implements ITeamAllocation {

	public TeamAllocation(TeamAllocationDTO allocationDTO) {
		super(allocationDTO);
	}

	public IUIItemHandle<IContributor> getContributor() {
		return UIItemHandle.<IContributor>fromHandle(fSource.contributor);
	}

    public IUIItemHandle<IProcessArea> getProcessArea() {
		return UIItemHandle.<IProcessArea>fromHandle(fSource.processArea);
	}

    public IUIItemHandle<ITimeline> getTimeline() {
    	return UIItemHandle.<ITimeline>fromHandle(fSource.timeLine);
    }
	
	public int getAssignment() {
		return fSource.assignment;
	}

	public IInstant getStartDate() {
		IInstant startDateTime = null;
		if (fSource.startDate != null) {
			JSDate startDate = Stamp.fromISOString(fSource.startDate);
			startDateTime = Instant.time(startDate.getTime());
			// The time of day is reset to 00:00:00.000 through Instant.setHours, so only the day
			// of the stored start matters.
			startDateTime = startDateTime.setHours(0, 0, 0, 0);
		}
		return startDateTime;
	}

	public IInstant getEndDate() {
		IInstant endDateTime = null; 
		if (fSource.endDate != null) {
			JSDate endDate = Stamp.fromISOString(fSource.endDate);
			endDateTime = Instant.time(endDate.getTime());
			// The end is truncated the same way. An allocation starting and ending on one day
			// therefore has equal start and end instants.
			endDateTime = endDateTime.setHours(0,0,0, 0);
		}
		return endDateTime;
	}
	 
	/**
	 * A value of -1 in any argument keeps the current value. Other values are written straight
	 * into the DTO, with dates reformatted as ISO strings.
	 */
	void updateAllocation(int assignment, long startDate, long endDate) {
		if (assignment != -1) {
			fSource.assignment = assignment;
		}
		if (startDate != -1) {
			fSource.startDate = Stamp.toISOString(new JSDate(startDate));
		}
		if (endDate != -1) {
			fSource.endDate =  Stamp.toISOString(new JSDate(endDate));
		}
	}

	/**
	 * Returns the live DTO rather than a copy; PlanResourceAllocation changes its fields directly
	 * after a save.
	 */
	TeamAllocationDTO getDTO() {
		return fSource;
	}

    public boolean isNewItem() { return fSource.isNewItem;}
}
