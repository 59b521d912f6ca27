package com.ibm.team.build.internal.client;

import com.ibm.team.build.client.ITeamBuildBaseClient;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.IBuildCategoryHandle;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base implementation of {@link ITeamBuildBaseClient}.
 */
public abstract class AbstractTeamBuildClient extends EventSource implements ITeamBuildBaseClient {

    private IClientLibraryContext fContext;

    public AbstractTeamBuildClient(IClientLibraryContext context) {
        fContext= context;
    }

    /**
     * Returns the <code>IClientLibraryContext</code> the the client should use to connect
     * to the server
     */
    protected IClientLibraryContext getContext() {
        return fContext;
    }

    protected ITeamRepository getRepository() {
        return fContext.teamRepository();
    }

    /**
     * Unchecked cast: the class token alone decides the result type, and this method does no check
     * of its own.
     */
    protected <T> T getService(Class<T> clazz) {
        return (T) getContext().getServiceInterface(clazz);
    }

    /**
     * Utility method to convert an array of strings into a collection of strings.
     * It also checks that the array is not null
     */
    protected Collection toCollection(String[] properties) {
        // A null array is treated as having no properties, so callers get an empty list instead of
        // a NullPointerException. The list returned is fixed size and backed by the array.
        if (properties == null) {
            properties= new String[0];
        }
        return Arrays.asList(properties);
    }

    /**
     * Utility method that adds the given item to the item manager so the client can later retrieve it
     * by using the original item handle. This may modify the passed <code>src</code> object.
     * <p>
     * The object returned is the one stored in the item manager. It may be different than the one passed
     * as <code>src</code> because the item manager may already have an equivalent object in its cache.
     * (IBuildResults are an example where two different object may end up in the itemManager)
     * <p>
     * The state of a buildResult model object should never be changed after it has been added to the
     * ItemManager.
     */
    protected IItem addToItemManager(IItem src) throws TeamRepositoryException {
        // Stays null when src is null, so a null input returns null without touching the item
        // manager.
        IItem item= null;
        if (src != null) {
            try {
                // The item manager update is bracketed by acquire and release. Release sits in
                // finally so it runs even when the update or the fetch throws.
                acquire();
                IItemManager itemManager= getRepository().itemManager();
                // A single-element list is passed, so index 0 is the result for src.
                item= (IItem)itemManager.applyItemUpdates(Collections.singletonList(src)).get(0);
                // A null result means the manager did not hand back a stored copy of src, so the
                // item is fetched instead.
                if (item == null) {
                    item= itemManager.fetchPartialItem(src, 1, toCollection(PropertyHelper.getSetProperties(src)), null);
                    // just fetch the properties that we had set previously
                }
            } finally {
                release();
            }
        }
        return item;
    }

    /**
     * Utility method that adds the given items to the item manager so the client can later retrieve them
     * by using the original item handles. This may modify the passed <code>src</code> object.
     * <p>
     * The objects returned are the ones stored in the item manager. They may be different than the passed
     * items because the item manager may already have an equivalent object in its cache.
     * (IBuildResults are an example where two different object may end up in the itemManager)
     * <p>
     * The state of a buildResult model object should never be changed after it has been added to the
     * ItemManager.
     */
    @SuppressWarnings("unchecked")
	protected List addToItemManager(IItem[] src, IProgressMonitor monitor) throws TeamRepositoryException {
        // src must not be null, since Arrays.asList on a null array throws NullPointerException
        // before any update is made.
        try {
            acquire();
            IItemManager itemManager= getRepository().itemManager();
            List items= itemManager.applyItemUpdatesOrRefresh(Arrays.asList(src), monitor);
            // Nulls are removed, so the result may be shorter than src and its positions need not
            // match those of src.
            return removeNullElements(items);
        } finally {
            release();
        }
    }
    
    /**
     * A collection whose only element is null. removeAll strips every null with it: [a, null, b,
     * null] becomes [a, b].
     */
    private static final Collection fCollectionOfNull = Collections.singletonList(null);
    
