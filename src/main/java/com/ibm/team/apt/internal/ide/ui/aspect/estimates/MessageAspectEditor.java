/*
 * An aspect editor that shows one fixed message in a label filling its parent and registers a help
 * context on that parent. It holds no editable state, asks for no apply or revert buttons, and its
 * save returns true without writing anything to the memento.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.estimates;

import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MessageAspectEditor extends ProcessAspectEditor {

	private final String fMessage;

	/**
	 * Convenience factory for the advanced-settings message.
	 */
	public static MessageAspectEditor advancedSettings() {
		return new MessageAspectEditor(Messages.MessageAspectEditor_MSG_ADVANCED_ASPECT_CONFIG);
	}

	public MessageAspectEditor(String message) {
		super();
		fMessage = message;
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		Label message= toolkit.createLabel(parent, fMessage);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(message);
		UI.hookHelpListener(parent, "com.ibm.team.apt.ide.ui.aspect_message"); //$NON-NLS-1$
	}

	public void dispose() {
		// Don't do anything, don't have anything to dispose
	}

	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	/**
	 * Nothing is written to the memento; the method only returns true.
	 */
	protected boolean saveState(IMemento memento) {
		return true;
	}

}
