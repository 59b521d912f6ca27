/*
 * Finds the key stroke currently bound to the workbench content-assist command, so content
 * proposals can be triggered by the same keys.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class KeyStrokeUtil {

    public static KeyStroke getContentProposalKeyStroke() {
        IBindingService bindingService = (IBindingService)PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        TriggerSequence[] activeBindings = bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
        KeyStroke keyStroke = null;
        // The labelled loop stops at the first KeyStroke found across all active bindings,
        // skipping null sequences, null triggers and triggers of any other kind.
        search:
            for (TriggerSequence triggerSequence : activeBindings) {
                if (triggerSequence == null)
                    continue;
                Trigger[] triggers = triggerSequence.getTriggers();
                for (Trigger trigger : triggers) {
                    if (trigger == null)
                        continue;
                    if (trigger instanceof KeyStroke) {
                        keyStroke = ((KeyStroke)trigger);
                        break search;
                    }
                }
            }
        if (keyStroke == null) {
            // With no key binding found, falls back to MOD1 plus character 32, the space bar,
            // which is Ctrl+Space on most platforms and Command+Space on Mac.
            keyStroke = KeyStroke.getInstance(SWT.MOD1, 32);
        }

        return keyStroke;
    }

}
