/*
 * Wizard base that moves a wizard forward through WizardUtil.advance. It can do so directly, via a
 * static or instance call, or when the user presses Ctrl+Enter inside a given control.
 */
package com.ibm.team.internal.filesystem.ui.wizards;

import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

public abstract class AdvanceableWizard extends Wizard {

    public static boolean advance(IWizard wizard) {
        return WizardUtil.advance(wizard);
    }
    
    public boolean advance() {
        return advance(this);
    }
    
    /**
     * Return traversals without Ctrl, and all other traversals, pass through untouched; the result
     * of advance is ignored.
     */
    public static void advanceOnCtrlEnter(Control control, final IWizard wizard) {
        control.addTraverseListener(new TraverseListener() {

            @Override
            public void keyTraversed(TraverseEvent e) {
                boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
                boolean traverse_return = e.detail == SWT.TRAVERSE_RETURN;
                if (ctrl && traverse_return) {
                    advance(wizard);
                }
            }
            
        });
    }
}
