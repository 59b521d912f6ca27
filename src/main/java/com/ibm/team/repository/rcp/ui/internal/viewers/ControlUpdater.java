package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Given a control, this class helps you to cause the control to be updated
 * whenever the given value changes or a paint event occurs
 */
public abstract class ControlUpdater extends Value {
    private Control theControl;
    private Display theDisplay;
    private Runnable invalidateRunnable = new Runnable () {
        public void run() {
            // Skips the update if the control is unset, disposed or hidden. A later paint event
            // recomputes the value.
            if (theControl != null && !theControl.isDisposed() && theControl.isVisible())
                getValue();
        }
    };
    /**
     * Each paint recomputes the value, which in turn calls updateControl().
     */
    PaintListener paintListener = (PaintEvent e) -> getValue();

    public ControlUpdater() {
        // Captures the creating thread's display. If that thread has none, it stays null and
        // handleDirty() does nothing.
        theDisplay = Display.getCurrent();
    }
    
    public void setControl (Control theControl) {
        if (this.theControl != null)
            this.theControl.removePaintListener(paintListener);
        this.theControl = theControl;
        // Clearing the control also clears the display. After that, handleDirty() never schedules
        // anything again, even if a control is set later.
        if (theControl != null) {
            makeDirty();
            theControl.addPaintListener(paintListener);
        }
        else theDisplay = null;
    }

    @Override
    protected final Object computeValue() {
        updateControl(theControl);
        return null;
    }
    
    /**
     * Override to update the state of the control
     */
    protected abstract void updateControl(Control ctl);
    
    @Override
    protected final void handleDirty() {
        if (theDisplay != null) {
            SWTUtil.runOnce(theDisplay, invalidateRunnable);
            // The superclass is notified only when a display is present.
            super.handleDirty();
        }
    }
}
