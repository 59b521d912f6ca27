/*
 * Opens the contributor editor for the owner of a selected absence; no checkElement override
 * exists, so enablement rests on the base checks alone: exactly one visible selected
 * OutOfOfficeItem.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class OpenAbsenceAction extends MovePlanItemAction<OutOfOfficeItem> {

    public OpenAbsenceAction(final IWorkbenchSite site, final PlanViewModel planViewModel) {
        super(site, planViewModel, OutOfOfficeItem.class, ONE);
        setText(Messages.OpenAbsenceAction_LABEL);
        setToolTipText(Messages.OpenAbsenceAction_TOOLTIP);
    }

    @Override
    public void run(final Collection<IViewEntry<OutOfOfficeItem>> selectedEntries) {
        OutOfOfficeItem absence = EntryUtils.firstElement(selectedEntries);
        // The last argument picks the page of the contributor editor to show, here the absences
        // page for the item's owner.
        EditorUtilities.openContributorEditor(getSite().getPage(), absence.getOwner(),
                "com.ibm.team.apt.resource.contributor.absences");
    }
}
