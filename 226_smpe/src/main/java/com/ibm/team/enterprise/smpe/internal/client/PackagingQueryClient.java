/*
 * Client-side fetch operations that read packaging data for one project area, or a global SMP/E
 * flag, from the system definition model service. Each fetch builds an item query and wraps a call
 * to ISystemDefinitionModelService in a service runnable. It runs that runnable through the client
 * library context's cancelable service call, so the progress monitor can cancel it. The single
 * context field, set in the constructor, is the only shared state: it supplies both the service
 * interface and the team repository. Array results from the service are handed back to callers as
 * lists.
 */
package com.ibm.team.enterprise.smpe.internal.client;

import com.ibm.team.enterprise.smpe.client.query.QueryFactory;
import com.ibm.team.enterprise.systemdefinition.client.IPackagingQueryClient;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionModelService;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.GetStringLanguageName;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implements the fetch operations to get the packaging data from the
 * server. The operations are implemented as services which are
 * cancellable.
 */
public class PackagingQueryClient extends EventSource implements IPackagingQueryClient {

    /**
     * The client library context passed in at construction; it is never reassigned and is used to
     * reach the team repository, look up service interfaces and run cancelable calls.
     */
    private final IClientLibraryContext context;

    /**
     * Runs the given runnable as a cancelable service call.
     * 
     * @param monitor
     *            progress monitor
     * @param runnable
     *            service runnable to run
     * @return the result of the runnable
     */
    private Object callCancelableService(final IProgressMonitor monitor,
            final IClientLibraryContext.IServiceRunnable runnable) throws TeamRepositoryException {

        // Delegates to the context with the runnable first and the monitor second. The value
        // returned is whatever the runnable's run method produced, typed as Object, so each caller
        // casts it back to the array or Boolean type its runnable declares.
        return this.getContext().callCancelableService(runnable, monitor);

    }

    /**
     * Client library context instance
     * 
     * @return IClientLibraryContext
     */
    private IClientLibraryContext getContext() {
        return this.context;
    }

    /**
     * @return the repository
     */
    protected ITeamRepository getRepository() {
        // Resolves the repository from the same context that the service calls go through.
        return this.context.teamRepository();
    }

