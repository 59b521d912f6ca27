/*
 * Runs a list of save runnables one after another, last element first, each reporting back through
 * runnableSaved. The monitor's task size is the list length, and each runnable gets a one-unit
 * child monitor. A save with any other status pops the runnable and starts the next one. The run
 * ends after the last runnable, on CANCEL, or on the first WARNING, ERROR or FATAL_ERROR.
 * getRemainingSaveRunnables then returns what is left in the same array.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.web.ui.internal.progress.AbstractProgressMonitor;
import com.ibm.team.apt.web.ui.internal.progress.ChildProgressMonitor;

public class SaveOperation extends DojoObject {
    
    private final ISaveRunnable[] fRunnables;
    private final ISaveResult fResultCallback;
    private final IProgressMonitor fMonitor;
    
    public SaveOperation(ISaveRunnable[] runnables, ISaveResult resultCallback, IProgressMonitor monitor) {
        this.fRunnables = runnables;
        this.fResultCallback = resultCallback;
        this.fMonitor = monitor;
        this.fMonitor.beginTask("Saving", this.fRunnables.length);
    }
    
    public void perform() {
        if (fRunnables.length > 0) {
            saveNext();
        } else {
            // An empty list completes at once with NONE, after the monitor is done.
            saveDone(new Status(Severity.NONE, null, null));
        }
    }
    
    /**
     * Saves the last remaining runnable; runnableSaved is passed as a function bound to this operation.
     */
    private void saveNext() {
        ISaveRunnable runnable = fRunnables[fRunnables.length - 1];

        IProgressMonitor childMonitor = new ChildProgressMonitor((AbstractProgressMonitor)fMonitor, 1, 0);
        try {
            runnable.save(
                    childMonitor, 
                    (ISaveResult)Functions.getFunction(this, "runnableSaved")
            );
        } catch (Exception e) {
            // An exception thrown by save counts as an ERROR result, so the run stops with this
            // runnable still in the list.
            runnableSaved(new Status(Severity.ERROR, e.getMessage(), e));
        }
    }
    
    private void saveDone(Status status) {
        fMonitor.done();
        fResultCallback.saveCompleted(status);
    }
    
    protected void runnableSaved(Status status) {
        // These severities leave the current runnable in the array, so the caller keeps it as
        // unsaved.
        if (status.severity == Severity.WARNING || status.severity == Severity.ERROR || status.severity == Severity.FATAL_ERROR) {
            saveDone(status);
        } else {
            JSArrays.pop(fRunnables);
            // CANCEL pops the runnable like a success but ends the run, and its status is passed
            // on.
            if (fRunnables.length > 0 && status.severity != Severity.CANCEL) {
                this.saveNext();
            } else {
                saveDone(status);
            }  
        }
    }

    public ISaveRunnable[] getRemainingSaveRunnables() {
        return fRunnables;
    }
}
