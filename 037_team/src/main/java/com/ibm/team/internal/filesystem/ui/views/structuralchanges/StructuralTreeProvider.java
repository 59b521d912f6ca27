/*
 * Supplies the children of each element in the structural changes tree. A SnapshotSyncReport root
 * yields placeholder nodes, a placeholder yields a component query, a modified component yields a
 * folder query, and a folder yields a file query. Any other element goes to a PatchTreeProvider.
 * The flow type, repository, path resolver, operation runner and snapshot pair given at
 * construction are handed on to the queries it creates, so each level works on the same
 * comparison.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.internal.filesystem.ui.patches.PatchTreeProvider;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ComponentsInSyncReportQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.FilesInFolderQuery;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.FoldersInComponentSyncReportQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.OptionalTreeLevel;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.internal.util.ItemId;

final class StructuralTreeProvider implements ITreeProvider {

	/**
	 * Handles every element that none of the structural node types in getChildren match.
	 */
	private PatchTreeProvider contentsTree;
	private IOperationRunner operationRunner;
	private ITeamRepository repo;
	private IPathResolver resolver;
	private FlowType type;
	private SnapshotPair snapshots;
	
	public StructuralTreeProvider(ITeamRepository repo, FlowType type, IOperationRunner operationRunner, IPathResolver resolver, SnapshotPair snapshots) {
		contentsTree = new PatchTreeProvider();
		this.operationRunner = operationRunner;
		this.type = type;
		this.resolver = resolver;
		this.repo = repo;
		this.snapshots = snapshots;
	}

	public ISetWithListeners getChildren(Object element) {
		if (element instanceof SnapshotSyncReport) {
			SnapshotSyncReport report = (SnapshotSyncReport)element;
			
			// With Both, one Incoming and one Outgoing placeholder are returned, each tied to its
			// own side's repository. With a single flow type the placeholder level is skipped by
			// recursing with one placeholder, so components show directly under the root.
			if (type == FlowType.Both) {
				// This is the root of the input element; return the incoming and outgoing placeholders here.
				WritableSetWithListeners result = new WritableSetWithListeners();
				result.add(new StructuralChangesPlaceholderNode(FlowType.Incoming, report, report.getIncoming().getRepository()));
				result.add(new StructuralChangesPlaceholderNode(FlowType.Outgoing, report, report.getOutgoing().getRepository()));
				return result;
			} else {
				return getChildren(new StructuralChangesPlaceholderNode(type, report, report.getOutgoing().getRepository()));
			}
		} else if (element instanceof StructuralChangesPlaceholderNode) {
			StructuralChangesPlaceholderNode placeholderNode = (StructuralChangesPlaceholderNode)element;
			if (placeholderNode.getParent() instanceof SnapshotSyncReport) {
				SnapshotSyncReport syncReport = (SnapshotSyncReport)placeholderNode.getParent();
				// The snapshot passed on is the Outgoing one when the provider's type is Both,
				// otherwise the one for the provider's own type.
				ComponentsInSyncReportQuery nextLevel = new ComponentsInSyncReportQuery(repo, syncReport.getIncoming().getRepository(), syncReport, placeholderNode.getType(), resolver, snapshots.get(type == FlowType.Both ? FlowType.Outgoing : type), operationRunner);
				// When the report has no component changes for the provider's flow type, the
				// component query is wrapped in an OptionalTreeLevel instead of being returned
				// directly.
				if (syncReport.getComponentChanges(this.type).isEmpty()) {
					return (ISetWithListeners) new OptionalTreeLevel(nextLevel, this);
				}
				return nextLevel;		
			}
		} else if (element instanceof StructuralChangesComponentNode) {
			StructuralChangesComponentNode componentNode = (StructuralChangesComponentNode)element;
			FlowType componentFlowType = componentNode.getType();
			// Only a Modify component with a single flow type gets folder children, built from the
			// report and snapshot of that flow type; other components return null.
			if (componentNode.getChangeType() == StructuralChangesComponentNode.ChangeType.Modify && componentFlowType != FlowType.Both) {
				return new FoldersInComponentSyncReportQuery(repo, componentNode.getReport(componentFlowType), componentFlowType, componentNode.getPathResolver(), snapshots.get(componentFlowType), ItemId.forItem(componentNode.getComponent()), operationRunner);
			}
			return null;
		} else if (element instanceof StructuralChangesViewFolderNode) {
			StructuralChangesViewFolderNode folderNode = (StructuralChangesViewFolderNode)element;
			// Files under the folder come from a FilesInFolderQuery created with true.
			return new FilesInFolderQuery(operationRunner, folderNode, true);
		}

		// A placeholder whose parent is not a SnapshotSyncReport also ends up here.
		return contentsTree.getChildren(element);
	}
}
