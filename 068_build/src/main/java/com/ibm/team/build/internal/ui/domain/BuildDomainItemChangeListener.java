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
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * A listener to process domain-specific resource changes for the build
 * definitions and build engines folders under a subtree root.
 * 
 */
public class BuildDomainItemChangeListener extends AbstractBuildDefinitionChangeListener {

    /**
     * parent node of subtree root being processed (a
     * <code>DomainSubtreeRoot</code> or a <code>BuildEnginesNode</code>)
     */
    protected final Object fTreeParent;
    /**
     * Project area of this subtree; new engine nodes are created with it and engines are filtered
     * against it.
     */
    protected final IProjectAreaHandle fProjectAreaHandle;

    /**
     * content provider associated with the subtree being processed
     */
    protected final BuildDomainContentProvider fContentProvider;

    /**
     * Creates the build domain listener for build definitions.
     * 
     * @param contentProvider
     *            the content provider associated with the given subtree
     *            (non-null)
     * @param projectAreaHandle
     *            the project area the subtree belongs to (non-null)
     * @param parent
     *            the parent node for the nodes
     * @param children
     *            the build definition nodes beneath the given parent node
     *            (non-null)
     */
    public BuildDomainItemChangeListener(BuildDomainContentProvider contentProvider,
            IProjectAreaHandle projectAreaHandle, DomainSubtreeRoot parent, List<BuildDefinitionQueryNode> children) {
        ValidationHelper.validateNotNull("contentProvider", contentProvider); //$NON-NLS-1$
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
        fContentProvider = contentProvider;
        fProjectAreaHandle = projectAreaHandle;
        fTreeParent = parent;
        // Each child is keyed by its item UUID; a later child with the same UUID replaces the
        // earlier one in the map.
        for (BuildDefinitionQueryNode node : children) {
            getItemIdToNodesMap().put(node.getBuildDefinition().getItemId().getUuidValue(), node);
        }
    }

    /**
     * Creates the build domain listener for build engines.
     * 
     * @param contentProvider
     *            the content provider associated with the given subtree (non-null)
     * @param projectAreaHandle
     *            the project area the subtree belongs to (non-null)
     * @param parent
     *            the parent node for the nodes
     * @param children
     *            the build engine nodes beneath the given parent node (non-null)
     */
    public BuildDomainItemChangeListener(BuildDomainContentProvider contentProvider,
            IProjectAreaHandle projectAreaHandle, BuildEnginesNode parent, List<BuildEngineQueryNode> children) {
        ValidationHelper.validateNotNull("contentProvider", contentProvider); //$NON-NLS-1$
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
        fContentProvider = contentProvider;
        fProjectAreaHandle = projectAreaHandle;
        fTreeParent = parent;
        // Engine nodes are keyed by the UUID of the engine inside their status record, which is
        // the same key that add, remove and update look up.
        for (BuildEngineQueryNode node : children) {
            getItemIdToNodesMap().put(node.getBuildEngineStatusRecord().getBuildEngine().getItemId().getUuidValue(),
                    node);
        }
    }

    protected void handleException(TeamRepositoryException exception) {
        // Repository failures are only logged; no node is changed here.
        BuildUIPlugin.log(exception);
    }

    protected void updateBuildEngines(HashSet<IItem> itemsToUpdate) {
        List<IBuildEngine> buildEngines = getBuildEngines(itemsToUpdate);
        if (!buildEngines.isEmpty()) {
            List<BuildEngineQueryNode> nodes = new ArrayList<BuildEngineQueryNode>();
            for (IBuildEngine fetched : buildEngines) {
                BuildEngineQueryNode node = (BuildEngineQueryNode) getItemIdToNodesMap()
                        .get(fetched.getItemId().getUuidValue());
                // Engines with no node in this subtree are skipped, so an update never creates a
                // node.
                if (node != null) {
                    nodes.add(node);
                    fContentProvider.fetchAndUpdate(node);
                }
            }
            // The viewer is checked here because it is called directly rather than through the add
            // or remove helpers.
            if (!nodes.isEmpty() // avoid refresh if nothing is to be done
                    && !isViewerDisposed()) {
                // A null property list asks the viewer to refresh every label of the given nodes.
                getViewer().update(nodes.toArray(), null);
            }

        }

    }

