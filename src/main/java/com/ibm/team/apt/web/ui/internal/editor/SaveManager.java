/*
 * Collects pending save runnables for a plan editor and runs them as one save under a progress
 * monitor. A non-empty list means unsaved changes, and listeners are told when that state may have
 * changed. save moves the current list into a SaveOperation and starts a new empty list. When the
 * operation reports back, performSaveCompleted puts unfinished runnables back, shows errors and
 * warnings, and calls the caller. The static isSaving flag is shared by all instances.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IManagedProgressService;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;

public class SaveManager extends DojoObject {
    
    public static interface IUnsavedChangesListener extends IJSFunction {
    
        void saveStateChanged(boolean hasUnsavedChanges);
        
    }
    public static boolean isSaving = false;
    
    private ISaveRunnable[] fSaveRunnables;
    private IUnsavedChangesListener[] fUnsavedChangesListeners;
    private final IMessageService fMessageService;
    
    private IMessageService.MessageHandle fLastErrorHandle;
    private SaveOperation fCurrentSaveOperation;
    /**
     * Set when the last save ended with ERROR. It is cleared by any other save result, by
     * removeAllSaveRunnables, and when the first-registered listener is removed.
     */
    private boolean fLastSaveWasCanceled;
    
    private IProgressService fProgressService;
    
    public SaveManager(IServiceProvider serviceProvider) {
        this.fMessageService = (IMessageService) serviceProvider.getService(IMessageService.class);
        // A managed progress service is preferred; the plain progress service is the fallback when
        // the provider has none.
        this.fProgressService = (IProgressService) serviceProvider.getService(IManagedProgressService.class);
        if(this.fProgressService == null) {
            this.fProgressService = (IProgressService) serviceProvider.getService(IProgressService.class);
        }
        this.fSaveRunnables = (ISaveRunnable[]) JSArrays.create();
        this.fUnsavedChangesListeners = (IUnsavedChangesListener[]) JSArrays.create();
        this.fCurrentSaveOperation = null;
        this.fLastErrorHandle = null;
        this.fLastSaveWasCanceled = false;
    }
    
    public boolean hasUnsavedChanges() {
        if (fSaveRunnables.length > 0){
            return true;
        }
        return false;
    }
    
    public void addSaveRunnable(ISaveRunnable runnable) {
        JSArrays.push(fSaveRunnables, runnable);
        // Listeners hear only the change from zero to one pending runnable; later adds are silent.
        // The same runnable can be pushed twice and then needs two removals.
        if(fSaveRunnables.length == 1) {
            fireUnsavedChangesListener();
        }
    }

    public void removeSaveRunnable(ISaveRunnable runnable) {
        int idx = JSArrays.indexOf(fSaveRunnables, runnable);
        if (idx != -1) {
            JSArrays.splice(fSaveRunnables, idx, 1);
        }
        // Fires whenever the list is empty afterwards, even if the runnable was not found.
        if(fSaveRunnables.length == 0) {
            fireUnsavedChangesListener();
        }
    }
    
    /**
     * Lets a runnable force a notification when its own state changes without being added or
     * removed.
     */
    public void runnableStateChanged() {
        fireUnsavedChangesListener();
    }

    public boolean hasSaveRunnable(ISaveRunnable runnable) {
        if (JSArrays.indexOf(fSaveRunnables, runnable) != -1){
            return true;
        } else {
            return false;
        }
    }
    
    public void save(final ISaveResult saveResultCallback) {
        assert this.fCurrentSaveOperation == null: "Can not save while save is performing";

        fMessageService.hideMessage(fLastErrorHandle, false);
        
        if (!hasUnsavedChanges()) {
            // With nothing to save, NONE is reported at once, without a progress run and without
            // setting isSaving.
            saveResultCallback.saveCompleted(new Status(Severity.NONE, null, null));
        } else {
            isSaving = true;
            this.fProgressService.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
                public Void run(IProgressMonitor monitor) throws RuntimeException {
                    final IProgressMonitor monitor2 = monitor;
                    ISaveResult callback = new ISaveResult() {
                        public void saveCompleted(Status status) {
                            SaveManager.this.performSaveCompleted(status, monitor2, saveResultCallback);
                        }
                    };
                    // The operation takes the current array and a fresh array replaces it, so
                    // runnables added during the save collect apart from those being saved.
                    fCurrentSaveOperation = new SaveOperation(fSaveRunnables, callback, monitor);
                    fSaveRunnables = (ISaveRunnable[]) JSArrays.create();
                    // perform runs in a later task via setTimeout 0, after runWithProgress has
                    // returned.
                    BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
                        public void run() {
                            fCurrentSaveOperation.perform();
                        }
                    }, 0);
                    return null;
                }
            });
        }
    }
    
    protected void performSaveCompleted(Status status, final IProgressMonitor monitor, final ISaveResult saveResultCallback) {
        // The pending list is overwritten with what the operation did not finish. For example,
        // with three runnables where the second one saved fails, two are left.
        fSaveRunnables = fCurrentSaveOperation.getRemainingSaveRunnables();
        if (status.severity == Severity.ERROR) {
            this.fLastSaveWasCanceled = true;
        } else {
            this.fLastSaveWasCanceled = false;
        }
        // Only ERROR and WARNING show a message, whose handle the next save hides. Other
        // severities, including CANCEL, notify the listeners instead.
        if (status.severity != Severity.ERROR && status.severity != Severity.WARNING) {
            fireUnsavedChangesListener();
        } else {
            fLastErrorHandle = fMessageService.showMessage(status);
        }
        // Cleared before the caller's callback so that callback can start another save without
        // tripping the assertion; isSaving is reset only after it returns.
        fCurrentSaveOperation = null;
        saveResultCallback.saveCompleted(status);
        isSaving = false;
    }
    
    public void addUnsavedChangesStateListener(IUnsavedChangesListener listener) {
        // A listener that is already registered is ignored; a new one is told the current state at
        // once.
        if(JSArrays.indexOf(fUnsavedChangesListeners, listener) == -1) {
            JSArrays.push(fUnsavedChangesListeners, listener);
            listener.saveStateChanged(hasUnsavedChanges());
        }
    }
    
    public void removeUnsavedChangesStateListener(IUnsavedChangesListener listener) {
        int idx = JSArrays.indexOf(fUnsavedChangesListeners, listener);
        // Removing the listener at index 0 also clears the canceled flag.
        if (idx == 0) {
            this.fLastSaveWasCanceled = false;
        }
        if(idx != -1) {
            JSArrays.splice(fUnsavedChangesListeners, idx, 1);
        }
    }

    public boolean hasCanceledSaveRunnable() {
        return this.fLastSaveWasCanceled;
    }

    private void fireUnsavedChangesListener() {
        boolean newState = hasUnsavedChanges();
        for (IUnsavedChangesListener listener : fUnsavedChangesListeners) {
            listener.saveStateChanged(newState);
        }
    }

    void removeAllSaveRunnables() {
        this.fLastSaveWasCanceled = false;
        this.fSaveRunnables = (ISaveRunnable[]) JSArrays.create();
        fireUnsavedChangesListener();
    }

    void dispose() {
        // Listeners are dropped first, so the notification from removeAllSaveRunnables reaches
        // none of them.
        this.fUnsavedChangesListeners = new IUnsavedChangesListener[0];
        removeAllSaveRunnables();
    }
}
