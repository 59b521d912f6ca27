/*
 * Opens the iteration plan editor for the iteration held by the selected outline element and the
 * team area of the plan being viewed. checkElement, called during selection changes, stores the
 * owner and iteration in fields and may relabel the action; run later reads those fields, so it
 * relies on enablement having been computed for the current selection.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanViewModel;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public final class OpenPlanAction extends PlanViewModelAction<GenericElement> {

    private IProcessAreaHandle fOwner;

    private IIterationHandle fIteration;

    public OpenPlanAction(final IWorkbenchSite site, final PlanViewModel viewModel) {
        super(site, viewModel, GenericElement.class, ONE);
        setText(Messages.OpenPlanAction_LABEL);
    }

    @Override
	protected boolean checkElement(final IViewEntry<GenericElement> selectedEntry) {
        // The entry's model must be an IterationPlanViewModel or this cast throws; the owner is
        // the team member area of that plan's input.
        fOwner = ((IterationPlanViewModel)(selectedEntry.getModel())).getInput().getTeamMemberArea();
        fIteration =(selectedEntry).getElement().getValue() instanceof IIterationHandle ? ( (IIterationHandle) selectedEntry.getElement()
                .getValue()) : null;
        // Only a resolved IIteration has a label to show; a bare handle leaves the text as it is.
        if (fIteration instanceof IIteration) {
            setText(NLS.bind(Messages.OpenPlanAction_LABEL_DETAILED, ((IIteration) fIteration).getLabel()));            
        }
        return fOwner != null && fIteration != null;
    }

    @Override
    public void run(final Collection<IViewEntry<GenericElement>> selectedEntries) {
        if (!isEnabled()) {
            return;
        }
        if ((fOwner != null) && (fIteration != null)) {
            PlanningUIPlugin.openIterationPlanEditor(fOwner, fIteration, getSite().getPage());
        }
    }

}
