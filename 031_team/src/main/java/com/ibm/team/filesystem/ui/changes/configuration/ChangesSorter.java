/*
 * Orders the elements of the changes tree viewer and walks that tree to find change entries.
 * category maps each element type to a rank number, and compare orders by rank first, then within
 * a rank by type-specific keys such as names, paths, model order or port state, falling back to
 * the JFace default. findFirstChange and findChanges traverse the viewer's content provider and
 * sort children with the viewer's own sorter, so the walk follows display order; both use isChange
 * to decide what counts as a change. The static compare orders two remote change summaries of the
 * same item by where their activities sit in the activity source or its baseline groups.
 */
package com.ibm.team.filesystem.ui.changes.configuration;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.OfflineManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.PortsCacheManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ContentTypeChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.EncodingChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.ExecutableBitChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.LineDelimiterChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.MoveChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortsContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortChangesContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortNodesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PropertyChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.SymbolicLinkChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeParentNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OriginalSourceChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SourceChangeSetNode;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.ui.changes.views.PatchedDirectory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Several rank numbers are shared by unrelated types (PatchModel and IUnresolvedSource both get 0,
 * OfflineManager.UnreachableWorkspace and ILocalChangeSource both get 1), so two such elements tie
 * on category and are then ordered by compare's later tests.
 */
public class ChangesSorter extends ViewerSorter {
    
