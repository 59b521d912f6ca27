/*
 * Sidebar action that runs one plan check through the check engine and reports whether that check
 * is running. A listener on the check updates an in-progress flag and fires the INPROGRESS
 * property change on the control's UI thread. dispose detaches the listener that the constructor
 * adds.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.planchecker.IPlanCheckListener;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckEngine;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.util.UI;

import java.util.Collections;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Control;

public class PlanCheckTriggerAction extends Action implements ISidebarAction {

	private final PlanCheckEngine fCheckEngine;
	private final PlanCheck fPlanCheck;
	private boolean fInProgress = false;
	private final Control fControl;
	private IPlanCheckListener fPlanCheckListener = new IPlanCheckListener() {
		public void stateChange(PlanCheck check, final PlanCheck.State newState) {
			// Only state changes of this action's own check are handled.
			if (fPlanCheck.equals(check)) {
				// The flag changes at once on the notifying thread, but the property event is
				// posted asynchronously, so isInProgress can change before listeners hear of it.
				fInProgress = newState == PlanCheck.State.Running;
				UI.asyncExec(fControl, new Runnable() {
					public void run() {
						// The old value is always the negation of the new one, so each event
						// reports a flip between running and not running.
						firePropertyChange(INPROGRESS, newState != PlanCheck.State.Running, newState == PlanCheck.State.Running);
					}
				});
			}
		}
	};
	
	public PlanCheckTriggerAction(PlanCheckEngine checkEngine, PlanCheck planCheck, Control control) {
		fCheckEngine = checkEngine;
		fPlanCheck = planCheck;
		fControl = control;
		IPlanCheckDescription checkDescription = planCheck.getCheckDescription();
		setText(checkDescription.getDisplayName());
		setToolTipText(checkDescription.getDescription());
		setImageDescriptor(ImagePool.VERIFY_RUN_ENABLED);
		setDisabledImageDescriptor(ImagePool.VERIFY_RUN_DISABLED);
		fPlanCheck.addListener(fPlanCheckListener);
	}

	public boolean isInProgress() {
		return fInProgress;
	}
	
	public void dispose() {
		fPlanCheck.removeListener(fPlanCheckListener);
	}

	@Override
	public void run() {
		// Runs a full check restricted to a set containing only this check.
		fCheckEngine.runFullCheck(Collections.singleton(fPlanCheck));
	}

}
