/*
 * Keeps the build engine nodes under one tree parent in step with repository changes for a single
 * project area. Each batch of changes arrives through updateControl, which adds engine nodes, then
 * removes them, then refreshes them. Each step picks the IBuildEngine items out of its set and
 * finds nodes by engine item UUID in the inherited item-id-to-node map. Before adding,
 * filterItemsToAdd drops engines that do not belong to this project area. All viewer calls are
 * skipped once the content provider's tree viewer is null or its control is disposed.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.impl.BuildEngineStatusRecordImpl;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

public class BuildDomainEngineChangeListener extends AbstractBuildDefinitionChangeListener {

	/**
	 * Tree element that engine nodes are added under and removed from; unlike the other two fields
	 * it is not checked for null.
	 */
	protected final Object fTreeParent;
	protected final IProjectAreaHandle fProjectAreaHandle;

	protected final BuildDomainContentProvider fContentProvider;

	public BuildDomainEngineChangeListener(BuildDomainContentProvider contentProvider, IProjectAreaHandle projectAreaHandle,
			DomainSubtreeRoot parent) {
		ValidationHelper.validateNotNull("contentProvider", contentProvider); //$NON-NLS-1$
		ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
		fContentProvider = contentProvider;
		fProjectAreaHandle = projectAreaHandle;
		fTreeParent = parent;
	}

	/**
	 * Seeds the map with the engine nodes already shown, keyed by engine item UUID, so later
	 * change events for those engines find these nodes instead of creating duplicates.
	 */
	public BuildDomainEngineChangeListener(BuildDomainContentProvider contentProvider, IProjectAreaHandle projectAreaHandle,
			BuildEnginesNode parent, List<BuildEngineQueryNode> children) {
		ValidationHelper.validateNotNull("contentProvider", contentProvider); //$NON-NLS-1$
		ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
		fContentProvider = contentProvider;
		fProjectAreaHandle = projectAreaHandle;
		fTreeParent = parent;
		for (BuildEngineQueryNode node : children) {
			this.getItemIdToNodesMap().put(node.getBuildEngineStatusRecord().getBuildEngine().getItemId().getUuidValue(), node);
		}
	}

	protected void handleException(TeamRepositoryException exception) {
		BuildUIPlugin.log(exception);
	}

	/**
	 * Only engines that already have a node are refreshed; unknown engines are ignored.
	 * fetchAndUpdate runs for each node even when the viewer is gone, then one viewer update
	 * covers every touched node, and the null property list makes the viewer refresh all label
	 * properties.
	 */
	protected void updateBuildEngines(HashSet<IItem> itemsToUpdate) {
		List<IBuildEngine> buildEngines = getItemsOfType(itemsToUpdate, IBuildEngine.class);
		if (buildEngines.isEmpty()) {
			return;
		}
		List<BuildEngineQueryNode> nodes = new ArrayList<BuildEngineQueryNode>();
		for (IBuildEngine engine : buildEngines) {

			BuildEngineQueryNode node = (BuildEngineQueryNode) this.getItemIdToNodesMap().get(engine.getItemId().getUuidValue());

			if (node != null) {
				nodes.add(node);
				fContentProvider.fetchAndUpdate(node);
			}
		}
		if (!nodes.isEmpty() && !isViewerDisposed()) {
			getViewer().update(nodes.toArray(), null);
		}
	}

	/**
	 * An engine whose UUID is already mapped is skipped, so repeated add events never show it
	 * twice. The map entry is registered even when the viewer is disposed.
	 */
	protected void addBuildEngines(HashSet<IItem> itemsToAdd) {
		List<IBuildEngine> buildEngines = getItemsOfType(itemsToAdd, IBuildEngine.class);
		if (buildEngines.isEmpty()) {
			return;
		}
		List<BuildEngineQueryNode> nodes = new ArrayList<BuildEngineQueryNode>();
		for (IBuildEngine buildEngine : buildEngines) {
			// Make sure the engine isn't already being displayed
			if (this.getItemIdToNodesMap().get(buildEngine.getItemId().getUuidValue()) == null) {
				IBuildEngineStatusRecord engineStatusRecord = getBuildEngineStatusRecord(buildEngine);
				BuildEngineQueryNode node = new BuildEngineQueryNode(fProjectAreaHandle, engineStatusRecord);
				nodes.add(node);
				this.getItemIdToNodesMap().put(buildEngine.getItemId().getUuidValue(), node);
			}
		}
		if (!nodes.isEmpty())
			addNodesToViewer(fTreeParent, nodes.toArray());
	}

	/**
	 * A newly added engine has no fetched status record, so one is built locally with the last
	 * contact time set to the moment of the event.
	 */
	private IBuildEngineStatusRecord getBuildEngineStatusRecord(IBuildEngine buildEngine) {
		BuildEngineStatusRecordImpl engineStatusRecord = (BuildEngineStatusRecordImpl) DtoFactory.eINSTANCE.createBuildEngineStatusRecord();
		engineStatusRecord.setLastContactTime(new Timestamp(System.currentTimeMillis()));
		engineStatusRecord.setBuildEngine(buildEngine);
		return engineStatusRecord;
	}

	protected List getSelectedProcessAreas() {
		return fContentProvider.getBuildDomain().getConnectedProjectAreaRegistry().getSelectedProcessAreas(fProjectAreaHandle);
	}

	/**
	 * Engines with no mapped node are skipped, and the viewer is called only when at least one
	 * node was found.
	 */
	protected void removeBuildEngines(HashSet<IItem> itemsToRemove) {
		List<IBuildEngine> buildEngines = getItemsOfType(itemsToRemove, IBuildEngine.class);
		if (buildEngines.isEmpty()) {
			return;
		}
		List<BuildEngineQueryNode> nodes = new ArrayList<BuildEngineQueryNode>();
		for (IBuildEngine engine : buildEngines) {
			Object node = this.getItemIdToNodesMap().get(engine.getItemId().getUuidValue());
			if (node != null) {
				nodes.add((BuildEngineQueryNode) node);
			}
		}
		if (!nodes.isEmpty()) {
			removeNodesFromViewer(fTreeParent, nodes.toArray());
		}
	}

	/**
	 * Order matters for overlapping sets. An engine that is in both the add and the remove set is
	 * first given a node and then removed from the viewer.
	 */
	protected void updateControl(HashSet<IItem> itemsToAdd, HashSet<IItem> itemsToRemove, HashSet<IItem> itemsToUpdate) {
		addBuildEngines(itemsToAdd);
		removeBuildEngines(itemsToRemove);
		updateBuildEngines(itemsToUpdate);
	}

	/**
	 * Shows an engine only if its process area property is set and that process area, fetched in
	 * full through the engine's own repository, belongs to this project area by item id. An unset
	 * property or a failed fetch both yield false, and the exception is discarded.
	 */
	protected boolean shouldShowEngine(IBuildEngine engine, IProgressMonitor monitor) {
		boolean showEngine = false;
		if (engine.isPropertySet(IBuildEngine.PROPERTY_PROCESS_AREA)) {
			ITeamRepository teamRepository = (ITeamRepository) engine.getOrigin();
			try {
				IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(engine.getProcessArea(),
						0, monitor);
				if (processArea.getProjectArea().sameItemId(fProjectAreaHandle)) {
					showEngine = true;
				}
			} catch (TeamRepositoryException e) {
			}
		}
		return showEngine;
	}

	/**
	 * The superclass filters first, then every engine that fails shouldShowEngine is removed from
	 * the caller's set in place. Iteration runs over a separate list, so removing from the set
	 * during the loop is allowed.
	 */
	protected void filterItemsToAdd(HashSet<IItem> itemsToAdd, IProgressMonitor monitor) {
		super.filterItemsToAdd(itemsToAdd, monitor);

		List<IBuildEngine> buildEngines = getItemsOfType(itemsToAdd, IBuildEngine.class);
		if (buildEngines.isEmpty()) {
			return;
		}
		for (IBuildEngine engine : buildEngines) {
			if (!shouldShowEngine(engine, monitor)) {
				itemsToAdd.remove(engine);
			}
		}
	}

	public StructuredViewer getViewer() {
		return fContentProvider.getTreeViewer();
	}

	/**
	 * True when there is no viewer or its control is disposed; every viewer call in this class
	 * checks it first.
	 */
	private boolean isViewerDisposed() {
		StructuredViewer viewer = getViewer();
		return !(viewer != null && !viewer.getControl().isDisposed());
	}

	/**
	 * The viewer is cast to TreeViewer, so the content provider must supply a tree viewer.
	 */
	public void addNodesToViewer(Object parent, Object[] nodes) {
		if (!isViewerDisposed()) {
			((TreeViewer) getViewer()).add(parent, nodes);
		}
	}

	public void removeNodesFromViewer(Object parent, Object[] nodes) {
		if (!isViewerDisposed()) {
			((TreeViewer) getViewer()).remove(parent, nodes);
		}
	}

	protected Object getParent() {
		return fTreeParent;
	}

	protected IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}

	/**
	 * Returns false for every definition, so this listener never accepts build definitions.
	 */
	protected boolean shouldShowDefinition(IBuildDefinition definition, IProgressMonitor monitor) {
		// we don't listen for definition changes
		return false;
	}

}