	@Override
    public int category(Object element) {
		if (element instanceof PatchModel)
			return 0;
        else if (element instanceof OfflineManager.UnreachableWorkspace)
            return 1;
        else if (element instanceof IWorkspaceSyncContext) { 
            IWorkspaceSyncContext wsc = (IWorkspaceSyncContext)element;
            // Streams get rank 2 and plain workspaces rank 3, so every stream sits above every
            // workspace.
            return wsc.getLocal().isStream() ? 2 : 3; // streams first then workspaces
        }
        else if (element instanceof IUnresolvedSource)
            return 0;
        else if (element instanceof ILocalChangeSource)
            return 1;
        else if (element instanceof PortsNode)
            return 2;
        else if (element instanceof IOutgoingActivitySource)
            return 3;
        else if (element instanceof IIncomingActivitySource)
            return 4;
        else if (element instanceof ISuspendedActivitySource)
            return 5;
        else if (element instanceof ILocalFolder)
            return 10;
        else if (element instanceof IUnresolvedFolder)
            return 10;
        else if (element instanceof ILocalChange) {
        	// A change whose target is a folder ranks 11, ahead of file and other targets at 12,
        	// so folder changes list first.
        	if (((ILocalChange) element).getTarget() instanceof IFolderHandle) {
            	return 11;
        	}
        	return 12;
        } else if (element instanceof IConflictItem) {
            IConflictItem conflict = (IConflictItem)element;
            ILogicalChange logicalChange = conflict.getLogicalChange();
            // Conflict type 1 splits into 13 or 14: only when the logical change has kind 1 is it
            // cast to ILogicalConflict, and conflictType 9 then gives 13. Types 2 and 3 give 15
            // and 16; any other type leaves the switch without returning and continues to the
            // tests below.
            switch (conflict.getType()) {
            case 1:
            	boolean modMod = false;
		        if (logicalChange.kind() == 1) {
		        	ILogicalConflict lc= (ILogicalConflict)logicalChange;
		        	if (lc.conflictType() == 9) {
		        		modMod = true;
		        	}
		        }
	            return modMod ? 13 : 14;
            case 2:
                return 15;
            case 3:
				return 16;
            }
        }
        // A fresh if is used here because the conflict switch can fall through; such an element
        // may still match a later type or end at 101.
        if (element instanceof ILocalConflictItem)
            return 17;
        else if (element instanceof IRemoteActivity)
            return 20;
        else if (element instanceof IBaselineGroup)
            return 21;
        else if (element instanceof ISubcomponentChange)
        	return 30;
        else if (element instanceof IActivityFolder)
            return 31;
		else if (element instanceof IFileSystemWorkItem)
			return 32;
		else if (element instanceof PatchedDirectory)
			return 33;
		else if (element instanceof CurrentPortNode)
			return 34;
        else if (element instanceof OriginalSourceChangeSetNode)
            return 35;
        else if (element instanceof SourceChangeSetNode)
            return 36;
        else if (element instanceof IRemoteChangeSummary) {
        	// Summaries whose item is a folder rank 40, others 41, keeping folders above files
        	// among remote changes.
        	return ((IRemoteChangeSummary)element).getItem() instanceof IFolderHandle ? 40 : 41;
        } else if (element instanceof CurrentPortContainerNode)
            return 50;
        else if (element instanceof PendingPortsContainerNode)
            return 51;
        else if (element instanceof PortChangesContainerNode)
            return 60;
        else if (element instanceof VersionableChangeParentNode) {
            VersionableChangeParentNode node = (VersionableChangeParentNode)element;
            // Parent nodes without a path hint rank 70 and so come before those that carry one.
            if(node.getPathHint() == null) {
            	return 70;
            } else {
            	return 71;
            }
        }
        else if (element instanceof VersionableChangeNode) {
            VersionableChangeNode node = (VersionableChangeNode)element;
            IVersionableHandle versionable = node.getVersionable();
            // Folder versionables rank 80, all other versionables 81.
            if (versionable instanceof IFolderHandle) {
            	return 80;
            } else {
            	return 81;
            }
        }
        else if (element instanceof AbstractChangeDetailNode) {
        	AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode) element;
            // Detail nodes are ranked by kind from 90 to 100. A MoveChangeDetailNode ranks 95 when
            // isMove is true, 99 when it is only a rename, and drops to 101 when it is neither; a
            // detail subtype not named here also ends at 101.
            if (changeDetailNode instanceof ContentChangeDetailNode) {
            	return 90;
            } else if (changeDetailNode instanceof ContentTypeChangeDetailNode) {
            	return 91;
            } else if (changeDetailNode instanceof EncodingChangeDetailNode) {
            	return 92;
            } else if (changeDetailNode instanceof ExecutableBitChangeDetailNode) {
            	return 93;
            } else if (changeDetailNode instanceof LineDelimiterChangeDetailNode) {
            	return 94;
            } else if (changeDetailNode instanceof MoveChangeDetailNode
            		&& ((MoveChangeDetailNode)changeDetailNode).isMove()) {
            	return 95;
        	} else if (changeDetailNode instanceof PropertyChangeDetailNode) {
                // Added properties rank 96 and deleted 97; modified ones and any property with
                // none of these flags share 98.
                PropertyChangeDetailNode node = (PropertyChangeDetailNode)element;
                if (node.isAdded()) {
    				return 96;
                } else if (node.isDeleted()) {
    				return 97;
                }
                else if (node.isModified()) {
                	return 98;
                }
            	return 98;
            } else if (changeDetailNode instanceof MoveChangeDetailNode
            		&& ((MoveChangeDetailNode)changeDetailNode).isRename()
            		&& !((MoveChangeDetailNode)changeDetailNode).isMove()) {
            	return 99;
            } else if (changeDetailNode instanceof SymbolicLinkChangeDetailNode) {
            	return 100;
            }
        }
        // Default rank for every element no earlier test claimed, placing it after all known
        // kinds.
        return 101;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Ranks lie between 0 and 101, so the subtraction can't overflow and its sign alone
        // decides the order when categories differ.
        int cat1 = category(e1);
        int cat2 = category(e2);
        if (cat1 != cat2) {
            return cat1 - cat2;
        } else if (e1 instanceof OfflineManager.UnreachableWorkspace && e2 instanceof OfflineManager.UnreachableWorkspace) {
            OfflineManager.UnreachableWorkspace uw1 = (OfflineManager.UnreachableWorkspace)e1;
            OfflineManager.UnreachableWorkspace uw2 = (OfflineManager.UnreachableWorkspace)e2;
            // Unreachable workspaces are ordered by name, ignoring case.
            return uw1.getName().compareToIgnoreCase(uw2.getName());
        } else if (e1 instanceof IWorkspaceSyncContext && e2 instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext wsc1 = (IWorkspaceSyncContext)e1;
            IWorkspaceSyncContext wsc2 = (IWorkspaceSyncContext)e2;
            IWorkspaceConnection   wc1 = wsc1.getLocal();
            IWorkspaceConnection   wc2 = wsc2.getLocal();
            ConnectionFacade     wc1ri = wsc1.getRemoteIncomingConnectionDescriptor();
            ConnectionFacade     wc2ri = wsc2.getRemoteIncomingConnectionDescriptor();
            ConnectionFacade     wc1ro = wsc1.getRemoteOutgoingConnectionDescriptor();
            ConnectionFacade     wc2ro = wsc2.getRemoteOutgoingConnectionDescriptor();
            // Orders by the local connection's name, then breaks ties with the remote incoming
            // name and finally the remote outgoing name; each connection object is dereferenced,
            // so each context must supply all three.
            int compare = wc1.getName().compareToIgnoreCase(wc2.getName());
            compare = (compare != 0) ? compare : wc1ri.getName().compareToIgnoreCase(wc2ri.getName());
            compare = (compare != 0) ? compare : wc1ro.getName().compareToIgnoreCase(wc2ro.getName());
            return compare;
        } else if (e1 instanceof LoadedConfigurationDescriptor && e2 instanceof LoadedConfigurationDescriptor) {
            LoadedConfigurationDescriptor lcd1 = (LoadedConfigurationDescriptor)e1;
            LoadedConfigurationDescriptor lcd2 = (LoadedConfigurationDescriptor)e2;
            // Reads the componentName field directly and compares it without regard to case.
            return lcd1.componentName.compareToIgnoreCase(lcd2.componentName);
        } else if (e1 instanceof IComponentSyncContext && e2 instanceof IComponentSyncContext) {
            
        	IComponentSyncContext context1 = (IComponentSyncContext) e1;
            IComponentSyncContext context2 = (IComponentSyncContext)e2;
            
            IComponent component1 = context1.getComponent();
            IComponent component2 = context2.getComponent();
            
            ConnectionFacade connIncoming1 = context1.getRemoteIncomingConnection();
            ConnectionFacade connIncoming2 = context2.getRemoteIncomingConnection();
           
            ConnectionFacade connOutgoing1 = context1.getRemoteOutgoingConnection();
            ConnectionFacade connOutgoing2 = context2.getRemoteOutgoingConnection();
            
            // Component name decides first; equal names fall back to the incoming and then the
            // outgoing remote connection names.
            int compareComponent = component1.getName().compareToIgnoreCase(component2.getName());
            compareComponent = (compareComponent != 0) ? compareComponent :
                                  connIncoming1.getName().compareToIgnoreCase(connIncoming2.getName());
            compareComponent = (compareComponent != 0) ? compareComponent :
                                  connOutgoing1.getName().compareToIgnoreCase(connOutgoing2.getName());
            
            return compareComponent;
            
        } else if (e1 instanceof IUnresolvedFolder && e2 instanceof IUnresolvedFolder) {
            IUnresolvedFolder pathName1 = (IUnresolvedFolder)e1;
            IUnresolvedFolder pathName2 = (IUnresolvedFolder)e2;
            // Unresolved folders sort by path string, ignoring case.
            return pathName1.getPath().compareToIgnoreCase(pathName2.getPath());
        } else if (e1 instanceof IActivityFolder && e2 instanceof IActivityFolder) {
            IActivityFolder folder1 = (IActivityFolder)e1;
            IActivityFolder folder2 = (IActivityFolder)e2;
            // Activity folders likewise sort by their path, ignoring case.
            return folder1.getPath().compareToIgnoreCase(folder2.getPath());
        } else if (e1 instanceof IRemoteChangeSummary && e2 instanceof IRemoteChangeSummary) {
            IRemoteChangeSummary change1 = (IRemoteChangeSummary)e1;
            IRemoteChangeSummary change2 = (IRemoteChangeSummary)e2;
            // Remote change summaries of the same rank are ordered by their after path, ignoring
            // case.
            return change1.getAfterPath().compareToIgnoreCase(change2.getAfterPath());
        } else if (e1 instanceof IRemoteActivity && e2 instanceof IRemoteActivity) {        	
            IRemoteActivity activity1 = (IRemoteActivity)e1;
            IRemoteActivity activity2 = (IRemoteActivity)e2;
            
			// The pinning test needs a workspace and a change set, since both feed the ports cache
			// lookup; e1 is checked before e2, so a pinned e1 returns -1 without looking at e2.
			if (activity1 instanceof IOutgoingRemoteActivity 
					&& activity1.getActivitySource().getWorkspace() != null
					&& activity1.getChangeSet() != null) {
				
				// if the outgoing change set is going to the target of the Current Port, put it at the top of the list.
				if(PortsCacheManager.getInstance().isPortTargetOfCurrentPort(
						activity1.getChangeSet(), 
						activity1.getActivitySource().getTeamRepository(), 
						activity1.getActivitySource().getWorkspace(), 
						activity1.getChangeSet().getComponent())) {
					
					// A negative result moves e1 ahead of e2.
					return -1;
				}
			}
			
			// Same test for e2; a pinned e2 yields 1 so it moves ahead of e1.
			if (activity2 instanceof IOutgoingRemoteActivity 
					&& activity2.getActivitySource().getWorkspace() != null
					&& activity2.getChangeSet() != null) {
				if(PortsCacheManager.getInstance().isPortTargetOfCurrentPort(
						activity2.getChangeSet(), 
						activity2.getActivitySource().getTeamRepository(), 
						activity2.getActivitySource().getWorkspace(), 
						activity2.getChangeSet().getComponent())) {
					return 1;
				}
			}
						
			// Without a pinned activity, order comes from the model of activity1's source, so
			// activities keep the order that model defines.
			return activity1.getActivitySource().getModel().compare(activity1, activity2);
		} else if (e1 instanceof IOutgoingRemoteActivity && e2 instanceof IOutgoingRemoteActivity) {
            IOutgoingRemoteActivity activity1 = (IOutgoingRemoteActivity)e1;
            IOutgoingRemoteActivity activity2 = (IOutgoingRemoteActivity)e2;
            return activity1.getActivitySource().getModel().compare(activity1, activity2);
        } else if (e1 instanceof IBaselineGroup && e2 instanceof IBaselineGroup) {
            IBaselineGroup g1 = (IBaselineGroup)e1;
            IBaselineGroup g2 = (IBaselineGroup)e2;
            // Baseline groups are ordered by ComponentBaselineUtil.compareTo.
            return ComponentBaselineUtil.compareTo(g1, g2);
        }else if(e1 instanceof VersionableChangeParentNode && e2 instanceof VersionableChangeParentNode) {
        	VersionableChangeParentNode v1 = (VersionableChangeParentNode)e1;
            VersionableChangeParentNode v2 = (VersionableChangeParentNode)e2;
            String[] v1PathHint = v1.getPathHint();
            String[] v2PathHint = v2.getPathHint();
            // Both path hints present: compare the strings PortNodesUtil.getPathString builds from
            // them, ignoring case. Otherwise both folder UUIDs must be present; if neither pair is
            // complete, no value is returned here and the later tests and the default comparison
            // decide.
            if(v1PathHint != null && v2PathHint != null) {
            	return PortNodesUtil.getPathString(v1PathHint, true).compareToIgnoreCase(PortNodesUtil.getPathString(v2PathHint, true)); 
            } else if(v1.getFolderUUID() != null && v2.getFolderUUID() != null) {            	
            	return v1.getFolderUUID().compareTo(v2.getFolderUUID());
            }
        }
        // This starts a new if rather than an else-if, so pairs left undecided by the tests above
        // are still checked here and below.
        if(e1 instanceof VersionableChangeNode && e2 instanceof VersionableChangeNode) {
        	VersionableChangeNode v1 = (VersionableChangeNode)e1;
            VersionableChangeNode v2 = (VersionableChangeNode)e2;
            // Versionable change nodes sort by name, ignoring case.
            return v1.getName().compareToIgnoreCase(v2.getName());
        } else if(e1 instanceof PendingPortNode && e2 instanceof PendingPortNode) {
        	PendingPortNode p1 = (PendingPortNode)e1;
            PendingPortNode p2 = (PendingPortNode)e2;        
            
            PendingPortsContainerNode parent1 = p1.getParentNode();
            PendingPortsContainerNode parent2 = p2.getParentNode();
            
            // Pending ports under the same parent keep the parent's child order: indexes 2 and 0
            // give 2, placing p1 after p2. Different or missing parents fall through to the
            // default comparison.
            if(parent1 != null && parent2 != null) {
            	if(parent1.equals(parent2)) {
            		   
                    int index1 = parent1.getChildPendingPorts().indexOf(p1);
                    int index2 = parent1.getChildPendingPorts().indexOf(p2);

                    return (index1 - index2);                    
            	}
            }            
        }
        if (e1 instanceof ISubcomponentChange && e2 instanceof ISubcomponentChange){
        	ISubcomponentChange s1 = (ISubcomponentChange)e1;
        	ISubcomponentChange s2 = (ISubcomponentChange)e2;
        	IComponent c1 = s1.getComponent();
        	IComponent c2 = s2.getComponent();
    		// Differing change types: an Addition always sorts first, and any other pairing puts
    		// s2 first.
    		if (!s1.getChangeType().equals(s2.getChangeType())) {
    			if (s1.getChangeType().equals(ISubcomponentChange.ChangeType.Addition))
    				return -1;
    			return 1;
    		}
        	
    		// With both components resolved, those present in the workspace come before missing
    		// ones, and the rest sort by component name.
    		if (c1 != null && c2 != null){  	
    			if (s1.isComponentMissingFromWorkspace() && !s2.isComponentMissingFromWorkspace()){
    				return 1;
    			}
    			if (!s1.isComponentMissingFromWorkspace() && s2.isComponentMissingFromWorkspace()){
    				return -1;
    			}
    			
    			return c1.getName().compareToIgnoreCase(c2.getName());
    		}
    		// A resolved component sorts before an unresolved one.
    		if (c1 != null)
    			return -1;
    		if (c2 != null)
    			return 1;
    		
    		// Neither component is resolved, so the component handles' item IDs give a stable
    		// order.
    		return s1.getComponentHandle().getItemId().compareTo(s2.getComponentHandle().getItemId());
        	
        }
        
