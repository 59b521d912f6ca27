/*
 * Makes a wizard progress monitor part callable from any thread. Each overridden progress method
 * returns at once if the widget is disposed. On the display's UI thread it calls the inherited
 * method directly; on any other thread it runs that method through Display.syncExec, so the caller
 * blocks until the UI thread has applied it. isCanceled answers true once the part is disposed,
 * and otherwise passes the inherited answer back from the UI thread.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class BackgroundProgressMonitorPart extends ProgressMonitorPart {

    public BackgroundProgressMonitorPart(Composite parent, Layout layout) {
        super(parent, layout);
    }

    public void beginTask(final String name, final int totalWork) {
        // Progress calls that arrive after the part is closed are dropped, because SWT throws when
        // getDisplay is called on a disposed widget.
        if (isDisposed())
            return;
        if (isUIThread())
            super.beginTask(name, totalWork);
        else {
            // syncExec rather than asyncExec, so the worker continues only after the update is
            // shown and successive updates apply in call order.
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    BackgroundProgressMonitorPart.super.beginTask(name, totalWork);
                }
            });
        }
    }

    public void internalWorked(final double work) {
        if (isDisposed())
            return;
        if (isUIThread())
            super.internalWorked(work);
        else {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    BackgroundProgressMonitorPart.super.internalWorked(work);
                }
            });
        }
    }

    public boolean isCanceled() {
        // A disposed part reports cancellation, so a background job polling it stops once the
        // dialog is gone.
        if (isDisposed())
            return true;
        if (isUIThread())
            return super.isCanceled();
        // A one-element array holds the result because the anonymous Runnable cannot assign a
        // local variable; syncExec returns only after run has filled it, so result[0] is set when
        // it is read.
        final Boolean[] result = new Boolean[1];
        getDisplay().syncExec(new Runnable() {
            public void run() {
                result[0] = BackgroundProgressMonitorPart.super.isCanceled();
            }
        });
        return result[0].booleanValue();
    }

    public void setCanceled(final boolean canceled) {
        if (isDisposed())
            return;
        if (isUIThread())
            super.setCanceled(canceled);
        else {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    BackgroundProgressMonitorPart.super.setCanceled(canceled);
                }
            });
        }
    }

    public void setTaskName(final String name) {
        if (isDisposed())
            return;
        if (isUIThread())
            super.setTaskName(name);
        else {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    BackgroundProgressMonitorPart.super.setTaskName(name);
                }
            });
        }
    }

    public void subTask(final String name) {
        if (isDisposed())
            return;
        if (isUIThread())
            super.subTask(name);
        else {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    BackgroundProgressMonitorPart.super.subTask(name);
                }
            });
        }
    }

    public void done() {
        if (isDisposed())
            return;
        if (isUIThread())
            super.done();
        else {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    BackgroundProgressMonitorPart.super.done();
                }
            });
        }
    }

    protected void updateLabel() {
        if (isDisposed())
            return;
        if (isUIThread())
            super.updateLabel();
        else {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    BackgroundProgressMonitorPart.super.updateLabel();
                }
            });
        }
    }

    private boolean isUIThread() {
        // Decides on each call whether the work must be handed to the UI thread, so calls already
        // on that thread skip the Runnable wrapper.
        return getDisplay().getThread().equals(Thread.currentThread());
    }
}
