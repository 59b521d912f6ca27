/*
 * Wraps the static ItemCacheFactory as an ISystemDefinitionCache bound to one repository and
 * project area, so that SMP/E definition editors can look up definitions by handle and can also
 * empty the cache. The two generic entry points test the runtime type of a handle, or of the first
 * handle in a list, and route it to one of seven per-kind getters. Each per-kind getter is a
 * single call to the factory's matching add method. The repository, project area and debugger
 * given to the constructor are passed on every factory call, and clear() hands the same repository
 * and project area to the factory's seven clear methods.
 */
package com.ibm.team.enterprise.smpe.ui.utils;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPathHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is required to have the <code>clear()</code> method which clears
 * the item cache used by the SMP/E definition editors.
 * <p>
 * This class wraps the <code>ItemCacheFactory</code> class for SMP/E definition
 * editors. This wrapper is required because the cache table does not work very
 * well when just added to. At this time, there is a need to clear().
 * 
 * @see #clear()
 * 
 */
public class EditorItemCache implements ISystemDefinitionCache {

    /**
     * Not read by this class itself; it is only forwarded to each factory add call.
     */
    private final IDebugger dbg;
    /**
     * Together with projectArea, this is passed to every factory call, both add and clear; both
     * are final, so they stay fixed for the object's lifetime.
     */
    private final ITeamRepository repository;
    private final IProjectAreaHandle projectArea;

    /**
     * Construct an EditorItemCache object.
     * 
     * @param repository
     *            The current team repository for this operation
     * @param processArea
     *            The associated project area for this operation
     * @param dbg
     *            The debugger
     */
    public EditorItemCache(ITeamRepository repository, IProjectAreaHandle processArea, IDebugger dbg) {
        this.dbg = dbg;
        this.repository = repository;
        // The constructor's processArea argument is stored as the project area. No null checks are
        // made, so null values reach the factory calls unchanged.
        this.projectArea = processArea;
    }

