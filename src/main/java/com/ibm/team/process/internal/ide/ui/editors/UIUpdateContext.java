/*
 * Queues each update runnable on the default SWT display's UI thread and returns without waiting
 * for it to run.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IUpdateContext;

import org.eclipse.swt.widgets.Display;

public class UIUpdateContext implements IUpdateContext {
    public void execute(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }
}
