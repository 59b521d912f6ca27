/*
 * Runs execute() on an SWT display's thread and captures its value in a Result paired with a
 * status. The instance is built from either a Display or a Control. With a Control, the display is
 * taken from the control at exec time, and a control already disposed when run() starts yields a
 * null value with CANCEL status without calling execute. syncExec returns the fresh result;
 * asyncExec returns at once, and result() can be read later.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public abstract class DisplayCallable<T> implements Runnable {
    
    private Display fDisplay;
    private Control fControl;
    /**
     * Volatile so a value written on the display thread is visible to the calling thread.
     */
    private volatile Result<T> fResult;

    public DisplayCallable(Display display) {
        Assert.isNotNull(display);
        
        fDisplay = display;
    }
    
    public DisplayCallable(Control control) {
        Assert.isNotNull(control);
        
        fControl = control;
    }
    
    public Result<T> result() {
        return fResult;
    }

    public Result<T> syncExec() {
        return exec(true);
    }
    
    public void asyncExec() {
        exec(false);
    }
    
    protected Result<T> exec(boolean sync) {
        Display display = fDisplay;
        
        if (fControl != null) {
            display = fControl.getDisplay();
        }
        
        if (sync) {
            display.syncExec(this);
        } else {
            display.asyncExec(this);
        }
        
        // After asyncExec this is whatever fResult held before, which may be null or a previous
        // run's result.
        return fResult;
    }
    
    @Override
    final public void run() {
        if (fControl != null && fControl.isDisposed()) {
            fResult = new Result<T>(null, Status.CANCEL_STATUS);
            return;
        }
        
        fResult = new Result<T>(execute(), Status.OK_STATUS);
    }
    
    protected abstract T execute();

}