        // The JFace default compares the elements' label text; equal labels on two
        // PatchedDirectory elements are then split by their path strings, ignoring case.
        int result = super.compare(viewer, e1, e2);
        if (result == 0 && e1 instanceof PatchedDirectory && e2 instanceof PatchedDirectory) {
        	PatchedDirectory pd1 = (PatchedDirectory) e1;
        	PatchedDirectory pd2 = (PatchedDirectory) e2;
        	result = pd1.getPath().toString().compareToIgnoreCase(pd2.getPath().toString());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static Object findFirstChange(TreeViewer viewer, Object element, Object childMark, boolean childOnly) {
        ITreeContentProvider provider = (ITreeContentProvider)viewer.getContentProvider();
        
        // the sorter and filter should be matched to give correct results,
        // but in cases where that can't be ensured, the sorting could be skipped
        ViewerSorter sorter = viewer.getSorter();
        
		if (element == null)
			element = viewer.getInput();

		Object[] elements = provider.getChildren(element);
        if (elements != null && elements.length > 0) {
            
            // sort children so we'll traverse them in order left-to-right
            if (sorter != null) {
                // Sorting the child array in place makes the walk match what the user sees.
                sorter.sort(viewer, elements);
            }
            
            // start with the childMark if specified
            int index = 0;
            // childMark is matched by identity; if it isn't among the children, index stays 0 and
            // the whole list is searched.
            if (childMark != null) {
                for (int i = 0; i < elements.length; ++i) {
                    if (elements[i] == childMark) {
                        index = i + 1;
                        break;
                    }
                }
            }
            
            for (int i = index; i < elements.length; ++i) {
                Object child = elements[i];
                // A change is returned as soon as it is met, without searching inside it.
                if (isChange(child))
                    return child;
                
                // Descending with childOnly true keeps the recursive call from climbing back up,
                // since this loop already covers later siblings.
                child = findFirstChange(viewer, child, null, true);
                if (child != null)
                    return child;
            }
        }
        
        if (!childOnly) {
            // Passing element as the mark makes the parent's search skip everything up to and
            // including the subtree just searched.
            Object parent = provider.getParent(element);
            if (parent != null)
                return findFirstChange(viewer, parent, element, false);
        }
        
        return null;
    }

    @SuppressWarnings("unchecked")
    public static void findChanges(TreeViewer viewer, Object element, List result) {
        ITreeContentProvider provider = (ITreeContentProvider)viewer.getContentProvider();
        
        // the sorter and filter should be matched to give correct results,
        // but in cases where that can't be ensured, the sorting could be skipped
        ViewerSorter sorter = viewer.getSorter();
        
 		if (element == null)
			element = viewer.getInput();

		Object[] elements = provider.getChildren(element);
        if (elements == null || elements.length == 0)
            return;
        
        // sort children so we'll traverse them in order left-to-right
        if (sorter != null)
            sorter.sort(viewer, elements);
        
        for (int i = 0; i < elements.length; ++i) {
            Object child = elements[i];
            if (isChange(child))
                result.add(child);
            else
                findChanges(viewer, child, result);
        }
    }

    /**
     * Orders two summaries of the same item by where their activities occur; 0 means unrelated,
     * returned for a null or different item, the same activity, or different activity sources. An
     * activity listed earlier sorts after a later one: indexes 0 and 3 give 1.
     */
    public static int compare(IRemoteChangeSummary element, IRemoteChangeSummary other) {
        if (element.getItem() == null || !element.getItem().sameItemId(other.getItem()))
            return 0;
        if (element.getActivity() == other.getActivity())
            return 0;
        if (element.getActivity().getActivitySource() != other.getActivity().getActivitySource())
            return 0;
        
        IActivitySource source = element.getActivity().getActivitySource();
        
        int index1, index2;
        
        // Activities in an IActivitySource are sorted simply.
        
        List activities = source.getActivities();
        // Activities listed directly in the source rank against each other first; one found there
        // ranks after one that isn't.
        index1 = activities.indexOf(element.getActivity());
        index2 = activities.indexOf(other.getActivity());
        if (index1 >= 0 && index2 >= 0)
            return index1 < index2 ? 1 : -1;
        if (index1 >= 0)
            return 1;  // item is on outgoing, other is on baseline
        if (index2 >= 0)
            return -1; // item is on baseline, other is on outgoing
        
        // At this point both activities are in baseline groups.
        
        IBaselineGroup bg1 = ComponentSyncUtil.getBaselineGroup(element.getActivity());
        // Activities not listed in the source are looked up in baseline groups; if either has no
        // group the order stays undecided.
        IBaselineGroup bg2 = ComponentSyncUtil.getBaselineGroup(other.getActivity());
        if (bg1 == null || bg2 == null)
            return 0;
        
        // Within one group the same list-position rule applies; 0 is returned when neither
        // activity is in the group's list.
        if (bg1 == bg2) {
            activities = bg1.getActivities();
            index1 = activities.indexOf(element.getActivity());
            index2 = activities.indexOf(other.getActivity());
            if (index1 >= 0 && index2 >= 0)
                return index1 < index2 ? 1 : -1;
            if (index1 >= 0)
                return 1;
            if (index2 >= 0)
                return -1;

            return 0;
        }
        
        // Different groups compare by their position in the source's baselines list; an earlier
        // baseline sorts after a later one, and a group missing from the list has index -1.
        List baselines = source.getBaselines();
        index1 = baselines.indexOf(bg1);
        index2 = baselines.indexOf(bg2);
        return index1 < index2 ? 1 : -1;
    }
    
    /**
     * Remote change summaries, local changes, conflict items and local conflict items count as
     * changes; this is the test both tree walks use to stop.
     */
    static boolean isChange(Object element) {
        if (element instanceof IRemoteChangeSummary ||
                element instanceof ILocalChange ||
                element instanceof IConflictItem ||
                element instanceof ILocalConflictItem)
            return true;
        return false;
    }

}
