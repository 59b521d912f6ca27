/*
 * Checks that repository login and cancelable service calls report to an IProgressMonitor and
 * honor its cancel flag. A recording monitor notes whether beginTask, worked and done were called
 * and holds a cancel flag. The login tests log out, log in again with that monitor, and then
 * validate the recorded calls. Cancellation comes either from the monitor itself after its first
 * worked call, or from a background thread that sets the flag while a paging fetch loop runs;
 * OperationCanceledException is expected in both cases.
 */
package com.ibm.team.repository.client.tests.progress;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class ProgressTest extends AbstractAutoLoginClientTest {

    /**
     * Constant false, so none of the trace prints in the monitors below run.
     */
    private static final boolean verbose = false;

    /**
     * Records which IProgressMonitor callbacks happened; beginTask, worked and done set flags, and
     * the other callbacks only trace.
     */
    public static class ProgressMonitor implements IProgressMonitor {

        private boolean began = false;
        private boolean worked = false;
        private boolean cancel = false;
        private boolean done = false;

        public void beginTask(String name, int totalWork) {
            if(verbose) {
                System.out.println("Start task:"+name+" amount:"+totalWork);
            }
            began = true;
        }

        public void done() {
            if(verbose) {
                System.out.println("Done");
            }
            done = true;
        }

        public void internalWorked(double work) {
            if(verbose) {
                System.out.println("[1] Work: "+work);
            }
        }

        public boolean isCanceled() {
            if(verbose) {
                System.out.println("Cancel: "+cancel);
            }
            return cancel;
        }

        public void setCanceled(boolean value) {
            if(verbose) {
                System.out.println("Set cancel:"+value);
            }
            cancel = value;
        }

        public void setTaskName(String name) {
            if(verbose){
                System.out.println("Set task: "+name);
            }
        }

        public void subTask(String name) {
            if(verbose){
                System.out.println("Subtask: "+name);
            }
        }

        public void worked(int work) {
            if(verbose){
                System.out.println("[0] Work: "+work);
            }
            worked = true;
        }

        /**
         * Passes only when beginTask, worked and done were each called at least once since
         * creation or the last reset.
         */
        public void validate() {
            assertTrue(began && worked && done);
        }

        /**
         * Leaves the cancel flag untouched, so a canceled monitor stays canceled after reset.
         */
        public void reset() {
            began = false;
            worked = false;
            done = false;
        }

    }

    public ProgressTest(String name) {
        super(name);
    }

    public void testLoginProgress() throws TeamRepositoryException {
        // Logging out first makes the login below run again and report to the new monitor.
        repo.logout();
        ProgressMonitor monitor = new ProgressMonitor();
        repo.login(monitor);
        monitor.validate();
    }

    public void testLoginCancel() throws TeamRepositoryException {
        repo.logout();
        ProgressMonitor monitor = new ProgressMonitor(){

            // This field hides the parent's cancel flag, so isCanceled here answers from it, and
            // setCanceled on the parent does not affect it.
            private boolean cancel = false;

            public void worked(int work) {
                super.worked(work);
                cancel = true;
            }

            public boolean isCanceled() {
                if(verbose) {
                    System.out.println("Cancel: "+cancel);
                }
                return cancel;
            }

        };
        try {
            repo.login(monitor);
            fail();
        } catch(OperationCanceledException e) {
            // expected
        }
        // Validation still requires done, so login must end the task even when it stops through
        // cancellation.
        monitor.validate();
        assertFalse(repo.loggedIn());
    }

    public void testCancelation() throws Exception {
        IClientLibraryContext.IServiceRunnable runnable = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                doLongOperation(monitor);
                return null;
            }
        };

        IProgressMonitor monitor = new ProgressMonitor();
        // Another thread sets the flag about 250 ms after this call, while the service call below
        // is running.
        cancelLater(monitor);
        try {
            ((IClientLibraryContext)repo).callCancelableService(runnable, monitor);
            fail("Should have caught an operation cancelled exception");
        } catch (OperationCanceledException e) {
        }
    }

    public void cancelLater(final IProgressMonitor monitor) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(250);
                }
                catch (InterruptedException e) {
                    // ignore
                }

                // Runs even if the sleep was interrupted, so the cancel always happens, though
                // possibly sooner.
                monitor.setCanceled(true);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Keeps fetching items until the monitor is canceled.
     */
    public void doLongOperation(IProgressMonitor monitor) throws TeamRepositoryException {
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
        // Queries every contributor item, asking for pages of 512 handles.
        IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);

        while(page != null){
            repo.itemManager().fetchCompleteItems(page.getItemHandles(), 1, monitor);
            // Without a next page the current page is kept and fetched again on the next pass.
            if(page.hasNext()){
                page = (IItemQueryPage)getQueryService().fetchPage(page.getToken(),
                                                                   page.getNextStartPosition(),
                                                                   page.getSize());
            }
        }
    }

    /**
     * Requires repo to implement IClientLibraryContext; otherwise this cast throws
     * ClassCastException.
     */
    protected IQueryService getQueryService() {
        return (IQueryService)((IClientLibraryContext)repo).getServiceInterface(IQueryService.class);
    }

}