	/**
	 * This method only returns a copy of the list if and only if the input needs to be
	 * modified.
	 * 
	 * @param list
	 * 		Input list of items which may contain nulls
	 * @return
	 * 		Input list with all nulls removed
	 */
    protected List removeNullElements(List list) {
    	ValidationHelper.validateNotNull("list", list);
		// With no nulls the same list instance is returned, so callers must not assume they hold a
		// copy.
		if(!list.contains(null)) {
			return list;
		}
		// Nulls are pruned from a copy, so the caller's list is never modified even if it is fixed
		// size.
		ArrayList prunedList = new ArrayList(list);
		prunedList.removeAll(fCollectionOfNull);
		return prunedList;
	}
    
    /**
     * Utility method that removes the given item to the item manager  since we know it has been deleted.
     * This method should only be called if the item has been deleted in the repository
     */
    protected void deleteFromItemManager(IItemHandle handle) {
        try {
            acquire();
            getRepository().itemManager().applyItemDeletes(Collections.singletonList(handle));
        } finally {
            release();
        }
    }

    /**
     * Utility method that removes the given item to the item manager  since we know it has been deleted.
     * This method should only be called if the item has been deleted in the repository
     */
    protected void deleteFromItemManager(IItemHandle[] handle) {
        try {
            acquire();
            // A null array throws NullPointerException from Arrays.asList, before any delete is
            // applied.
            getRepository().itemManager().applyItemDeletes(Arrays.asList(handle));
        } finally {
            release();
        }
    }

    /**
     * Every server call in this class goes through here, so each runs in the context together with
     * the caller's monitor.
     */
    protected Object callCancelableService(IProgressMonitor monitor, IClientLibraryContext.IServiceRunnable runnable) throws TeamRepositoryException {
        return getContext().callCancelableService(runnable, monitor);
    }

