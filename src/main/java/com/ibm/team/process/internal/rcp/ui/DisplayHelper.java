package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DisplayHelper {

    /**
     * Runs the runnable at once on a UI thread and queues it otherwise. A null or disposed control
     * means the runnable never runs.
     */
    public static void updateControl(final Control control, final Runnable runnable) {
        if (Display.getCurrent() != null) {
            if ((control != null) && !control.isDisposed()) {
                runnable.run();
            }
        } else {
            asyncExec(control, runnable);
        }
    }

    /**
     * Executes the given <code>Runnable</code> via <code>Display#asyncExec(Runnable)</code>
     * if the <code>Control</code> is not yet disposed.
     * 
     * @param control
     *            A Control to check if it is not disposed
     * @param runnable
     *            A Runnable to be invoked on the display thread
     */
    public static void asyncExec(final Control control, final Runnable runnable) {
        if ((control != null) && !control.isDisposed()) {
            try {
                // Disposal is checked again when the runnable runs, because the control can be
                // disposed while it waits in the queue.
                control.getDisplay().asyncExec(new Runnable() {

                    public void run() {
                        // Check if the control hasn't been disposed
                        if (!control.isDisposed()) {
                            runnable.run();
                        }
                    }
                });
            } catch (SWTException e) {
                // If disposed exception occurs between the check and the call that's ok
                if (e.code != SWT.ERROR_WIDGET_DISPOSED) {
                    throw e;
                }
            }
        }
    }

}