    /**
     * Clear the item cache
     */
    public void clear() {
        // One clear call for each kind the getters serve, in the same order as the getters. Each
        // call gets the same repository and project area that the lookups pass, so clearing
        // targets the same arguments that the lookups used.
        ItemCacheFactory.clearDataset(repository, projectArea);
        ItemCacheFactory.clearFunction(repository, projectArea);
        ItemCacheFactory.clearLanguage(repository, projectArea);
        // "Library" here matches getLibraryDefinition(s), which serve resource definition handles;
        // datasets are cleared separately by the first call.
        ItemCacheFactory.clearLibrary(repository, projectArea);
        ItemCacheFactory.clearSearchPath(repository, projectArea);
        ItemCacheFactory.clearTranslator(repository, projectArea);
        // A kind added to the getters needs its own clear call here too; otherwise clear() makes
        // no factory call for that kind.
        ItemCacheFactory.clearVersion(repository, projectArea);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getSystemDefinition(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unchecked")
    @Override
    public ISystemDefinition getSystemDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Stays null when the handle matches none of the seven types. A null handle also ends
        // here, because instanceof is false for null, so the method returns null instead of
        // throwing.
        Object result = null;

        // The first matching test wins. Dataset handles are tested before
        // IResourceDefinitionHandle, so a handle implementing both types goes to the dataset
        // getter; swapping the two tests would send it to the library getter instead. Both getters
        // return IResourceDefinition, but they call different factory methods.
        if (handle instanceof IDataSetDefinitionHandle) {
            result = getDatasetDefinition(handle, monitor);
        } else if (handle instanceof IFunctionDefinitionHandle) {
            result = getFunctionDefinition(handle, monitor);
        } else if (handle instanceof ILanguageDefinitionHandle) {
            result = getLanguageDefinition(handle, monitor);
        } else if (handle instanceof IResourceDefinitionHandle) {
            // Resource definition handles that are not dataset handles are served as library
            // definitions.
            result = getLibraryDefinition(handle, monitor);
        } else if (handle instanceof ISearchPathHandle) {
            result = getSearchPath(handle, monitor);
        } else if (handle instanceof ITranslatorHandle) {
            result = getTranslator(handle, monitor);
        } else if (handle instanceof IVersionDefinitionHandle) {
            // The version branch is reached only after all six earlier type tests fail.
            result = getVersionDefinition(handle, monitor);
        }

        // Casting null succeeds, so an unmatched handle yields a null result rather than a
        // ClassCastException.
        return (ISystemDefinition) result;

    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getSystemDefinitions(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unchecked")
    public List<ISystemDefinition> getSystemDefinitions(List<ISystemDefinitionHandle> handles, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Declared as a raw List so that each branch can assign an ArrayList with a different
        // element type; the unchecked warning this causes is suppressed on the method.
        List definitions = null;

        // Allow case where the handles are empty - just return null
        if (handles.size() == 0) {
            // The caller gets null here, not an empty list, so callers must check for null. The
            // handles list itself must not be null, because size() is called on it.
            return definitions;
        }

        // Using Array List which allows null values - Hashtable does not
        if (handles.get(0) instanceof IDataSetDefinitionHandle) {
            // Only the first element's type picks the branch, and the whole list goes to that one
            // getter. For example, [search path handle, translator handle] is passed in full to
            // getSearchPaths. The new ArrayList copies the factory's result, so changes the caller
            // makes to it do not reach the list the factory returned.
            definitions = new ArrayList<IResourceDefinition>(getDatasetDefinitions(handles, monitor));
        } else if (handles.get(0) instanceof IFunctionDefinitionHandle) {
            definitions = new ArrayList<IFunctionDefinition>(getFunctionDefinitions(handles, monitor));
        } else if (handles.get(0) instanceof ILanguageDefinitionHandle) {
            definitions = new ArrayList<ILanguageDefinition>(getLanguageDefinitions(handles, monitor));
        } else if (handles.get(0) instanceof IResourceDefinitionHandle) {
            // As in the single-handle dispatch, dataset handles are tested first, so a list that
            // starts with a dataset handle never reaches this library branch.
            definitions = new ArrayList<IResourceDefinition>(getLibraryDefinitions(handles, monitor));
        } else if (handles.get(0) instanceof ISearchPathHandle) {
            definitions = new ArrayList<ISearchPath>(getSearchPaths(handles, monitor));
        } else if (handles.get(0) instanceof ITranslatorHandle) {
            definitions = new ArrayList<ITranslator>(getTranslators(handles, monitor));
        } else if (handles.get(0) instanceof IVersionDefinitionHandle) {
            definitions = new ArrayList<IVersionDefinition>(getVersionDefinitions(handles, monitor));
        }

        // Also null when the first handle is null or matches none of the seven kinds, because no
        // branch assigns definitions.
        return definitions;
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getDatasetDefinition(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public IResourceDefinition getDatasetDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Each single-handle getter makes one call to its kind's factory add method, passing this
        // object's repository, project area and debugger. The progress monitor is accepted but not
        // forwarded, so it gives no progress reporting or cancellation.
        return ItemCacheFactory.addDataset(repository, projectArea, handle, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getDatasetDefinitions(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<IResourceDefinition> getDatasetDefinitions(List<ISystemDefinitionHandle> handles,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // Each list getter passes the whole list in one call to the list form of the same add
        // method and returns the factory's list without copying it; only getSystemDefinitions
        // wraps it in a new ArrayList.
        return ItemCacheFactory.addDataset(repository, projectArea, handles, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getFunctionDefinition(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public IFunctionDefinition getFunctionDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        return ItemCacheFactory.addFunction(repository, projectArea, handle, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getFunctionDefinitions(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<IFunctionDefinition> getFunctionDefinitions(List<ISystemDefinitionHandle> handles,
            IProgressMonitor monitor) throws TeamRepositoryException {

        return ItemCacheFactory.addFunction(repository, projectArea, handles, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getLanguageDefinition(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public ILanguageDefinition getLanguageDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        return ItemCacheFactory.addLanguage(repository, projectArea, handle, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getLanguageDefinitions(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<ILanguageDefinition> getLanguageDefinitions(List<ISystemDefinitionHandle> handles,
            IProgressMonitor monitor) throws TeamRepositoryException {

        return ItemCacheFactory.addLanguage(repository, projectArea, handles, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getLibraryDefinition(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public IResourceDefinition getLibraryDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Uses addLibrary rather than addDataset, although it returns the same IResourceDefinition
        // type as getDatasetDefinition; the two kinds go through separate factory methods and are
        // cleared by separate calls.
        return ItemCacheFactory.addLibrary(repository, projectArea, handle, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getLibraryDefinitions(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<IResourceDefinition> getLibraryDefinitions(List<ISystemDefinitionHandle> handles,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // Reached from getSystemDefinitions only when the first handle is a resource handle that
        // is not a dataset handle.
        return ItemCacheFactory.addLibrary(repository, projectArea, handles, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getSearchPath(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public ISearchPath getSearchPath(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        return ItemCacheFactory.addSearchPath(repository, projectArea, handle, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getSearchPaths(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<ISearchPath> getSearchPaths(List<ISystemDefinitionHandle> handles, IProgressMonitor monitor)
            throws TeamRepositoryException {

        return ItemCacheFactory.addSearchPath(repository, projectArea, handles, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getTranslator(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public ITranslator getTranslator(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Reached from getSystemDefinition only when the handle fails the dataset, function,
        // language, resource and search path tests.
        return ItemCacheFactory.addTranslator(repository, projectArea, handle, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getTranslators(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<ITranslator> getTranslators(List<ISystemDefinitionHandle> handles, IProgressMonitor monitor)
            throws TeamRepositoryException {

        return ItemCacheFactory.addTranslator(repository, projectArea, handles, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getVersionDefinition(com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public IVersionDefinition getVersionDefinition(ISystemDefinitionHandle handle, IProgressMonitor monitor)
            throws TeamRepositoryException {

        return ItemCacheFactory.addVersion(repository, projectArea, handle, dbg);
    }

    /**
     * @see com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache#getVersionDefinitions(java.util.List,
     *      org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<IVersionDefinition> getVersionDefinitions(List<ISystemDefinitionHandle> handles,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // Like every other getter here, it ignores the monitor and lets any
        // TeamRepositoryException from the factory propagate to the caller unchanged.
        return ItemCacheFactory.addVersion(repository, projectArea, handles, dbg);
    }

}
