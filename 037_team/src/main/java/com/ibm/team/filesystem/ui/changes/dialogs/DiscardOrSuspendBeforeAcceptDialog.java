package com.ibm.team.filesystem.ui.changes.dialogs;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog used to ask the user, in certain cases, whether they want to discard or suspend outgoing activities
 * prior to accepting.
 * 
 *
 */
public class DiscardOrSuspendBeforeAcceptDialog extends MessageDialog {
	Button discardButton;
	Button suspendButton;
	Button acceptOnlyButton;
	boolean discard;
	boolean suspend;
	boolean acceptOnly;
	Collection<IComponentSyncContext> contexts;
	Collection<IOutgoingRemoteActivity> activities;

	/**
	 * Create a new {@link DiscardOrSuspendBeforeAcceptDialog}
	 * @param parent the parent shell
	 * @param contexts the contexts being operated on
	 */
	public DiscardOrSuspendBeforeAcceptDialog(Shell parent, Collection<IComponentSyncContext> contexts) {
		// Button index 0 (OK) is the default.
		super(parent, Messages.DiscardOrSuspendBeforeAcceptDialog_0, null,
				Messages.DiscardOrSuspendBeforeAcceptDialog_1,
				MessageDialog.QUESTION,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		this.contexts = contexts;
		// Computed once here; activities completed after construction are not included.
		activities = findCompletedOutgoingActivities(contexts);
	}

	/**
	 * The three radio buttons share one parent, so they are mutually exclusive. Discard is
	 * preselected, so exactly one choice is recorded on any button press.
	 */
	protected Control createCustomArea(Composite parent) {
		Composite choices = new Composite(parent, SWT.NO_TRIM);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		choices.setLayout(gridLayout);
		discardButton = new Button(choices, SWT.RADIO);
		discardButton.setText(Messages.DiscardOrSuspendBeforeAcceptDialog_2);
		discardButton.setSelection(true);
		suspendButton = new Button(choices, SWT.RADIO);
		suspendButton.setText(Messages.DiscardOrSuspendBeforeAcceptDialog_3);
		acceptOnlyButton = new Button(choices, SWT.RADIO);
		acceptOnlyButton.setText(Messages.DiscardOrSuspendBeforeAcceptDialog_4);
		return choices;
	}

	/**
	 * The choices are captured before super closes the dialog and disposes the buttons, because
	 * the getters are read afterwards. They are also captured on Cancel, so callers must check the
	 * return code.
	 */
	protected void buttonPressed(int buttonId) {
		discard = discardButton.getSelection();
		suspend = suspendButton.getSelection();
		acceptOnly = acceptOnlyButton.getSelection();
		super.buttonPressed(buttonId);
	}
	
	/**
	 * @return whether the user chose to discard the completed outgoing activities
	 */
	public boolean getDiscard() {
		return discard;
	}

	/**
	 * @return whether the user chose to suspend the completed outgoing activities
	 */
	public boolean getSuspend() {
		return suspend;
	}
	
	/**
	 * @return whether the user chose to only accept
	 */
	public boolean getAcceptOnly() {
		return acceptOnly;
	}
	
	/**
	 * @return the activities that are in a completed state in the contexts specified at construction time
	 */
	public Collection<IOutgoingRemoteActivity> getActivities() {
		return activities;
	}

	/**
	 * Find the completed activities in the contexts
	 * @param contexts
	 * @return the activities that are in a completed state in the contexts specified
	 */
	static Collection<IOutgoingRemoteActivity> findCompletedOutgoingActivities(Collection<IComponentSyncContext> contexts) {
		List<IOutgoingRemoteActivity> result = new ArrayList<IOutgoingRemoteActivity>();
		for (IComponentSyncContext context : contexts) {
			for (IOutgoingRemoteActivity activity : context.getOutgoingActivitySource().getActivities()) {
				if (!context.isActive(activity)) {
					result.add(activity);
				}
			}
		}
		return result;
	}
}
