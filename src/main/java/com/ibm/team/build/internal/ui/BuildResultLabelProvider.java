/*
 * Renders build result links as definition id plus build label with a status-decorated icon,
 * reading only data already in the item manager's shared cache on the calling thread. When that
 * data is missing, updateLabel shows a placeholder icon, queues the handle in fCurrentlyFetching
 * and schedules one background BuildJob. The job repeatedly takes the queued handles of one
 * repository, batch-fetches missing results and definitions with a few properties, builds their
 * composite images, dequeues them and fires a label-change event, so viewers call updateLabel
 * again and now find the data. LOCK is held whenever the queue is read or changed.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Specialization of a <code>LabelProvider</code> for rendering labels for links
 * to build results.
 */
public class BuildResultLabelProvider extends TypeLabelProvider {

	/**
	 * updateLabel sets SCHEDULED, the job sets RUNNING while it drains the queue and NOT_RUNNING
	 * when the queue is empty or run ends; updateLabel schedules the job only in NOT_RUNNING.
	 */
	protected static enum FetchJobStatus			   		{ SCHEDULED, RUNNING, NOT_RUNNING, };

	private final Object LOCK = new Object();
	private BuildJob fFetchJob;
	/**
	 * Composite images are kept per item id so each is built once and can stand in as the icon
	 * while that build is queued again.
	 */
	private Hashtable<UUID, Image> fBuildResultImages = new Hashtable<UUID, Image>();
	/**
	 * Keyed by item id, so repeated updateLabel calls for the same build queue it only once.
	 */
	private Map<UUID, IBuildResultHandle> fCurrentlyFetching = new Hashtable<UUID, IBuildResultHandle>();
	private final Collection<String> REQUIRED_BUILD_RESULT_PROPERTIES = new Vector<String>(3);
	/**
	 * Collects every build result and definition this provider has resolved from the cache or
	 * fetched.
	 */
	private Set<IBuildItem> fCachedBuildItems = new HashSet<IBuildItem>();
	/**
	 * Ids whose batch fetch came back null; updateLabel shows the deleted label for them and never
	 * queues them again.
	 */
	private Set<UUID> fDeletedBuilds = new HashSet<UUID>();
	private FetchJobStatus fFetchJobStatus = FetchJobStatus.NOT_RUNNING;

	public BuildResultLabelProvider() {
		super();
		// Label and build definition feed the text; build status feeds the overlay image.
		this.REQUIRED_BUILD_RESULT_PROPERTIES.add(IBuildResult.PROPERTY_LABEL);
		this.REQUIRED_BUILD_RESULT_PROPERTIES.add(IBuildResult.PROPERTY_BUILD_DEFINITION);
		this.REQUIRED_BUILD_RESULT_PROPERTIES.add(IBuildResult.PROPERTY_BUILD_STATUS);
	}
	
	/**
	 * {@inheritDoc} Renders a label for the referenced
	 * <code>IBuildResultHandle</code>.
	 */
	public void updateLabel(ViewerLabel label, Object element) {
		// The cast means only build result handles may be given to this provider.
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) element;
		Object[] buildResultInfo = getBuildResultLabelObjects(buildResultHandle);
				
		synchronized (LOCK) {
			// While a handle is queued nothing is changed, so the label keeps whatever the viewer
			// already had.
			if (buildResultInfo == null) {
				if (fDeletedBuilds.contains(buildResultHandle.getItemId())) {
					// An existing text is kept, so a deleted build still shows its last known name
					// with the abandoned icon.
					if (label.getText() == null || label.getText().length() == 0) {
						label.setText(BuildUIMessages.BUILD_RESULT_LABEL_DELETED);
					}
					label.setImage(BuildUIPlugin.getImage("icons/obj16/abanblds_obj.gif")); //$NON-NLS-1$
				} else if (!fCurrentlyFetching.containsKey(buildResultHandle.getItemId())) { 
					// A previously built status image is reused as the placeholder, so the icon
					// does not fall back to the generic one during a refetch.
					if (fBuildResultImages.containsKey(buildResultHandle.getItemId())) {
						label.setImage(fBuildResultImages.get(buildResultHandle.getItemId()));
					} else {
						label.setImage(BuildUIPlugin.getImage("icons/obj16/bld_rslt.gif"));  //$NON-NLS-1$
					}
					fCurrentlyFetching.put(buildResultHandle.getItemId(), buildResultHandle);
					if (fFetchJob == null) {
						fFetchJob = createFetchJob();
					}
					// A scheduled or running job is not scheduled again; its loop picks up the
					// newly queued handle on its next pass.
					if (fFetchJobStatus == FetchJobStatus.NOT_RUNNING) {
						scheduleFetchJob(fFetchJob);
						fFetchJobStatus = FetchJobStatus.SCHEDULED;
					}
				}
			}
		}