    protected void addBuildEngines(HashSet<IItem> itemsToAdd) {
        List<IBuildEngine> buildEngines = getBuildEngines(itemsToAdd);
        if (!buildEngines.isEmpty()) {
            List<BuildEngineQueryNode> nodes = new ArrayList<BuildEngineQueryNode>();
            for (IBuildEngine buildEngine : buildEngines) {
                // not already in the tree?
                if (getItemIdToNodesMap().get(buildEngine.getItemId().getUuidValue()) == null) {
                    // A new engine has no status yet, so a fresh record is built locally with the
                    // current time as its last contact.
                    IBuildEngineStatusRecord engineStatusRecord = getBuildEngineStatusRecord(buildEngine);
                    BuildEngineQueryNode node = new BuildEngineQueryNode(fProjectAreaHandle, engineStatusRecord);
                    nodes.add(node);
                    getItemIdToNodesMap().put(buildEngine.getItemId().getUuidValue(), node);
                }
            }
            if (!nodes.isEmpty()) {
                addNodesToViewer(fTreeParent, nodes.toArray());
            }

        }
    }

    private IBuildEngineStatusRecord getBuildEngineStatusRecord(IBuildEngine buildEngine) {
        BuildEngineStatusRecordImpl record = (BuildEngineStatusRecordImpl) DtoFactory.eINSTANCE
                .createBuildEngineStatusRecord();
        // The last contact time is the moment the node is built, not a time reported by the
        // engine.
        record.setLastContactTime(new Timestamp(System.currentTimeMillis()));
        record.setBuildEngine(buildEngine);
        return record;
    }

    protected List getSelectedProcessAreas() {
        // The registry records which process areas are selected for this project area; definitions
        // are filtered against them.
        return fContentProvider.getBuildDomain().getConnectedProjectAreaRegistry()
                .getSelectedProcessAreas(fProjectAreaHandle);
    }

    protected void removeBuildEngines(HashSet<IItem> itemsToRemove) {
        List<IBuildEngine> buildEngines = getBuildEngines(itemsToRemove);
        if (!buildEngines.isEmpty()) {
            List<BuildEngineQueryNode> nodes = new ArrayList<BuildEngineQueryNode>();
            for (IBuildEngine engine : buildEngines) {
                // Only engines already keyed in the map give a node to remove; unknown engines are
                // ignored.
                Object node = getItemIdToNodesMap().get(engine.getItemId().getUuidValue());
                if (node != null) {
                    nodes.add((BuildEngineQueryNode) node);
                }
            }
            if (!nodes.isEmpty()) {
                removeNodesFromViewer(fTreeParent, nodes.toArray());
            }

        }
    }

    private List<IBuildEngine> getBuildEngines(HashSet<IItem> items) {
        List<IBuildEngine> buildEngines = new ArrayList<IBuildEngine>();
        // Items that are not build engines, such as definitions, are skipped; an empty set yields
        // an empty list.
        for (Object object : items) {
            if (object instanceof IBuildEngine) {
                buildEngines.add((IBuildEngine) object);
            }
        }
        return buildEngines;
    }

