package com.ibm.team.filesystem.ui.changes.views;

import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Utility routines used to get info about SWT keystrokes.
 */
public class KeyStrokeUtil {

	/**
	 * Find a key strokes that matches the content assist command.  If we
	 * can't find this, return default Ctrl+SPACE
	 * @return KeyStroke
	 */
	public static KeyStroke getContentProposalKeyStroke() {
		// get the normal content assist keystroke and translate into KeyStroke
		IBindingService bindingService = 
			(IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		TriggerSequence[] bindings = bindingService.getActiveBindingsFor(
			"org.eclipse.ui.edit.text.contentAssist.proposals");
		KeyStroke keyStroke = null;
		// The labelled break leaves both loops at the first KeyStroke trigger, so the earliest
		// binding with a key trigger wins and mouse or other trigger kinds are passed over.
		binding_loop:
		for (TriggerSequence seq : bindings) {
			if (seq != null) {
				for (Trigger t : seq.getTriggers()) {
					if (t != null && t instanceof KeyStroke) {
						keyStroke = (KeyStroke) t;
						break binding_loop;
					}
				}
			}
		}
		// No active binding with a key trigger, including an empty binding array, falls back here.
		if (keyStroke == null) {
			// Ctrl+SPACE
			keyStroke = KeyStroke.getInstance(SWT.CTRL, SWT.SPACE);
		}
		return keyStroke;
	}

}
