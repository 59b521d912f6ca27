/*
 * Runs execute() on an SWT display's thread and reports whether it ran. Built from a Display or a
 * Control; with a Control, a control disposed before run() starts skips execute and records false.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public abstract class DisplayRunnable implements Runnable {
    
    private Display fDisplay;
    private Control fControl;
    /**
     * Volatile so the flag written on the display thread is seen by the caller.
     */
    private volatile boolean fExecuted;

    public DisplayRunnable(Display display) {
        Assert.isNotNull(display);
        
        fDisplay = display;
    }
    
    public DisplayRunnable(Control control) {
        Assert.isNotNull(control);
        
        fControl = control;
    }

    public boolean syncExec() {
        return exec(true);
    }
    
    public boolean asyncExec() {
        return exec(false);
    }
    
    protected boolean exec(boolean sync) {
        Display display = fDisplay;
        
        if (fControl != null) {
            display = fControl.getDisplay();
        }
        
        if (sync) {
            display.syncExec(this);
        } else {
            display.asyncExec(this);
        }
        
        // With asyncExec this is the flag from any earlier run, false if none, not the outcome of
        // the run just queued.
        return fExecuted;
    }
    
    @Override
    final public void run() {
        if (fControl != null && fControl.isDisposed()) {
            fExecuted = false;
            return;
        }
        // Set before execute() is called, so the flag is true even if execute() throws.
        fExecuted = true;
        execute();
    }
    
    protected abstract void execute();

}