		// Rendering from cached data happens outside the lock.
		if (buildResultInfo != null) {
			updateLabel((ViewerLabel) label, (IBuildResult)buildResultInfo[0], (IBuildDefinition)buildResultInfo[1]);
		}
	}
	
	protected void updateLabel(ViewerLabel label, IBuildResult buildResult, IBuildDefinition buildDefinition) {
		label.setText(NLS.bind(BuildUIMessages.BUILD_RESULT_LABEL, buildDefinition.getId(), buildResult.getLabel()));
		// The composite image is created only on the first render of each id and reused
		// afterwards.
		if (!fBuildResultImages.containsKey(buildResult.getItemId())) {
			fBuildResultImages.put(buildResult.getItemId(), BuildStatusCompositeImageDescriptor.getBuildResultComposite(buildResult, getResources()));
		}
		label.setImage(fBuildResultImages.get(buildResult.getItemId()));
	}

	/**
	 * Returns {result, definition} only when both are cached with the needed properties; null
	 * tells updateLabel a fetch is needed.
	 */
	protected Object[] getBuildResultLabelObjects(IBuildResultHandle handle) {
		IBuildDefinition buildDefinition = null;
		IBuildResult buildResult = getBuildResult(handle);
		if (buildResult != null) {
			buildDefinition = getBuildDefinition(buildResult);
		}
		return buildDefinition == null ? null : new Object[] {buildResult, buildDefinition};
	}
	
	/**
	 * Never contacts the server: uses the handle itself if it is a full IBuildResult, else the
	 * shared item if known, and returns null without an origin or when any required property is
	 * unset.
	 */
	protected IBuildResult getBuildResult(IBuildResultHandle handle) {
		ITeamRepository repository = getOrigin(handle);
		if (repository == null) {
			return null;
		}
		
		IBuildResult buildResult = (handle instanceof IBuildResult) ? (IBuildResult) handle : null;
		if (buildResult == null) {
			buildResult = (IBuildResult) repository.itemManager().getSharedItemIfKnown(handle);
		}
		if (buildResult != null && hasRequiredProperties(buildResult)) {
			fCachedBuildItems.add(buildResult);
			return buildResult;
		}
		return null;
	}
	
	protected IBuildDefinition getBuildDefinition(IBuildResult buildResult) {
		ITeamRepository repository = getOrigin(buildResult);
		// Only the definition id is needed for the label text, so that is the one property
		// checked.
		IBuildDefinition buildDefinition = (IBuildDefinition) repository.itemManager().getSharedItemIfKnown(buildResult.getBuildDefinition());
		if (buildDefinition != null && buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_ID)) {
			fCachedBuildItems.add(buildDefinition);
			return buildDefinition;
		}
		return null;
	}
	
	private boolean hasRequiredProperties(IBuildResult buildResult) {
		Iterator iter =this.REQUIRED_BUILD_RESULT_PROPERTIES.iterator();
		while (iter.hasNext()) {
			String requiredProperty = (String) iter.next();
			if (!buildResult.isPropertySet(requiredProperty)) {
				return false;
			}
		}
		return true;
	}
	
	protected void scheduleFetchJob(BuildJob job) {
		job.scheduleJob();
	}

	protected BuildJob createFetchJob() {
		return new BuildJob(BuildUIMessages.BuildResultLabelProvider_FETCH_BUILD_RESULT_JOB_TITLE) {
			// The finally resets the status even if fetchBuildResults throws, so a later
			// updateLabel can schedule the job again.
			public IStatus run(IProgressMonitor monitor) {
				try {
					fetchBuildResults(monitor);
				} finally {
					fFetchJobStatus = FetchJobStatus.NOT_RUNNING;
				}
				return Status.OK_STATUS;
			}
		};
	}

	protected void fetchBuildResults(IProgressMonitor monitor) {
		Set<IBuildResultHandle> buildResultsToResolve = new HashSet<IBuildResultHandle>();
		List<IBuildResult> resolvedBuildResults = new ArrayList<IBuildResult>(); 
		ITeamRepository repository = null;
		// Each pass handles the queued builds of a single repository, chosen from the first handle
		// the iteration meets; handles from other repositories stay queued for a later pass, and
		// the loop ends only once the queue is empty. For example, A and B from one repository and
		// C from another take two passes.
		while (true) {
			synchronized (LOCK) {
				if (fCurrentlyFetching.size() > 0) {
					fFetchJobStatus = FetchJobStatus.RUNNING;
					buildResultsToResolve.clear();
					resolvedBuildResults.clear();
					repository = null;
					for (Iterator iter= fCurrentlyFetching.values().iterator(); iter.hasNext();) {
						IBuildResultHandle handle = (IBuildResultHandle) iter.next();
						// A handle without an origin repository cannot be fetched, so it is
						// dropped from the queue.
						if (getOrigin(handle) == null) {
							iter.remove();
						} else if (repository == null) {
							buildResultsToResolve.add(handle);
							repository = getOrigin(handle);
						} else if (repository.getId().equals(getOrigin(handle).getId())){
							buildResultsToResolve.add(handle);
						}
					}
				} else {
					fFetchJobStatus = FetchJobStatus.NOT_RUNNING;
					break;
				}
			}
			try {
				List<IBuildResultHandle> buildResultsToFetch = new ArrayList<IBuildResultHandle>();
				List<IBuildDefinitionHandle> buildDefsToFetch = new ArrayList<IBuildDefinitionHandle>();
				for (Iterator iter = buildResultsToResolve.iterator(); iter.hasNext();) {
					IBuildResultHandle handle = (IBuildResultHandle) iter.next();
					// The cache is checked again because items may have arrived since the handle
					// was queued, which saves a server fetch.
					IBuildResult result = getBuildResult(handle);
					if (result == null) {
						buildResultsToFetch.add(handle);
					} else {
						resolvedBuildResults.add(result);
						if (getBuildDefinition(result) == null) {
							buildDefsToFetch.add(result.getBuildDefinition());
						}
					}
				}
				
				if (buildResultsToFetch.size() > 0) {
					// The fetched list lines up by index with buildResultsToFetch, so a null at
					// index i marks the i-th handle deleted; fetching [h1, h2] and getting [r1,
					// null] resolves r1 and records h2's id as deleted.
					List<IBuildResult> fetched = repository.itemManager().fetchPartialItems(buildResultsToFetch, 0, REQUIRED_BUILD_RESULT_PROPERTIES, monitor);
					for (int i = 0; i < fetched.size(); i++) {
						IBuildResult requestedBuildResult = (IBuildResult) fetched.get(i);
						if (requestedBuildResult != null) {
							resolvedBuildResults.add(requestedBuildResult);
							if (getBuildDefinition(requestedBuildResult) == null) {
								buildDefsToFetch.add(requestedBuildResult.getBuildDefinition());
							}
						} else {
							fDeletedBuilds.add(buildResultsToFetch.get(i).getItemId());
						}
					}
				}
				fCachedBuildItems.addAll(resolvedBuildResults);
									
				if (buildDefsToFetch.size() > 0) {
					// Definitions are fetched with their id, which the label shows, and their
					// process area.
					fCachedBuildItems.addAll(repository.itemManager().fetchPartialItems(buildDefsToFetch, 0, Arrays.asList(new String[] {IBuildDefinition.PROPERTY_ID, IBuildDefinition.PROPERTY_PROCESS_AREA}), monitor));
				}
				
			} catch (TeamRepositoryException e) {
				BuildUIPlugin.log(new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(),BuildUIMessages.BuildResultLabelProvider_FETCH_ERROR, e));
			} finally {
				// Runs even after a fetch error: images are built for whatever did resolve, the
				// pass's handles are dequeued, and the event is fired; a handle still lacking data
				// is queued again on its next updateLabel.
				for (IBuildResult resolvedBuildResult : resolvedBuildResults) {
					fBuildResultImages.put(resolvedBuildResult.getItemId(), BuildStatusCompositeImageDescriptor.getBuildResultComposite(resolvedBuildResult, getResources()));
				}
				synchronized (LOCK) {
					for (IBuildResultHandle buildResultHandle : buildResultsToResolve) {
						fCurrentlyFetching.remove(buildResultHandle.getItemId());
					}
				}
				fireLabelProviderChangeEvent(buildResultsToResolve);
			}
		}
	}
	
	protected void fireLabelProviderChangeEvent(Collection<IBuildResultHandle> buildResultsHandles) {
		// The handles are copied because the caller's set is cleared on the next pass before the
		// display thread runs the event.
		final List<IBuildResultHandle> buildResults = new ArrayList<IBuildResultHandle>();
		buildResults.addAll(buildResultsHandles);
		asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(new LabelProviderChangedEvent(BuildResultLabelProvider.this, (IBuildResultHandle[])buildResults.toArray(new IBuildResultHandle[buildResults.size()])));
			}
		});	
	}
	
	/**
	 * Protected so a subclass can supply the repository used for cache lookups and fetching.
	 */
	protected ITeamRepository getOrigin(IBuildResultHandle buildResultHandle) {
		return (ITeamRepository) buildResultHandle.getOrigin();
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// The job is cancelled and dropped before the superclass disposes its resources.
		if (fFetchJob != null) {
			fFetchJob.cancel();
			fFetchJob = null;
		}
		super.dispose();
	}

	protected void asyncExec(Runnable runnable) {
		// Label change events must reach viewers on the display thread, so they are posted
		// asynchronously to the default display.
		Display.getDefault().asyncExec(runnable);
	}

}
