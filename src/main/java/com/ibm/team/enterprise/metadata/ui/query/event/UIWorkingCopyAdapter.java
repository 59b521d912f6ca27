/*
 * Works as a single working-copy listener that fans each event out to the listeners registered
 * with it. The dispatch loop runs through MetadataUIPlugin.runInUI. A failed run is logged rather
 * than thrown, so whoever fires the event never sees a listener's failure.
 */
package com.ibm.team.enterprise.metadata.ui.query.event;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class UIWorkingCopyAdapter implements IWorkingCopyListener {
    
    /**
     * ListenerList ignores a second add of the same listener, so each one is called at most once
     * per event.
     */
    private final ListenerList listenerList = new ListenerList();
    
    public void addListener(IWorkingCopyListener listener) {
        listenerList.add(listener);
    }
    
    public void removeListener(IWorkingCopyListener listener) {
        listenerList.remove(listener);
    }

    public void workingCopyChanged(final WorkingCopyChangeEvent event) {
        IStatus status = MetadataUIPlugin.runInUI("", new IRunnableWithProgress() { //$NON-NLS-1$
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // getListeners returns an array copy, so adding or removing listeners during
                // dispatch does not change the loop already running.
                for (Object listenerObject : listenerList.getListeners()) {
                    IWorkingCopyListener listener = (IWorkingCopyListener) listenerObject;
                    listener.workingCopyChanged(event);
                }
            }
        }, null);
        // A non-OK status from runInUI is only logged, because this method cannot report failure
        // to its caller.
        if (!status.isOK()) {
            MetadataUIPlugin.getDefault().log(status);
        }
    }
}