    /**
     * Each save delegates to internalSave with its own operation name. The returned object is the
     * item manager's copy, which may not be the instance passed in.
     */
    public IBuildDefinition save(final IBuildDefinition buildDefinition, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IBuildDefinition) internalSave(buildDefinition, Messages.AbstractTeamBuildClient_SAVE_BUILD_DEFINITION_OPERATION_NAME, monitor);
    }

    public IJUnitTestSuiteContribution save(final IJUnitTestSuiteContribution junitTestSuiteContribution, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        return (IJUnitTestSuiteContribution) internalSave(junitTestSuiteContribution, Messages.AbstractTeamBuildClient_SAVE_JUNIT_TEST_SUITE_OPERATION_NAME, monitor);
    }

    public IJUnitTestClass save(final IJUnitTestClass testClass, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        return (IJUnitTestClass) internalSave(testClass, Messages.AbstractTeamBuildClient_SAVE_JUNIT_TEST_CLASS_OPERATION_NAME, monitor);
    }

    public ICompileContribution save(final ICompileContribution compileContribution, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        return (ICompileContribution) internalSave(compileContribution, Messages.AbstractTeamBuildClient_SAVE_COMPILE_CONTRIBUTION_OPERATION_NAME, monitor);
    }

    public ICompilePackage save(final ICompilePackage compilePackage, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        return (ICompilePackage) internalSave(compilePackage, Messages.AbstractTeamBuildClient_SAVE_COMPILE_PACKAGE_OPERATION_NAME, monitor);
    }

    public IBuildEngine save(final IBuildEngine buildEngine, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        return (IBuildEngine) internalSave(buildEngine, Messages.AbstractTeamBuildClient_SAVE_BUILD_ENGINE_OPERATION_NAME, monitor);
    }

    public IBuildResult save(final IBuildResult buildResult, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        return (IBuildResult) internalSave(buildResult, Messages.AbstractTeamBuildClient_SAVE_BUILD_RESULT_OPERATION_NAME, monitor);
    }

    public IBuildFolder save(final IBuildFolder buildFolder,IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException {
        return (IBuildFolder) internalSave(buildFolder, Messages.AbstractTeamBuildClient_SAVE_BUILD_FOLDER_OPERATION_NAME, progressMonitor);
    }

    /**
     * These deletes run through the process service under an operation name, and the cache entry
     * is dropped only after that succeeds.
     */
    public void delete(final IBuildDefinitionHandle buildDefinitionHandle, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        internalDelete(buildDefinitionHandle, Messages.AbstractTeamBuildClient_DELETE_BUILD_DEFINITION_OPERATION_NAME, monitor);
    }

    public void delete(final IJUnitTestSuiteContributionHandle junitTestSuiteContributionHandle, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        internalDelete(junitTestSuiteContributionHandle, Messages.AbstractTeamBuildClient_DELETE_JUNIT_TEST_SUITE_OPERATION_NAME, monitor);
    }

    public void delete(final IJUnitTestClassHandle testClassHandle, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        internalDelete(testClassHandle, Messages.AbstractTeamBuildClient_DELETE_JUNIT_TEST_CLASS_OPERATION_NAME, monitor);
    }

    public void delete(final ICompileContributionHandle compileContributionHandle, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        internalDelete(compileContributionHandle, Messages.AbstractTeamBuildClient_DELETE_COMPILE_CONTRIBUTION_OPERATION_NAME, monitor);
    }

    public void delete(final ICompilePackageHandle compilePackageHandle, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        internalDelete(compilePackageHandle, Messages.AbstractTeamBuildClient_DELETE_COMPILE_PACKAGE_OPERATION_NAME, monitor);
    }

    public void delete(final IBuildEngineHandle buildEngineHandle, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        internalDelete(buildEngineHandle, Messages.AbstractTeamBuildClient_DELETE_BUILD_ENGINE_OPERATION_NAME, monitor);
    }

    public void delete(final IBuildResultHandle buildResultHandle, IProgressMonitor monitor) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
        internalDelete(buildResultHandle, Messages.AbstractTeamBuildClient_DELETE_BUILD_RESULT_OPERATION_NAME, monitor);
    }

    public void delete(final IBuildCategoryHandle buildCategoryHandle, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException {
        // Build categories are the exception: they are deleted through the build service directly,
        // with no process execution.
        internalDeleteWithoutProcess(buildCategoryHandle, monitor);
    }

    /**
     * @see ITeamBuildBaseClient#delete(IBuildFolderHandle[] buildFolderHandles, IProgressMonitor monitor)
     */
    public void delete(final IBuildFolderHandle[] buildFolderHandles, IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException {
        // delete build folder in a single process
        callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // All folders are deleted in one process execution rather than one per folder.
                DeleteBuildFoldersRunnable deleteBuildFoldersRunnable= new DeleteBuildFoldersRunnable(AbstractTeamBuildClient.this, buildFolderHandles);
                IProcessClientService processService= (IProcessClientService)getRepository().getClientLibrary(IProcessClientService.class);
                processService.execute(deleteBuildFoldersRunnable, Messages.AbstractTeamBuildClient_DELETE_BUILD_FOLDER_OPERATION_NAME, monitor);
                
                // Items in the server response are applied to the cache and then deleted from it.
                // The net effect is that no copy of them stays cached.
                addToItemManager(deleteBuildFoldersRunnable.itemsResponse.getClientItems(), progressMonitor);
                deleteFromItemManager(deleteBuildFoldersRunnable.itemsResponse.getClientItems());
                
                // The requested folder handles are removed as well, whether or not they appear in
                // the response.
                deleteFromItemManager(buildFolderHandles);
                return null;
            }
        });
    }

    /**
     * The item the server saved is put into the item manager, and that cached instance is
     * returned. If the response holds no client item, the result is null.
     */
    private IBuildItem internalSave(final IBuildItem buildItem, final String operationId, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IBuildItem)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                SaveBuildItemRunnable saveBuildItemRunnable= new SaveBuildItemRunnable(AbstractTeamBuildClient.this, buildItem);
                IProcessClientService processService= (IProcessClientService)getRepository().getClientLibrary(IProcessClientService.class);
                processService.execute(saveBuildItemRunnable, operationId, monitor);
        
                // fSavedItem is only set once execute has run the runnable, so it must be read
                // after execute returns.
                return addToItemManager(saveBuildItemRunnable.fSavedItem);
            }
        });
    }

    /**
     * @see ITeamBuildBaseClient#fetchPage(UUID, int, int, IProgressMonitor)
     */
    public IQueryPage fetchPage(final UUID token, final int startIndex, final int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
        // Fetches a further page of an earlier query identified by token, starting at startIndex.
        return (IQueryPage)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor _monitor) throws TeamRepositoryException {
                return getService(IQueryService.class).fetchPage(token, startIndex, pageSize);
            }
        });
    }

    /**
     * @see ITeamBuildBaseClient#queryData(IDataQuery, Object[], int, IProgressMonitor)
     */
    public IDataQueryPage queryData(final IDataQuery dataQuery, final Object[] parameters, final int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IDataQueryPage)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor _monitor) throws TeamRepositoryException {
                return getService(IQueryService.class).queryData(dataQuery, parameters, pageSize);
            }
        });
    }

    /**
     * @see ITeamBuildBaseClient#queryItems(IItemQuery, Object[], int, IProgressMonitor)
     */
    public IItemQueryPage queryItems(final IItemQuery itemQuery, final Object[] parameters, final int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IItemQueryPage)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor _monitor) throws TeamRepositoryException {
                return getService(IQueryService.class).queryItems(itemQuery, parameters, pageSize);
            }
        });
    }

    /**
     * @see ITeamBuildBaseClient#uncommittedQueryData(IDataQuery, Object[], int, IProgressMonitor)
     */
    public IDataQueryPage uncommittedQueryData(final IDataQuery dataQuery, final Object[] parameters, final int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IDataQueryPage)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor _monitor) throws TeamRepositoryException {
                return getService(IQueryService.class).uncommittedQueryData(dataQuery, parameters, pageSize);
            }
        });
    }

    /**
     * @see ITeamBuildBaseClient#uncommittedQueryItems(IItemQuery, Object[], int, IProgressMonitor)
     */
    public IItemQueryPage uncommittedQueryItems(final IItemQuery itemQuery, final Object[] parameters, final int pageSize, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IItemQueryPage)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor _monitor) throws TeamRepositoryException {
                return getService(IQueryService.class).queryItems(itemQuery, parameters, pageSize);
            }
        });
    }

    /**
     * The cache entry is removed only after execution returns normally. If the delete throws, the
     * cached item stays.
     */
    private void internalDelete(final IBuildItemHandle buildItemHandle, final String operationId, IProgressMonitor monitor) throws TeamRepositoryException, TeamBuildStateException {
        callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                DeleteBuildItemRunnable deleteBuildItemRunnable= new DeleteBuildItemRunnable(AbstractTeamBuildClient.this, buildItemHandle);
                IProcessClientService processService= (IProcessClientService)getRepository().getClientLibrary(IProcessClientService.class);
                processService.execute(deleteBuildItemRunnable, operationId, pm);
                
                deleteFromItemManager(buildItemHandle);
                return null;
            }
        });
    }

    private void internalDeleteWithoutProcess(final IBuildItemHandle buildItemHandle, IProgressMonitor monitor) throws TeamRepositoryException  {
        callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor pm) throws TeamRepositoryException {
                // The cache is updated only after the service delete returns without throwing.
                getService(ITeamBuildService.class).delete(buildItemHandle);
                deleteFromItemManager(buildItemHandle);
                return null;
            }
        });
    }
}
