/*
 * Presents a contributor absence held in a DTO as instants. The stored ISO strings are parsed
 * again on each call. When the absence is marked whole-day, the start is pulled back to the
 * beginning of its UTC day and the end is pushed to the last second of that UTC day.
 */
package com.ibm.team.apt.web.client.internal.items.rm;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IContributorAbsence;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.client.internal.dto.ContributorAbsenceDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class ContributorAbsence extends UIItem<ContributorAbsenceDTO> implements IContributorAbsence {

    public ContributorAbsence(ContributorAbsenceDTO absenceDTO) {
        super(absenceDTO);
    }

    public IUIItemHandle<IContributor> getContributor() {
    	return UIItemHandle.<IContributor>fromHandle(fSource.contributor);
    }

    /**
     * Returns null when no start string is stored. Otherwise it parses the DTO string each time,
     * so later DTO changes show up.
     */
    public IInstant getStartDate() {
        IInstant startDateTime = null;
        if (fSource.startDate != null) {
            JSDate startDate = Stamp.fromISOString(fSource.startDate);
            if (isWholeDay()) {
                // Example: a whole-day start stored at 14:30 UTC becomes 00:00:00.000 UTC on that
                // same UTC day.
                startDate.setUTCHours(0,0,0,0); // beginning of day
            }
            startDateTime = Instant.fromDate(startDate);
        } 
        return startDateTime;
    }

    public IInstant getEndDate() {
        IInstant endDateTime = null;
        if (fSource.endDate != null) {
            JSDate endDate = Stamp.fromISOString(fSource.endDate);
            // Whole-day ends stop at 23:59:59.000 UTC rather than the following midnight, so the
            // end stays inside the same UTC day as the stored value.
            if (isWholeDay()) {
                endDate.setUTCHours(
                        23,                 // hours
                        59,                 // minutes
                        59,                 // seconds
                        0);             // milliseconds
            }
            endDateTime = Instant.fromDate(endDate);
        }
        return endDateTime;
    }

    public boolean isWholeDay() {
        return fSource.isWholeDay;
    }

    
}