    @Override
    protected void updateControl(HashSet<IItem> itemsToAdd, HashSet<IItem> itemsToRemove, HashSet<IItem> itemsToUpdate) {

        // Definitions are handled by the superclass first; engines are then added, removed and
        // updated in that order.
        super.updateControl(itemsToAdd, itemsToRemove, itemsToUpdate);

        /* handle build engine changes */
        addBuildEngines(itemsToAdd); // they've just been added to the domain
        removeBuildEngines(itemsToRemove); // they've just been removed from the
                                           // domain
        updateBuildEngines(itemsToUpdate); // they've been updated in the domain

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener
     * #shouldShowDefinition(com.ibm.team.build.common.model.IBuildDefinition,
     * org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected boolean shouldShowDefinition(IBuildDefinition definition, IProgressMonitor monitor) {
        boolean showDefinition = false;
        // does the definition belong to a selected process area?
        if (definition.isPropertySet(IBuildDefinition.PROPERTY_PROCESS_AREA)) {
            List<IProcessAreaHandle> selectedProcessAreas = getSelectedProcessAreas();
            for (IProcessAreaHandle handle : selectedProcessAreas) {
                // The definition is shown as soon as its process area matches any selected one; an
                // empty selection hides all definitions.
                if (definition.getProcessArea().sameItemId(handle)) {
                    showDefinition = true;
                    break; // exit the for loop
                }
            }
         }
        return showDefinition;
    }

    protected boolean shouldShowEngine(IBuildEngine engine, IProgressMonitor monitor) {
        boolean showEngine = false;
        // does the engine belong to this project area?
        if (engine.isPropertySet(IBuildEngine.PROPERTY_PROCESS_AREA)) {
            ITeamRepository teamRepository = (ITeamRepository) engine.getOrigin();
            try {
                /* get the process area for the engine */
                IProcessArea processArea = (IProcessArea)teamRepository.itemManager().fetchCompleteItem(engine.getProcessArea(), 0, monitor);
                // The engine is shown only when its process area belongs to this subtree's project
                // area, not when it matches a selected process area as definitions do.
                if (processArea.getProjectArea().sameItemId(fProjectAreaHandle)) {
                    showEngine = true;
                }
            } catch (TeamRepositoryException e) {
                // do nothing and hide the engine
            }
        }
        return showEngine;
    }

    @Override
    protected void filterItemsToAdd(HashSet<IItem> itemsToAdd, IProgressMonitor monitor) {
        super.filterItemsToAdd(itemsToAdd, monitor);
        List<IBuildEngine> buildEngines = getBuildEngines(itemsToAdd);
        if (!buildEngines.isEmpty()) {
            // The engines are collected into a separate list first, so removing hidden ones from
            // itemsToAdd here never modifies the set while it is being iterated.
            for (IBuildEngine engine : buildEngines) {
                if (!shouldShowEngine(engine, monitor)) {
                    itemsToAdd.remove(engine);
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener#getViewer()
     */
    @Override
    public StructuredViewer getViewer() {
        return fContentProvider.getTreeViewer();
    }

    /**
     * Tests if the viewer is disposed.
     * 
     * @return true if the viewer is disposed
     */
    private boolean isViewerDisposed() {
        StructuredViewer viewer = getViewer();
        // A missing viewer counts as disposed, so callers skip viewer calls in both cases.
        return viewer == null || viewer.getControl().isDisposed();
    }

    /**
     * Adds the nodes with the specified elements under the specified parent.
     * 
     * @param parent
     *            the parent
     * @param nodes
     *            the new nodes
     */
    @Override
    public void addNodesToViewer(Object parent, Object[] nodes) {
        // The viewer is cast to TreeViewer because adding under a parent needs the tree form.
        if (!isViewerDisposed()) {
            ((TreeViewer) getViewer()).add(parent, nodes);
        }
    }

    /**
     * Removes the corresponding child nodes from the viewer.
     * 
     * @param parent
     *            the parent node
     * @param nodes
     *            the object representing the corresponding child nodes under
     *            parent
     */
    @Override
    public void removeNodesFromViewer(Object parent, Object[] nodes) {
        // Removal is skipped once the viewer is gone, so late change events never touch a disposed
        // control.
        if (!isViewerDisposed()) {
            ((TreeViewer) getViewer()).remove(parent, nodes);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener#getParent()
     */
    @Override
    protected Object getParent() {
        return fTreeParent;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener#getProjectAreaHandle()
     */
    @Override
    protected IProjectAreaHandle getProjectAreaHandle() {
        return fProjectAreaHandle;
    }

}
