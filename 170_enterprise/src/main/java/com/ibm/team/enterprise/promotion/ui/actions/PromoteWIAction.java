/*
 * Implements IAction by hand for promoting the selected work items. Its getters return fixed
 * values, and every setter and listener method does nothing. A run opens one work-item promotion
 * wizard dialog at a time, tracked in a static field shared by all instances. If that dialog is
 * still open, a further run only brings it to the front.
 */
package com.ibm.team.enterprise.promotion.ui.actions;

import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.wizards.WorkItemPromotionWizard;
import com.ibm.team.enterprise.internal.promotion.ui.wizards.WorkItemPromotionWizardDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to promote work items
 *
 */
public class PromoteWIAction implements IAction {
	private Shell shell;
	private IStructuredSelection selection;
	/**
	 * Shared across every instance, so menus built for different nodes still reuse a single open
	 * dialog.
	 */
	private static WorkItemPromotionWizardDialog currentDialog;

	public PromoteWIAction(Shell shell, IStructuredSelection selection) {
		this.shell = shell;
		this.selection = selection;
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
	}

	public int getAccelerator() {
		return 0;
	}

	public String getActionDefinitionId() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public ImageDescriptor getDisabledImageDescriptor() {
		return null;
	}

	public HelpListener getHelpListener() {
		return null;
	}

	public ImageDescriptor getHoverImageDescriptor() {
		return null;
	}

	/**
	 * The fixed id matches none of the ids that the query node relabels.
	 */
	public String getId() {
		return "promote.wi.action"; //$NON-NLS-1$
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public IMenuCreator getMenuCreator() {
		return null;
	}

	public int getStyle() {
		return 0;
	}

	/**
	 * Always returns the work-items label; setText is a no-op, so relabelling this action has no
	 * effect.
	 */
	public String getText() {
		return Messages.PromotionAction_WorkItems;
	}

	public String getToolTipText() {
		return null;
	}

	public boolean isChecked() {
		return false;
	}

	/**
	 * Always enabled, and setEnabled changes nothing.
	 */
	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		
	}

	/**
	 * A new dialog is built only when none is tracked or its shell is disposed; the finally block
	 * clears the field once open returns or throws.
	 */
	public void run() {
		if (currentDialog == null || currentDialog.getShell().isDisposed()) {
			WorkItemPromotionWizard wizard = new WorkItemPromotionWizard(selection);
			try {
				currentDialog = new WorkItemPromotionWizardDialog(shell, wizard);
				currentDialog.create();
				currentDialog.open();
			}
			finally {
				currentDialog = null;
			}
		}
		else {
			// An existing live dialog is brought to the front instead of opening a second one.
			currentDialog.getShell().forceActive();
		}
	}

	/**
	 * The event is ignored and the run proceeds as it would without one.
	 */
	public void runWithEvent(Event event) {
		run();
	}

	public void setAccelerator(int keycode) {
	
	}

	public void setActionDefinitionId(String id) {		
	}

	public void setChecked(boolean checked) {
		
	}

	public void setDescription(String text) {
	
	}

	public void setDisabledImageDescriptor(ImageDescriptor newImage) {
	
	}

	public void setEnabled(boolean enabled) {
	
	}

	public void setHelpListener(HelpListener listener) {
	
	}

	public void setHoverImageDescriptor(ImageDescriptor newImage) {
	
	}

	public void setId(String id) {
	}

	public void setImageDescriptor(ImageDescriptor newImage) {
	}

	public void setMenuCreator(IMenuCreator creator) {
	}

	public void setText(String text) {

	}

	public void setToolTipText(String text) {

	}

}
