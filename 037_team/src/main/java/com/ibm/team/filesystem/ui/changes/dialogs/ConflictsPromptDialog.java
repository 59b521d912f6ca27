/*
 * Shows an information prompt with a toggle, two custom buttons and a help link, whose text
 * depends on how many conflict items there are and how many distinct component contexts they
 * belong to. buttonPressed records which of button ids 256 and 257 was pressed; only in those two
 * cases does it store the inverse of the toggle under the dialog's preference key.
 */
package com.ibm.team.filesystem.ui.changes.dialogs;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.util.Collection;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConflictsPromptDialog extends MessageDialogWithToggle {

	public ConflictsPromptDialog(Shell parent, Collection<IConflictItem> items) {
		// getMessage is static because it runs inside the super call, before this instance's
		// fields are set; button 0 is the default and the toggle starts unchecked.
		super(parent, Messages.ConflictsPromptDialog_0, null, getMessage(items), MessageDialog.INFORMATION, new String[] { Messages.ConflictsPromptDialog_8, Messages.ConflictsPromptDialog_9 }, 0, Messages.ConflictsPromptDialog_2, false);
		setPrefStore(UiPlugin.getDefault().getPreferenceStore());
		setPrefKey("com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict"); //$NON-NLS-1$
		this.items = items;
	}

	protected Control createMessageArea(Composite parent) {
		super.createMessageArea(parent);
		// The link is added below the message and spans two columns of the parent's grid;
		// selecting it opens a fixed help context.
		Link link = new Link(parent, SWT.NONE);
		link.setText(Messages.ConflictsPromptDialog_5);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.ibm.team.filesystem.ide.ui.action_howtoresolveconflicts"); //$NON-NLS-1$
			}
		});
		GridData data = new GridData(SWT.NONE);
		data.horizontalSpan = 2;
		link.setLayoutData(data);
		link.setFont(parent.getFont());
		return parent;
	}

	private static String getMessage(Collection<IConflictItem> items) {
		Set<IComponentSyncContext>components = ComponentSyncUtil.getContexts(items);
		int nComponents = components.size();
		String componentName = null;
		// A component name is only looked up when exactly one context is involved; otherwise it
		// stays null and is not bound.
		if (nComponents == 1) {
			componentName = components.iterator().next().getComponent().getName();
		}
		// Example: 3 items in 1 component pick the plural single-component text bound with 3 and
		// that name; 1 item spanning 2 contexts picks the multi-component text bound with 2.
		if (items.size() == 1 && nComponents == 1) {
			return NLS.bind(Messages.ConflictsPromptDialog_7, componentName);
		} else if (items.size() > 1 && nComponents == 1) {
			return NLS.bind(Messages.ConflictsPromptDialog_1, items.size(), componentName);
		} else if (items.size() == 1 && nComponents > 1) {
			return NLS.bind(Messages.ConflictsPromptDialog_12, nComponents);
		} else if (items.size() > 1 && nComponents > 1) {
			return NLS.bind(Messages.ConflictsPromptDialog_13, items.size(), nComponents);
		} else {
			// Reached when there are no items or no contexts, so the dialog shows an empty
			// message.
			return ""; //$NON-NLS-1$
		}
	}

	protected void buttonPressed(int buttonId) {
		// Both flags are recomputed on every press, so any other button leaves both false.
		autoResolve = buttonId == 256;
		resolveLater = buttonId == 257;
		super.buttonPressed(buttonId);

		if (this.autoResolve || this.resolveLater) {
			//only set pref if auto resolve or resolve later set
			getPrefStore().setValue(getPrefKey(), !(getToggleState()));
		}
	}

	public boolean getAutoResolve() {
		return autoResolve;
	}

	public boolean getResolveLater() {
		return resolveLater;
	}

	boolean autoResolve;
	boolean resolveLater;
	Collection<IConflictItem> items;
}
