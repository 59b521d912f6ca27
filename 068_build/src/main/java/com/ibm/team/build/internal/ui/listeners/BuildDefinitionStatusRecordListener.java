package com.ibm.team.build.internal.ui.listeners;

import com.ibm.team.build.internal.client.IBuildDefinitionStatusRecordListener;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of IBuildDefinitionStatusRecordListener that updates build definition query tree nodes in the
 * Eclipse GUI.
 */
public class BuildDefinitionStatusRecordListener implements
		IBuildDefinitionStatusRecordListener {

	protected final Map<String, BuildDefinitionQueryNode> fItemIdToNode; // map of build definition UUID values to query tree nodes
	protected final StructuredViewer fViewer; // viewer for an Eclipse GUI
	
	public BuildDefinitionStatusRecordListener(StructuredViewer viewer, BuildDefinitionQueryNode[] buildDefinitionQueryNodes) {
		fViewer = viewer;
		// Wrapped so puts from addDefinitions and gets from recordsReceived on different threads
		// stay consistent.
		fItemIdToNode = Collections.synchronizedMap(new HashMap<String, BuildDefinitionQueryNode>());
		addDefinitions(buildDefinitionQueryNodes);
	}
	
	/**
	 * Add nodes to be updated. Should be called when definitions are added to the tree.
	 * 
	 * @param buildDefinitionQueryNodes
	 */
	public void addDefinitions(BuildDefinitionQueryNode[] buildDefinitionQueryNodes) {
		for (BuildDefinitionQueryNode node : buildDefinitionQueryNodes) {
			// A node for the same definition UUID replaces the earlier one.
			fItemIdToNode.put(node.getBuildDefinition().getItemId().getUuidValue(), node);
		}
	}

	public void recordsReceived(IBuildDefinitionStatusRecord[] statusRecords) {
		// A set, so a definition with several records in one call is updated once, with the last
		// record's definition and status.
		final Set<BuildDefinitionQueryNode> nodesToUpdate = new HashSet<BuildDefinitionQueryNode>();
		for (IBuildDefinitionStatusRecord statusRecord : statusRecords) {
			// Records for definitions that are not being watched are ignored.
			BuildDefinitionQueryNode node = fItemIdToNode.get(statusRecord.getBuildDefinition().getItemId().getUuidValue());
			// received status for a definition that is being watched, so need to update that node
			if (node != null) {
				// Set the new build definition (since it may not be what is shown in the tree) and status
				node.setBuildDefinition(statusRecord.getBuildDefinition());
				node.setStatus(statusRecord.getStatus());
				nodesToUpdate.add(node);
			}
		}

		// Update all of the nodes in the tree asynchronously
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				asyncUpdateViewer(nodesToUpdate.toArray());
			}
		});
	}

	protected void asyncUpdateViewer(Object[] nodesToUpdate) {
		// The viewer may be missing or disposed by the time this runs on the UI thread.
		if (fViewer != null && fViewer.getControl() != null && !fViewer.getControl().isDisposed()) {
			fViewer.update(nodesToUpdate, null);
		}
	}
}
