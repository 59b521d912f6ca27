/*
 * Shows a list dialog of iteration plan records, each labelled by
 * IterationPlanRecordLabelProvider, and returns the ones the user picks. The static getPlans opens
 * the dialog and hands back a selection only when it closes with OK. The instance getPlans turns
 * the raw selection result into a typed list. createDialogArea adds this dialog's help context.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.ide.ui.util.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class PlanSelectionDialog extends ListSelectionDialog {


	/**
	 * Blocks until the dialog closes; OK yields a new list of the chosen plans, while any other
	 * outcome yields an empty list that cannot be modified.
	 */
	public static List<IIterationPlanRecord> getPlans(Shell parent, List<IIterationPlanRecord> plans) {
		PlanSelectionDialog dialog = new PlanSelectionDialog(parent, plans);
		int open = dialog.open();
		return open == Window.OK ? dialog.getPlans() : Collections.<IIterationPlanRecord> emptyList();
	}

	public PlanSelectionDialog(Shell parentShell, List<IIterationPlanRecord> plans) {
		// The given list is the input itself, so ArrayContentProvider makes one row per record;
		// the null message is replaced by setMessage below.
		super(parentShell, plans, new ArrayContentProvider(), new IterationPlanRecordLabelProvider(), null);
		setTitle(Messages.PlanSelectionDialog_TITLE);
		setMessage(Messages.PlanSelectionDialog_MSG);
		setHelpAvailable(true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control result = super.createDialogArea(parent);
		// Passes this dialog's help context id to UI.hookHelpListener on the dialog area, to go
		// with setHelpAvailable(true) in the constructor.
		UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_select_plan"); //$NON-NLS-1$
		return result;
	}

	public List<IIterationPlanRecord> getPlans() {
		Object[] result = getResult();
		// Sized to the full result; any element that is not a plan record is skipped rather than
		// cast.
		List<IIterationPlanRecord> plans = new ArrayList<IIterationPlanRecord>(result.length);
		for (Object plan: result) {
			if (plan instanceof IIterationPlanRecord) {
				plans.add((IIterationPlanRecord) plan);
			}
		}
		return plans;
	}
}
