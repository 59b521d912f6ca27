/*
 * Labels build definitions by their id, optionally followed by the repository name. When an id is
 * not known locally, updateLabel queues the handle in a static map shared by all instances and
 * makes sure one shared background job is scheduled. The job drains the queue one repository per
 * pass, asking the server only for the id property and recording ids the server no longer has. It
 * then fires a label change on the display thread, so viewers call updateLabel again and find the
 * id in the repository's item cache. FETCH_LOCK guards the queue, the job and its status across
 * all instances.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.helper.BuildDefinitionHandleHelper;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class BuildDefinitionLabelProvider extends TypeLabelProvider {
    
    /**
     * NOT_RUNNING lets fetchDefinition schedule the job; SCHEDULED and RUNNING keep it from
     * scheduling a second time.
     */
    protected enum FetchJobStatus { SCHEDULED, RUNNING, NOT_RUNNING }

    /**
     * Held only while the queue or job status is read or changed, never during the server call.
     */
    private static final Object FETCH_LOCK = new Object();
    /**
     * Created once, by whichever instance first calls fetchDefinition, so every fetch pass runs in
     * that instance: it records deletions and fires change events as that provider.
     */
    private static BuildJob fFetchJob;
    /**
     * Keyed by item id, so a definition shown in several rows is queued once; an entry stays until
     * the pass that handled it ends, so repeated label updates during a fetch do not requeue it.
     */
    private static Map<UUID, IBuildDefinitionHandle> fCurrentlyFetching = new Hashtable<UUID, IBuildDefinitionHandle>();
    private Set<IBuildDefinition> fCachedBuildDefinitions = new HashSet<IBuildDefinition>();
    /**
     * Ids for which the server returned null; updateLabel shows the deleted label for these
     * instead of fetching again.
     */
    private Set<UUID> fDeletedBuildDefinitions = new HashSet<UUID>();
    private static FetchJobStatus fFetchJobStatus = FetchJobStatus.NOT_RUNNING;
    private boolean fShowRepository;

    public BuildDefinitionLabelProvider() {
        fShowRepository = false;
    }

    public BuildDefinitionLabelProvider(boolean showRepository) {
        fShowRepository = showRepository;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.ui.ITeamLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, java.lang.Object)
     */
    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Index 0 holds the id or null, index 1 the handle or null.
        Object[] labelObjects = getBuildDefinitionLabelObjects(element);
        String definitionId = (String)labelObjects[0];
        IBuildDefinitionHandle handle = (IBuildDefinitionHandle)labelObjects[1];
        // An element of an unknown type yields a null handle and leaves the label untouched.
        if (handle != null) {
            label.setImage(getDefinitionImage());
            if (definitionId != null) {
                label.setText(getLabel(handle, definitionId));
            } else if (fDeletedBuildDefinitions.contains(handle.getItemId())) {
                // deleted
                label.setText(BuildUIMessages.BUILD_DEFINITION_LABEL_DELETED);
            } else {
                // definition not cached so fetch from server (asynchronously)
                fetchDefinition(handle, element);
            }
        }
    }

    /**
     * IBuildDefinition is tested before IBuildDefinitionHandle because a definition is also a
     * handle. For a bare handle only the repository's shared item cache is consulted, never the
     * server, and the id is used only if that property was actually fetched.
     */
    protected Object[] getBuildDefinitionLabelObjects(Object element) {
        String definitionId = null;
        IBuildDefinitionHandle handle = null;

        // check for known elements
        if (element instanceof IBuildDefinitionStatusRecord) {
            handle = ((IBuildDefinitionStatusRecord) element).getBuildDefinition();
            definitionId = ((IBuildDefinitionStatusRecord) element).getBuildDefinition().getId();
        } else if (element instanceof IBuildDefinition) {
            handle = (IBuildDefinition)element;
            definitionId = ((IBuildDefinition) element).getId();
        } else if (element instanceof BuildDefinitionHandleHelper) {
            BuildDefinitionHandleHelper helper = (BuildDefinitionHandleHelper) element;
            handle = helper.getBuildDefinitionHandle();
            definitionId = helper.getBuildDefinitionId();
        } else if (element instanceof IBuildDefinitionHandle) {
            handle = (IBuildDefinitionHandle) element;
            ITeamRepository repository = getOrigin(handle);
            IBuildDefinition buildDefinition = (IBuildDefinition) repository.itemManager().getSharedItemIfKnown(
                    handle);
            if (buildDefinition != null && buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_ID)) {
                definitionId = buildDefinition.getId();
            }
        }
 
        return new Object[] { definitionId, handle };
    }

    protected Image getDefinitionImage() {
        return BuildUIPlugin.getImage("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
    }
    
    /**
     * Uses the same cache-only lookup as getBuildDefinitionLabelObjects; null tells the fetch pass
     * that the handle must be fetched from the server.
     */
    protected IBuildDefinition getBuildDefinition(IBuildDefinitionHandle handle) {
        ITeamRepository repository = getOrigin(handle);
        // already cached?
        IBuildDefinition buildDefinition = (IBuildDefinition) repository.itemManager().getSharedItemIfKnown(handle);
        if (buildDefinition != null && buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_ID)) {
            fCachedBuildDefinitions.add(buildDefinition);
            return buildDefinition;
        }
        // not found 
        return null;
    }

    /**
     * TextProcessor treats the parentheses as delimiters, so the label reads correctly in
     * bidirectional locales.
     */
    protected String getLabel(IBuildDefinitionHandle buildItemHandle, String definitionId) {
        return TextProcessor.process(getUnprocessedLabel(buildItemHandle, definitionId), "()"); //$NON-NLS-1$
    }

    private String getUnprocessedLabel(IBuildDefinitionHandle buildItemHandle, String definitionId) {
        if (fShowRepository && getOrigin(buildItemHandle) != null) {
            ITeamRepository repo = getOrigin(buildItemHandle);
            String repoId = repo.getName();
            // A repository name that is null or empty falls back to the repository URI.
            if (repoId == null || repoId.length() == 0) {
                repoId = repo.getRepositoryURI();
            }
            return NLS.bind(BuildUIMessages.BUILD_DEFINITION_LABEL_WITH_REPOSITORY, definitionId, repoId);
        } else {
            return definitionId;
        }
    }

    /**
     * If the job is SCHEDULED or RUNNING, it is not scheduled again: the running loop rereads the
     * queue on each pass and so picks up the new entry.
     */
    protected void fetchDefinition(IBuildDefinitionHandle handle, final Object element) {
        // add to list to be fetched and schedule job (if needed)
        synchronized (FETCH_LOCK) {
            // already being fetched?
            if (fCurrentlyFetching.containsKey(handle.getItemId())) {
                return;
            }
            // add to queue for processing
            fCurrentlyFetching.put(handle.getItemId(), handle);

            if (fFetchJob == null) {
                fFetchJob = createFetchJob();
            }
            if (fFetchJobStatus == FetchJobStatus.NOT_RUNNING) {
                scheduleFetchJob(fFetchJob);
                fFetchJobStatus = FetchJobStatus.SCHEDULED;
            }
        }
    }

    /**
     * BuildJob.scheduleJob either schedules the job or, with its testing flag set, runs it at once
     * on the calling thread.
     */
    protected void scheduleFetchJob(BuildJob fetchJob) {
        fetchJob.scheduleJob();
    }

    protected BuildJob createFetchJob() {
        return new BuildJob(BuildUIMessages.BuildDefinitionLabelProvider_FETCH_BUILD_DEFINITION_JOB_TITLE){
            /*
             * (non-Javadoc)
             * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            public IStatus run(IProgressMonitor monitor) {
                // The finally block resets the status even if the loop throws an unchecked
                // exception, so a later fetchDefinition can schedule the job again.
                try {
                    fetchBuildItems(monitor);
                } finally {
                    fFetchJobStatus = FetchJobStatus.NOT_RUNNING;
                }
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Loops until the queue is empty. Each pass takes the repository of the first queued handle
     * and collects every queued handle from that same repository. For example, with A and B from
     * one repository and C from another, one pass handles A and B, and the next handles C. Handles
     * already in the cache are not fetched again.
     */
    protected void fetchBuildItems(IProgressMonitor monitor) {
        List<IBuildDefinitionHandle> definitionsToResolve = new ArrayList<IBuildDefinitionHandle>();
        List<IBuildDefinition> resolvedDefinitions = new ArrayList<IBuildDefinition>();
        ITeamRepository teamRepository = null;
        while (true) {
            synchronized (FETCH_LOCK) {
                // shutdown fetcher if no more items to resolve
                if (fCurrentlyFetching.size() <= 0) {
                    fFetchJobStatus = FetchJobStatus.NOT_RUNNING;
                    return;
                }
                fFetchJobStatus = FetchJobStatus.RUNNING;
                // copy the items to be resolved, one repository per pass
                definitionsToResolve.clear();
                teamRepository = null;
                for (Iterator<IBuildDefinitionHandle> iterator = fCurrentlyFetching.values().iterator(); iterator
                        .hasNext();) {
                    IBuildDefinitionHandle handle = (IBuildDefinitionHandle) iterator.next();
                    if (teamRepository == null) {
                        // first item of this pass
                        definitionsToResolve.add(handle);
                        teamRepository = getOrigin(handle);
                    } else if (teamRepository.getId().equals(getOrigin(handle).getId())) {
                        // subsequent items only if for same repository
                        definitionsToResolve.add(handle);
                    }
                }
            }

            // fetch build definition info
            try {
                // The server call below runs outside the lock, so other threads can keep queuing
                // handles meanwhile.
                List<IBuildDefinitionHandle> definitionsToFetch = new ArrayList<IBuildDefinitionHandle>();
                for (IBuildDefinitionHandle handle : definitionsToResolve) {
                    IBuildDefinition definition = getBuildDefinition(handle);
                    if (definition == null) {
                        definitionsToFetch.add(handle);
                    } else { // no need to fetch - already have it!
                        resolvedDefinitions.add(definition);
                    }
                }
                if (definitionsToFetch.size() > 0) {
                    // Only the id property is requested, which is enough to build the label.
                    List<IBuildDefinition> fetchedDefinitions = teamRepository.itemManager().fetchPartialItems(
                            definitionsToFetch, 0,
                            Collections.singleton(IBuildDefinition.PROPERTY_ID), monitor);
                    // Results are paired with definitionsToFetch by index; a null entry marks that
                    // definition as deleted.
                    for (int i = 0; i < fetchedDefinitions.size(); i++) {
                        IBuildDefinition fetchedDefinition = fetchedDefinitions.get(i);
                        if (fetchedDefinition != null) {
                            resolvedDefinitions.add(fetchedDefinition);
                        } else {
                            fDeletedBuildDefinitions.add(definitionsToFetch.get(i).getItemId());
                        }

                    }
                }
                // add resolved definitions to the cache
                fCachedBuildDefinitions.addAll(resolvedDefinitions);
            } catch (TeamRepositoryException e) {
                BuildUIPlugin.log(new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(),
                        BuildUIMessages.BuildResultLabelProvider_FETCH_ERROR, e));
            } finally {
                // This runs even after a TeamRepositoryException. The handled entries leave the
                // queue and viewers are told to refresh, so a failed handle is retried only when
                // updateLabel queues it again.
                synchronized (FETCH_LOCK) {
                    // remove the processed definitions from the fetch queue
                    for (Iterator<IBuildDefinitionHandle> iterator = definitionsToResolve.iterator(); iterator
                            .hasNext();) {
                        IBuildDefinitionHandle handle = (IBuildDefinitionHandle) iterator.next();
                        fCurrentlyFetching.remove(handle.getItemId());
                    }
                }
                // update labels 
                fireLabelProviderChangeEvent(definitionsToResolve);
            }
        }
    }

    /**
     * The handles are copied because the fetch loop clears and refills definitionsToResolve on its
     * next pass, while this runnable may still be waiting for the display thread.
     */
    protected void fireLabelProviderChangeEvent(Collection<IBuildDefinitionHandle> buildDefinitionHandles) {
        // Create a copy of the definitions so that they can be accessed from the async
        final List<IBuildDefinitionHandle> buildDefinitions = new ArrayList<IBuildDefinitionHandle>();
        buildDefinitions.addAll(buildDefinitionHandles);
        asyncExec(new Runnable() {
            @Override
            public void run() {
                fireLabelProviderChanged(new LabelProviderChangedEvent(BuildDefinitionLabelProvider.this,
                        buildDefinitions.toArray(new IBuildDefinitionHandle[buildDefinitions.size()])));
            }
        });
    }

    /**
     * Runs the event later on the default display's UI thread, because the fetch job calls this
     * from a background thread.
     */
    protected void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /**
     * The origin is cast to ITeamRepository, so a handle whose origin is another type throws
     * ClassCastException here.
     */
    protected ITeamRepository getOrigin(IBuildDefinitionHandle buildItemHandle) {
        return (ITeamRepository) buildItemHandle.getOrigin();
    }

}
