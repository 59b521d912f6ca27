package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.ISimpleFileListener;
import com.ibm.team.process.client.ISimpleFileManager;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.common.service.ISimpleFileService;
import com.ibm.team.process.internal.common.simplefile.query.BaseSimpleFileQueryModel;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * client side access to simple file service
 */
public class SimpleFileManager implements ISimpleFileManager {

    private final IClientLibraryContext fContext;
    /**
     * Guarded by synchronizing on the list itself. Listeners are notified in registration order.
     */
    private List fListeners = new ArrayList();

	public SimpleFileManager(IClientLibraryContext context) {
		fContext = context;
	}

	public ISimpleFile create(final String path, final IContent content, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Listeners are notified only after the service call returns. If it throws, no
		// notification is sent.
		final ISimpleFile file = (ISimpleFile) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().create(path, content);
			}
		}, getProgressMonitor(monitor));
		
		//Notify the listeners that the file has been added		
		runSimpleFileNotifier(new ISimpleFileNotifier() {
			public void notifyListener(ISimpleFileListener listener) {
				// Listeners receive the object returned by the service, not the shared instance
				// that is returned to the caller.
				listener.handleFileAdded(file);
			}
		});
		
		// Merges the result into the item manager so callers get its shared instance. Null passes
		// through.
		return (ISimpleFile) shareSingle(file);
	}

	public void delete(final ISimpleFile file, IProgressMonitor monitor) throws TeamRepositoryException {
		fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				// Listeners are then notified with the caller's own instance.
				getService().delete(file);
				return null;
			}
		}, getProgressMonitor(monitor));
		
		//Notify the listeners that a file has been deleted
		runSimpleFileNotifier(new ISimpleFileNotifier() {
			public void notifyListener(ISimpleFileListener listener) {
				listener.handleFileDeleted(file);
			}
		});		
	}

	public ISimpleFile get(final String path, IProgressMonitor monitor) throws TeamRepositoryException {		
		final ISimpleFile file = (ISimpleFile) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().get(path);
			}
		}, getProgressMonitor(monitor));
		// Null when no file exists at the path, because shareSingle passes null through.
		return (ISimpleFile) shareSingle(file);
	}

	public ISimpleFile save(final ISimpleFile record, IProgressMonitor monitor) throws TeamRepositoryException {
		final ISimpleFile file = (ISimpleFile) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService().save(record);
			}
		}, getProgressMonitor(monitor));
		
		//Notify the listeners that a file has been changed
		runSimpleFileNotifier(new ISimpleFileNotifier() {
			public void notifyListener(ISimpleFileListener listener) {
				listener.handleFileChanged(file);
			}
		});				

        return (ISimpleFile) shareSingle(file);
	}

	public ISimpleFile[] findAllFiles(IProgressMonitor monitor) throws TeamRepositoryException {
        /* execute query in chunks of 10 */
        monitor = getProgressMonitor(monitor);
        // 100 units go to the first page and 800 to the following pages.
        monitor.beginTask("", 1000); //$NON-NLS-1$
        
        try {
            final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseSimpleFileQueryModel.SimpleFileQueryModel.ROOT);
            final IQueryService queryService = (IQueryService)fContext.getServiceInterface(IQueryService.class);
            IItemQueryPage page = (IItemQueryPage)fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    // Both the first query and each later fetchPage request pages of 10 items.
                    return queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 10);
                }
            }, new SubProgressMonitor(monitor, 100));
            
            /* collect the item handles of all pages */
            List itemHandles = page.getItemHandles();
            SubProgressMonitor pageMonitor = new SubProgressMonitor(monitor, 800);
            // One 1000-unit slice per remaining page. For example, 35 results give ceil((35 - 10)
            // / 10.0) = 3 pages and 3000 units. With 10 or fewer results the total is 0.
            pageMonitor.beginTask("", (int)Math.ceil((page.getResultSize() - 10) / 10.0) * 1000); //$NON-NLS-1$
            while( page.hasNext() ) {
                // Copied into finals because the anonymous runnable needs final locals while page
                // is reassigned.
                final UUID token = page.getToken();
                final int nextStartPosition = page.getNextStartPosition();
                page = (IItemQueryPage)fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
                    public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                        return queryService.fetchPage(token, nextStartPosition, 10);
                    }
                }, new SubProgressMonitor(pageMonitor, 1000));
                // Handles from every page are added to the list obtained from the first page.
                itemHandles.addAll(page.getItemHandles());
            }
            
            /* fetch the actual Simple File objects from the backend */
            List list = getItemManager().fetchCompleteItems(itemHandles, 1, monitor);
            ListIterator iter = list.listIterator();
            while( iter.hasNext() ) {
                if( iter.next() == null ) {
                    /* entry may be null if the artifact was deleted after the query call
                     * but before the call to fetchCompleteItems */
                    iter.remove();
                }
            }
            // Nulls have been removed by now, so the array holds only existing files and may be
            // empty.
            return (ISimpleFile[])list.toArray(new ISimpleFile[list.size()]);
        } finally {
            // In finally, so the monitor is completed even when a query or fetch throws.
            monitor.done();
        }
	}
	
    /**
     * Shares a single item.  Used to share the result of create, get and save.
     * 
     * @param item The item to share.  Null
     *            items are permitted and will not be shared.
     * @return The shared item or null.
     * @throws TeamRepositoryException
     */
    protected IItem shareSingle(IItem item) throws TeamRepositoryException
    {
        if( item != null)
        {
            List items = getItemManager().applyItemUpdates(Collections.singletonList(item));
            // The list has exactly one element, so the first element is the shared counterpart of
            // the item.
            return (IItem) items.get(0);
        }
        return null;
    }    

    /**
     * @return the service interface
     */
    private ISimpleFileService getService()
    {
        return (ISimpleFileService) fContext.getServiceInterface(ISimpleFileService.class);
    }

    /**
     * @return the item manager
     */
    private IItemManager getItemManager()
    {
        return fContext.teamRepository().itemManager();
    }

    /**
     * @param monitor A progress monitor or <code>null</code> if progress is not
     *                to be monitored.
     *  
     * @return The progress monitor scrubbed, i.e. null --> NullProgressMonitor. 
     */
    private IProgressMonitor getProgressMonitor(IProgressMonitor monitor)
    {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        return monitor;
    }

	public void addSimpleFileListener( ISimpleFileListener listener )
	{
		synchronized ( fListeners )
		{
			// Duplicates, compared by equals, are ignored, so each listener is notified once per
			// event.
			if( ! fListeners.contains(listener) )
				fListeners.add(listener);			
		}
	}


	public void removeSimpleFileListener( ISimpleFileListener listener )
	{
		synchronized ( fListeners )
		{
			fListeners.remove(listener);
		}
	}
	
	private ISimpleFileListener[] getListeners()
	{
		synchronized (fListeners)
		{
			// The copy is made under the lock and then iterated without it. Listeners can
			// therefore add or remove listeners during notification without affecting the loop in
			// progress.
			return (ISimpleFileListener[]) fListeners.toArray( new ISimpleFileListener[fListeners.size()] );
		}
	}

	/*
	 * Internal implementation of a runnable handler to runSimpleFileNotifier. 
	 */
	private interface ISimpleFileNotifier
	{
		void notifyListener(ISimpleFileListener listener);
	}

	// Simple File listeners must be run safely
	public void runSimpleFileNotifier(final ISimpleFileNotifier notifier)
	{
		// Each listener runs in its own SafeRunner, so one listener that throws does not stop the
		// others.
		ISimpleFileListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			final ISimpleFileListener listener = listeners[i];
			ISafeRunnable runnable = new ISafeRunnable()
			{

				// SafeRunner has logged the exception, and notification continues with the next
				// listener.
				public void handleException(Throwable exception)
				{
					// Ignore the exception, as it was logged in the safe runner
				}

				public void run() throws Exception
				{
					notifier.notifyListener(listener);
				}
			};
			SafeRunner.run(runnable);
		}
	}
}
