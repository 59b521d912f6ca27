package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineViewer;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.AbstractTextEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

/**
 * Starts inline text editing of a plan item in the plan outline, for the selection the base action
 * accepts.
 */
public class StartEditSessionAction extends PlanViewModelAction<PlanItem> {

	protected StartEditSessionAction(IWorkbenchSite site, PlanViewModel planViewModel) {
		super(site, planViewModel, PlanItem.class, ONE);
		setText(Messages.StartEditSessionAction_LABEL);
	}

	@Override
	protected boolean checkElement(IViewEntry<PlanItem> selectedEntry) {
		if (selectedEntry.getElement().isProgressPlanItem()) {
			return false;
		}
		
		AbstractTextEditor currentTextEditor = ((PlanViewModel) selectedEntry.getModel()).getViewer().getOutline().getCurrentTextEditor();
		if (currentTextEditor != null && selectedEntry.equals((IViewEntry) currentTextEditor.getEntry())) {
			return false;
		}
		
		return true;
	}

	public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
		PlanItemOutlineViewer viewer = (PlanItemOutlineViewer) getPlanViewModel().getViewer();
		// Uses the first selected entry. The editor text is fully selected only when the viewer
		// reports that the session actually started.
		if (viewer.startEditSession((IViewEntry) selectedEntries.iterator().next())) {
			viewer.setTextEditorFullSelection();
		}
	}

}
