/*
 * Sorts the port-details tree in two stages. Each element first gets a category number from its
 * runtime type and state, and lower numbers sort first. Elements in the same category are then
 * ordered by path, folder UUID, name or label text, depending on their type. compare always
 * computes both categories first, so the type-specific tie-breaks only ever see elements of the
 * same category. Pairs that none of the tie-breaks handle fall back to ViewerSorter's default
 * comparison.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentTypeChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.EncodingChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ExecutableBitChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.LineDelimiterChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.MoveChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortChangesContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortNodesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PropertyChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.SymbolicLinkChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeParentNode;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class CurrentPortDetailsComparator extends ViewerSorter {

	@Override
	public int category(Object element) {
		// Numbers grow roughly with depth in the tree: unresolved source 1, container 2, parent
		// nodes 3–4, local and conflict items 10–17, versionable nodes 20–21, change details
		// 30–40, and any element that no branch claims ends at 50.
		if (element instanceof IUnresolvedSource) {
			return 1;
		} else if (element instanceof PortChangesContainerNode) {
			return 2;
		} else if (element instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode node = (VersionableChangeParentNode)element;
			// Parent nodes without a path hint get 3 and so sort ahead of parent nodes that have
			// one.
			if (node.getPathHint() == null) {
				return 3;
			} else {
				return 4;
			}
		} else if (element instanceof ILocalFolder) {
			return 10;
		} else if (element instanceof IUnresolvedFolder) {
			return 11;
		} else if (element instanceof ILocalChange) {
			// Local changes whose target is a folder handle get 12 and sort before all other local
			// changes, which get 13.
			return ((ILocalChange)element).getTarget() instanceof IFolderHandle ? 12 : 13;
		} else if (element instanceof IConflictItem) {
			IConflictItem conflict = (IConflictItem)element;
			ILogicalChange logicalChange = conflict.getLogicalChange();
			// A conflict type other than 1, 2 or 3 leaves the switch without returning and falls
			// through to the checks below.
			switch (conflict.getType()) {
				case 1: {
					// Within type 1, a logical change of kind 1 with conflictType 9 gets 14 and
					// sorts before the other type-1 conflicts at 15; the cast relies on kind 1
					// meaning the change is an ILogicalConflict.
					boolean modMod = logicalChange.kind() == 1 && ((ILogicalConflict)logicalChange).conflictType() == 9;
					return modMod ? 14 : 15;
				}
					
				case 2: return 16;
				case 3: return 17;
			}
		}
		// This is a new if rather than an else-if, so it is also reached by anything above that
		// did not return, such as a conflict of another type.
		if (element instanceof VersionableChangeNode) {
			VersionableChangeNode node = (VersionableChangeNode)element;
			IVersionableHandle versionable = node.getVersionable();
			if (versionable instanceof IFolderHandle)
				return 20;
			else return 21;
		}
		else if (element instanceof AbstractChangeDetailNode) {
			AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode)element;
			// Order matters here: a MoveChangeDetailNode that is a move gets 35 even if it is also
			// a rename. Only a rename that is not a move gets 39, and a move node that is neither
			// drops through to 50.
			if (changeDetailNode instanceof ContentChangeDetailNode)
				return 30;			
			else if (changeDetailNode instanceof ContentTypeChangeDetailNode)
				return 31;
			else if (changeDetailNode instanceof EncodingChangeDetailNode)
				return 32; 
			else if (changeDetailNode instanceof ExecutableBitChangeDetailNode)
				return 33; 
			else if (changeDetailNode instanceof LineDelimiterChangeDetailNode)
				return 34;		
			else if (changeDetailNode instanceof MoveChangeDetailNode && ((MoveChangeDetailNode)changeDetailNode).isMove())
				return 35;
			else if (changeDetailNode instanceof PropertyChangeDetailNode) {
				PropertyChangeDetailNode node = (PropertyChangeDetailNode)element;
				// Added properties get 36 and deleted ones 37; modified properties and any other
				// property change share 38.
				if (node.isAdded())
					return 36;
				if (node.isDeleted())
					return 37;
				if (node.isModified())
					return 38;
				return 38;
			}
			else if (changeDetailNode instanceof MoveChangeDetailNode && ((MoveChangeDetailNode)changeDetailNode).isRename() && !((MoveChangeDetailNode)changeDetailNode).isMove())
				return 39;
			else if (changeDetailNode instanceof SymbolicLinkChangeDetailNode)
				return 40;
		} 
	
		return 50;
	}
	
	/**
	 * Different categories decide the order at once, and the name-based tie-breaks below only run
	 * for pairs in the same category.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		// Categories are small non-negative ints, so the subtraction cannot overflow; for example,
		// source (1) against container (2) gives -1, so the source comes first.
		if (cat1 != cat2) return cat1 - cat2;
				
		if (e1 instanceof IUnresolvedFolder && e2 instanceof IUnresolvedFolder) {
			IUnresolvedFolder pathName1 = (IUnresolvedFolder)e1;
			IUnresolvedFolder pathName2 = (IUnresolvedFolder)e2;
			// Unresolved folders sort by path, ignoring case.
			return pathName1.getPath().compareToIgnoreCase(pathName2.getPath());
		} else if (e1 instanceof VersionableChangeParentNode && e2 instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode v1 = (VersionableChangeParentNode)e1; 
			VersionableChangeParentNode v2 = (VersionableChangeParentNode)e2;
			String[] v1PathHint = v1.getPathHint();
			String[] v2PathHint = v2.getPathHint();
			// Equal categories mean both path hints are null (category 3) or both are set
			// (category 4). So category-4 pairs compare by joined path string, and category-3
			// pairs by folder UUID when both are present; otherwise the pair falls through.
			if (v1PathHint != null && v2PathHint != null) {
				return PortNodesUtil.getPathString(v1PathHint, true).compareToIgnoreCase(PortNodesUtil.getPathString(v2PathHint, true));
			} else if (v1.getFolderUUID() != null && v2.getFolderUUID() != null) { 
				return v1.getFolderUUID().compareTo(v2.getFolderUUID());
			}
		}
		if (e1 instanceof VersionableChangeNode && e2 instanceof VersionableChangeNode) {
			VersionableChangeNode v1 = (VersionableChangeNode)e1; 
			VersionableChangeNode v2 = (VersionableChangeNode)e2;
			// Versionable nodes sort by name, ignoring case.
			return v1.getName().compareToIgnoreCase(v2.getName());
		}
		else if (e1 instanceof AbstractChangeDetailNode && e2 instanceof AbstractChangeDetailNode) {
			// Details are ordered by the text the viewer shows; the cast requires the viewer to be
			// a ContentViewer.
			IBaseLabelProvider prov = ((ContentViewer)viewer).getLabelProvider();
			String name1;
			String name2;
			if (prov instanceof ILabelProvider) {
				ILabelProvider lprov = (ILabelProvider) prov;
				name1 = lprov.getText(e1);
				name2 = lprov.getText(e2);
			} else {
				name1 = e1.toString();
				name2 = e2.toString();
			}
			
			// Null labels become empty strings so that removeMarkup and the comparator always
			// receive a string. Markup is stripped so formatting tags do not affect the order.
			if (name1 == null)
				name1 = ""; //$NON-NLS-1$
			if (name2 == null)
				name2 = ""; //$NON-NLS-1$
			name1 = CustomTreeViewer.removeMarkup(name1);
			name2 = CustomTreeViewer.removeMarkup(name2);
			return getComparator().compare(name1, name2);
		}
		// Pairs not handled above, including parent nodes without a usable hint or UUID on both
		// sides, use ViewerSorter's default ordering.
		return super.compare(viewer, e1, e2);
	}
}
