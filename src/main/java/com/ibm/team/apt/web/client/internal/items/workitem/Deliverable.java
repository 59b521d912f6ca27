/*
 * Wraps a deliverable transfer object and exposes its name, filter flag, project area and creation
 * date. The project area handle is built once and cached, while the creation date is parsed again
 * from its ISO string on every call.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IDeliverable;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.client.internal.dto.DeliverableItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class Deliverable extends UIItem<DeliverableItemDTO> implements IDeliverable {

    private IUIItemHandle<IProjectArea> fProjectArea;


    public Deliverable(DeliverableItemDTO source) {
        super(source);
    }

    /**
     * The first call turns the source's projectArea string into a handle and stores it; later
     * calls return that stored handle, so later changes to the source are not seen.
     */
    public IUIItemHandle<IProjectArea> getProjectArea() {
        if (fProjectArea == null) {
            fProjectArea = UIItemHandle.fromHandle(this.fSource.projectArea);
        }
        return fProjectArea;

    }

    public String getName() {
        return fSource.name;
    }

    public boolean isFiltered() {
        return fSource.isFiltered;
    }

    public IInstant getCreationDate() {
        IInstant creationDateTime = null;

        // A missing creation date returns null; otherwise the ISO string is parsed into a date,
        // and that date's millisecond time becomes the instant.
        if (fSource.creationDate != null) {
            JSDate startDate = Stamp.fromISOString(fSource.creationDate);
            creationDateTime = Instant.time(startDate.getTime());
        }

        return creationDateTime;
    }
}