    /**
     * Get an interface for accessing the server model
     * 
     * @param <T>
     * @param clazz
     * @return the service interface
     */
    private <T> T getService(final Class<T> clazz) {
        // The context returns the interface untyped; this unchecked cast relies on the interface
        // registered for clazz being of that type.
        return (T)this.getContext().getServiceInterface(clazz);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            client library context
     */
    public PackagingQueryClient(final IClientLibraryContext context) {
        // Stores the context as given, without checking it, for use by every later call.
        this.context = context;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.client.IPackagingQueryClient#
     * fetchFmidItemItems(com.ibm.team.process.common.IProjectAreaHandle,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public List<IFmidItemDefinition> fetchFmidItemItems(final IProjectAreaHandle projectAreaHandle,
            final IProgressMonitor monitor) throws TeamRepositoryException {

        // The query and parameters are built outside the runnable as final locals so the anonymous
        // class can capture them.
        final IItemQuery query = QueryFactory.createFmidItemItemQuery();
        // The project area handle is the only query parameter; it fills the item handle argument
        // that limits results to that project area.
        final Object[] parameters = new Object[] { projectAreaHandle };
        final ISystemDefinition[] result = (ISystemDefinition[])callCancelableService(monitor,
                new IClientLibraryContext.IServiceRunnable<ISystemDefinition[]>() {
                    // The run method's monitor parameter shadows the outer one; it is the monitor
                    // the context hands in when it executes the call.
                    @Override
                    public ISystemDefinition[] run(final IProgressMonitor monitor) throws TeamRepositoryException {
                        try {
                            return getService(ISystemDefinitionModelService.class).queryItems(query, parameters);
                        } catch (final ItemNotFoundException e) {
                            // An ItemNotFoundException is caught here and turned into a null array
                            // result instead of reaching the caller.
                            return null;
                        }
                    }
                });
        // The array is copied into a new ArrayList, so the caller gets a resizable list that does
        // not share storage with the service's array.
        final List<IFmidItemDefinition> resultList = new ArrayList<IFmidItemDefinition>(Arrays.asList(result));
        return resultList;

    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.client.
     * IPackagingQueryClient#fetchLanguageFolders
     * (com.ibm.team.process.common.IProjectAreaHandle,
     * org.eclipse.core.runtime
     * .IProgressMonitor)
     */
    @Override
    final public List<IZosLanguageDefinition> fetchLanguageFolders(final IProjectAreaHandle projectAreaHandle,
            final IProgressMonitor monitor) throws TeamRepositoryException {

        // Only the query differs; the service call, exception handling and list copy follow the
        // same steps as fetchFmidItemItems.
        final IItemQuery query = QueryFactory.createZosLanguageFolderQuery();
        final Object[] parameters = new Object[] { projectAreaHandle };
        final ISystemDefinition[] result = (ISystemDefinition[])callCancelableService(monitor,
                new IClientLibraryContext.IServiceRunnable<ISystemDefinition[]>() {
                    @Override
                    public ISystemDefinition[] run(final IProgressMonitor monitor) throws TeamRepositoryException {
                        try {
                            return getService(ISystemDefinitionModelService.class).queryItems(query, parameters);
                        } catch (final ItemNotFoundException e) {
                            return null;
                        }
                    }
                });
        final List<IZosLanguageDefinition> resultList = new ArrayList<IZosLanguageDefinition>(Arrays.asList(result));
        return resultList;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.client.
     * IPackagingQueryClient#fetchLanguageItems
     * (com.ibm.team.process.common.IProjectAreaHandle,
     * org.eclipse.core.runtime
     * .IProgressMonitor)
     */
    @Override
    final public List<IZosLanguageDefinition> fetchLanguageItems(final IProjectAreaHandle projectAreaHandle,
            final IProgressMonitor monitor) throws TeamRepositoryException {

        // This same language item query is also used by fetchLanguageItemsNames, which asks for
        // strings instead of whole definitions.
        final IItemQuery query = QueryFactory.createZosLanguageItemQuery();
        final Object[] parameters = new Object[] { projectAreaHandle };
        final ISystemDefinition[] result = (ISystemDefinition[])callCancelableService(monitor,
                new IClientLibraryContext.IServiceRunnable<ISystemDefinition[]>() {
                    @Override
                    public ISystemDefinition[] run(final IProgressMonitor monitor) throws TeamRepositoryException {
                        try {
                            return getService(ISystemDefinitionModelService.class).queryItems(query, parameters);
                        } catch (final ItemNotFoundException e) {
                            return null;
                        }
                    }
                });
        final List<IZosLanguageDefinition> resultList = new ArrayList<IZosLanguageDefinition>(Arrays.asList(result));
        return resultList;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.client.
     * IPackagingQueryClient
     * #fetchLanguageItemsNames(com.ibm.team.process.common.IProjectAreaHandle,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    final public List<String> fetchLanguageItemsNames(final IProjectAreaHandle projectAreaHandle,
            final IProgressMonitor monitor) throws TeamRepositoryException {

        final IItemQuery query = QueryFactory.createZosLanguageItemQuery();
        final Object[] parameters = new Object[] { projectAreaHandle };
        // Here the runnable yields String[] because the service is asked for strings, not items.
        final String[] result = (String[])callCancelableService(monitor,
                new IClientLibraryContext.IServiceRunnable<String[]>() {
                    @Override
                    public String[] run(final IProgressMonitor monitor) throws TeamRepositoryException {
                        try {
                            // Passes the fully qualified class name of GetStringLanguageName as
                            // the third argument to queryItemsForStrings; an instance is created
                            // only to obtain that name.
                            return getService(ISystemDefinitionModelService.class).queryItemsForStrings(query,
                                    parameters, new GetStringLanguageName().getClass().getName());
                        } catch (final ItemNotFoundException e) {
                            return null;
                        }
                    }
                });
        // Unlike the other fetch methods, the array is wrapped by Arrays.asList without copying,
        // so the returned list is fixed-size and backed by the array: set works, but add and
        // remove throw UnsupportedOperationException.
        return Arrays.asList(result);
    }

    /**
     * Fetches the language definitions whose SMP/E packaging has JCLIN set.
     * 
     * @param projectAreaHandle
     * @param monitor
     * @return the matching language definitions
     * @throws TeamRepositoryException
     */
    final public List<IZosLanguageDefinition> fetchLanguageJclincs(final IProjectAreaHandle projectAreaHandle,
            final IProgressMonitor monitor) throws TeamRepositoryException {

        // Only the query differs from the other definition fetches; it selects definitions whose
        // packaging has the jclincs flag set.
        final IItemQuery query = QueryFactory.createZosLanguageJclincsQuery();
        final Object[] parameters = new Object[] { projectAreaHandle };
        final ISystemDefinition[] result = (ISystemDefinition[])callCancelableService(monitor,
                new IClientLibraryContext.IServiceRunnable<ISystemDefinition[]>() {
                    @Override
                    public ISystemDefinition[] run(final IProgressMonitor monitor) throws TeamRepositoryException {
                        try {
                            return getService(ISystemDefinitionModelService.class).queryItems(query, parameters);
                        } catch (final ItemNotFoundException e) {
                            return null;
                        }
                    }
                });
        final List<IZosLanguageDefinition> resultList = new ArrayList<IZosLanguageDefinition>(Arrays.asList(result));
        return resultList;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.systemdefinition.client.
     * IPackagingQueryClient#isSMPEEnabled(org.eclipse.core.runtime.
     * IProgressMonitor)
     */
    @Override
    final public boolean isSMPEEnabled(final IProgressMonitor monitor) throws TeamRepositoryException {
        // The runnable yields a Boolean, which is cast from Object and unboxed to boolean on
        // return.
        return (Boolean)callCancelableService(monitor, new IClientLibraryContext.IServiceRunnable<Boolean>() {
            @Override
            public Boolean run(final IProgressMonitor monitor) throws TeamRepositoryException {
                // No ItemNotFoundException handling here; any TeamRepositoryException from the
                // service propagates to the caller.
                return getService(ISystemDefinitionModelService.class).isSMPEEnabled();
            }
        });

    }

}
