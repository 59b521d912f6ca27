/*
 * Fetches repository items, either the properties listed in a profile or the complete item, and
 * blocks the caller until the fetch finishes. Both resolve paths wrap the fetch in a TeamRunnable
 * that stores the item in a one-element array, then pass it to doResolve. doResolve either runs
 * the runnable directly on the calling thread or runs it through the workbench progress service.
 * When the caller is not a UI thread, that progress-service call is made on the default display.
 * The result is cast to the caller's type without a check here.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class BlockingItemResolver {
    
    /**
     * Null when no workbench is available, in which case doResolve always runs fetches directly.
     */
    IProgressService fProgressService = null;
    
    public BlockingItemResolver() {
        super();
        
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
            fProgressService = workbench.getProgressService();
        }
    }
    
    public BlockingItemResolver(IProgressService progressService) {
        super();
        
        fProgressService = progressService;
    }
    
    public <T extends IItem> T resolvePartial(IItemHandle handle, ItemProfile profile) throws InvocationTargetException, InterruptedException {
        Collection properties = profile.getProperties();
        return resolvePartial(handle, properties);
    }

    @SuppressWarnings("unchecked")
    public <T extends IItem> T resolvePartial(final IItemHandle handle, final Collection properties) throws InvocationTargetException, InterruptedException {
        // A one-element array lets the anonymous runnable hand the fetched item back, because
        // captured locals must be final.
        final IItem[] resolvedItemReference = new IItem[1];
        doResolve(new TeamRunnable() {
            @Override
            public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
                // The repository is looked up from each handle, so one resolver can serve handles
                // from different repositories.
                ITeamRepository repository = PlanningClientPlugin.getTeamRepository(handle);
                IItemManager manager = repository.itemManager();
                resolvedItemReference[0] = manager.fetchPartialItem(handle, 0, properties, monitor);
            }
        });
        
        // Unchecked cast: since T erases to IItem, a wrong T surfaces as a ClassCastException at
        // the caller's assignment, not here.
        @SuppressWarnings("unchecked")
		T result = (T) resolvedItemReference[0];
		return result;
    }
    
    @SuppressWarnings("unchecked")
	public <T extends IItem> T resolveComplete(final IItemHandle handle) throws InvocationTargetException, InterruptedException {
        final IItem[] resolvedItemReference = new IItem[1];
        doResolve(new TeamRunnable() {
             @Override
            public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
                ITeamRepository repository = PlanningClientPlugin.getTeamRepository(handle);
                IItemManager manager = repository.itemManager();
                resolvedItemReference[0] = manager.fetchCompleteItem(handle, 0, monitor);
            }
        });

        @SuppressWarnings("unchecked")
		T result = (T) resolvedItemReference[0];
		return result;
    }
    
    private void doResolve(final IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {

        // jobless is true when the calling thread is not running an Eclipse job; modal is true on
        // a ModalContext thread.
        boolean jobless = Job.getJobManager().currentJob() == null;
        boolean modal = ModalContext.isModalContextThread(Thread.currentThread());
        
        // With no progress service, inside a job, or in a modal context, the runnable runs at once
        // with a NullProgressMonitor and no progress dialog is opened.
        if (fProgressService==null || !jobless || modal) {
            runnable.run(new NullProgressMonitor());
        } else {
            if (Display.getCurrent()!=null) {
                // IProgressService.run(fork, cancelable, ...) runs the fetch forked and cancelable
                // while the UI thread waits.
                fProgressService.run(true, true, runnable);
            } else {
                // Off the UI thread the progress service is driven through syncExec on the default
                // display. Checked exceptions cannot leave the Runnable, so they are captured here
                // and rethrown after syncExec returns.
                final Exception[] exceptionReference = new Exception[1];
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fProgressService.run(true, true, runnable);
                        } catch (Exception e) {
                            exceptionReference[0] = e;
                        }
                    }
                });
                if (exceptionReference[0] != null) {
                    // Only InvocationTargetException and InterruptedException are rethrown from
                    // the captured slot.
                    if (exceptionReference[0] instanceof InvocationTargetException) {
                        throw (InvocationTargetException) exceptionReference[0];
                    } else if (exceptionReference[0] instanceof InterruptedException) {
                        throw (InterruptedException) exceptionReference[0];
                    }
                }
            } 
        } 
    } 
}
