/*
 * Links a changes tree view to compare editors, and holds the static rules that decide what that
 * view shows, how its rows are labelled and how they are decorated. On the instance side,
 * selection updates go to SearchChanges and reset navigation. gotoDifference first moves within an
 * open in-place compare editor, then steps through the tree's changes, selecting each one and
 * opening it in an internal or external compare tool. setEditor records the reusable editor those
 * tools share. On the static side, preferences decide which component contexts and activity
 * sources are visible, ContentDescription turns per-context counts into summary strings, and
 * BitSet flags are computed for the view title, for workspaces and for unresolved folders.
 */
package com.ibm.team.filesystem.ui.changes.configuration;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.locks.LockQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.ICompareEditorListener;
import com.ibm.team.filesystem.ui.changes.actions.OpenConflictInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenConflictInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenShareableInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenShareableInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.changes.views.FlowDecoratorUtil;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.ImageUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ICompareNavigator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Handed to the in-place compare actions as their ICompareEditorListener, so created(input) can
 * record the compare input they report. The fields currentChange, input and editor carry
 * navigation state between calls to gotoDifference.
 */
public class LocalConfiguration implements INavigatable, ICompareEditorListener {
    
	/**
	 * Provides the shell and workbench page that every compare action opened by newCurrentChange
	 * needs.
	 */
	IViewPart part;
    TreeViewer viewer;
    
    Color folderBackground;
    Color sameOccurrenceBackground;
    private IPartListener editorListener;
    
    /**
     * Element that the last navigation step selected. When null, the next gotoDifference starts
     * again from the viewer's own selection.
     */
    Object currentChange;
    /**
     * Compare input last reported through created(). gotoDifference sets it back to null once the
     * open editor has no more differences in the requested direction.
     */
    CompareEditorInput input;
    SearchChanges searchChanges;
    
    ImageUtil imageUtil;
	/**
	 * Reusable compare editor set by setEditor and set back to null by the part listener on a
	 * close notification. In-place actions receive it so they can reuse the open editor.
	 */
	private IEditorPart editor;

    public LocalConfiguration(IViewPart part, TreeViewer viewer) {
        super();
        this.part = part;
        this.viewer = viewer;
        
        // imageUtil holds the title images built by getTitleImage. dispose() releases it and sets
        // it to null, so getTitleImage is only valid before dispose.
        imageUtil = new ImageUtil();
        
        searchChanges = new SearchChanges(viewer);
        
        // The colour belongs to the plugin's JFace colour registry. That is why dispose only drops
        // this reference and never disposes the colour.
        sameOccurrenceBackground = UiPlugin.getDefault().getColorRegistry().getColor("OCCURRENCES"); //$NON-NLS-1$
    }

    public void created(CompareEditorInput input) {
        this.input = input;
    }

    /**
     * Uses only the first selected element. If the user selects something other than the element
     * navigation last reached, currentChange is cleared, so the next gotoDifference starts from
     * the new selection.
     */
    public void updateSelection(IStructuredSelection selection) {
        Object element = selection.getFirstElement();
        searchChanges.updateCurrent(element);
        if (currentChange != element) {
            currentChange = null;
        }
        
    }

    /**
     * Returns the occurrence colour when SearchChanges reports the element as a same occurrence,
     * otherwise null. It must not be called after dispose, because searchChanges is then null.
     */
    public Color getBackgroundColor(Object element) {
        return searchChanges.sameOccurrence(element) ? sameOccurrenceBackground : null;
    }

    public Color getFolderBackgroundColor() {
        return folderBackground;
    }

    /**
     * Releases only the resources this object owns, then sets the fields to null. updateSelection,
     * getBackgroundColor and getTitleImage all dereference those fields, so none of them may run
     * afterwards.
     */
    public void dispose() {
        // folderBackground is disposed here because this object owns it, unlike the registry
        // colour held in sameOccurrenceBackground.
        if (folderBackground != null) {
            folderBackground.dispose();
        }
        folderBackground = null;
        sameOccurrenceBackground = null;
        if (searchChanges != null) {
            searchChanges.dispose();
        }
        searchChanges = null;
        
        if (imageUtil != null) {
            imageUtil.dispose();
        }
        imageUtil = null;
    }

    /**
     * Extracts included items from given <code>context</code> that represent
     * the activity sources being shown in the hierarchy.
     *
     * @return list of <code>IActivitySource</code>
     */
	public static List getVisibleActivitySources(IComponentSyncContext context) {
		
		// Builds the list in display order: unresolved, outgoing, suspended, incoming. Each source
		// is added only when it has something to show, so a context with no changes can yield an
		// empty list.
		List result = new ArrayList();
		
		IUnresolvedSource unresolvedSource = context.getUnresolvedSource();
		boolean visible;
		// When auto check-in is armed, the unresolved node appears only if it holds a conflict.
		// Otherwise it appears as soon as it has any folder.
		if (context.getLocalChangeSource().isAutoCheckinArmed()) {
		    visible = unresolvedSource.containsConflict();
		} else {
    		visible = ! unresolvedSource.getFolders().isEmpty();
		}
		if (visible) {
			result.add(unresolvedSource);
		}
		
		IActivitySource source = context.getOutgoingActivitySource();
		// An empty outgoing source still appears when ComponentSyncUtil reports a replace in the
		// outgoing direction. The incoming check below follows the same rule.
		if (source.size() != 0 || ComponentSyncUtil.isReplaceOutgoing(context)) {
			result.add(source);
		}
		
		if (LocalConfiguration.includeSuspendedChangeSets()) {
			source = context.getSuspendedActivitySource();
			if (source.size() != 0) {
				result.add(source);
			}
		}
		
		// Contexts of type 1 never get an incoming node, whatever their incoming source holds.
		if (!context.isOfType(1)) {			
			source = context.getIncomingActivitySource();
			if (source.size() != 0 || ComponentSyncUtil.isReplaceIncoming(context)) {
				result.add(source);
			}
		}
		return result;
	}

	private static boolean includeSuspendedChangeSets() {
		return UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_show_suspended_change_sets"); //$NON-NLS-1$
	}
    
    /**
     * Copies the pending items into a new ArrayList, so the caller may modify the result without
     * touching ComponentConflictUtil's collection.
     */
    public static List getPending(IComponentSyncContext context) {
        List result = new ArrayList();
        result.addAll(ComponentConflictUtil.getPending(context));
        return result;
    }
    
	/**
	 * These exclude* methods invert "show" preferences. A preference left unset or false therefore
	 * means that kind of item is excluded.
	 */
	public static boolean excludeDisconnectedComponents() {
		return ! UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.show_not_loaded_components"); //$NON-NLS-1$
	}

	public static boolean excludeComponentsWithNoChanges() {
		return ! UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes"); //$NON-NLS-1$
	}

	public static boolean excludeUntrackedWorkspaces() {
		return ! UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.prefs_show_untracked_workspaces"); //$NON-NLS-1$
	}

	/**
	 * @return true when components that are added or removed should not be shown
	 */
	public static boolean excludeAddedRemovedComponents() {
		return ! UiPlugin.getBooleanPreference("com.ibm.team.filesystem.ide.ui.show_added_removed_components"); //$NON-NLS-1$
	}

	/**
	 * The same four filter arguments go to both calls. The hierarchy preference only chooses
	 * between root contexts and a flat list of contexts.
	 */
	public static IComponentSyncContext[] getVisibleComponentSyncContexts(IWorkspaceSyncContext context) {
		if (ComponentSyncUtil.shouldShowComponentHierarchies())
			return ComponentSyncUtil.getRootComponentSyncContexts(context, 
				excludeDisconnectedComponents(), 
				excludeComponentsWithNoChanges(),
				getSourcesFlag(), 
				excludeAddedRemovedComponents());
		else
			return ComponentSyncUtil.getComponentSyncContexts(context, 
				excludeDisconnectedComponents(), 
				excludeComponentsWithNoChanges(), 
				getSourcesFlag(), 
				excludeAddedRemovedComponents());
	}
    
    /**
     * 4369 is 0x1111, which includes the 0x1000 bit. When suspended change sets are hidden, the
     * XOR clears that bit and gives 0x0111 (273). Otherwise 4369 is returned unchanged.
     */
    public static int getSourcesFlag() {
        int result = 4369;
        // 0x1000 selects the suspended change sets
        if (! includeSuspendedChangeSets()) {
            result ^= 0x1000;
        }
        return result;
    }
    
    /**
     * Navigates in two stages. If the in-place compare editor is in use, the step happens inside
     * it first. Only when that editor is absent, or has no further difference in the requested
     * direction, does the step move to the next or previous change in the tree.
     */
    public void gotoDifference(boolean next) {
    	
    	boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool();
    	
    	if (!useExternalCompareTool && editor != null) {
    		IEditorInput editorInput = editor.getEditorInput();
    		if (editorInput != null) {
    			ICompareNavigator compareNavigator = 
    			(ICompareNavigator) editorInput.getAdapter(ICompareNavigator.class);
    			// ICompareNavigator.selectChange returns true when navigation has reached the end
    			// or the beginning. A false result means the editor moved to another difference,
    			// so the tree selection stays where it is.
    			boolean result = compareNavigator.selectChange(next);
    			
    			// Reactivation is queued as a UIJob so that it runs on the UI thread after the
    			// current event. By then the editor field is re-checked, because the part listener
    			// may have cleared it.
    			new UIJob(Messages.OpenInCompareAction_0) {
    				@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
    					if (editor != null) {
        					IWorkbenchPage page = editor.getEditorSite().getPage();
        					page.activate(editor);
    					}
    					return Status.OK_STATUS;
    				}
    			}.schedule();
    			if (!result) {
    				return;
    			}
	    		
	    		// Reset input in order to pick up next compare editor that gets opened with new input selected
    			input = null;
    		}
    	}

        // With no remembered position, the start is taken from the viewer. When moving backwards,
        // find steps one change back from that start, so a selected change leads to its
        // predecessor rather than to itself.
        if (currentChange == null) {
            Object first = getCurrentChange(next);
            if (! next) {
                first = find(first, false);
            }
            newCurrentChange(first);
        } else {
            newCurrentChange(find(currentChange, next));
        }
    }
    
    /**
     * Setting null records that no change exists and leaves the viewer untouched. A non-null
     * element is revealed and selected before any compare action runs, because the external
     * actions read the viewer's selection.
     */
    private void newCurrentChange(Object element) {
        currentChange = element;
        if (element == null) {
            // No changes at all
            return;
        }
        IStructuredSelection selection = new StructuredSelection(element);
        viewer.reveal(element);
        viewer.setSelection(selection, true);
        // The choice between external and in-place compare is made for this particular selection,
        // so it can differ from the global check at the start of gotoDifference.
        boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(selection);
        		
        // Only remote change summaries, local changes and conflict items open a compare. Any other
        // element is selected and remembered as currentChange, but nothing is opened.
        if (element instanceof IRemoteChangeSummary) {
        	if (useExternalCompareTool) {
        		final OpenInExternalCompareAction action = new OpenInExternalCompareAction();
            	action.run(part.getSite().getShell(), part.getSite().getPage(), (IStructuredSelection)viewer.getSelection());
        	} else {
        		OpenInCompareAction action = new OpenInCompareAction(part.getSite().getPage(), selection, (IReusableEditor) editor, this);
	            action.run();
        	}
        } else if (element instanceof ILocalChange) {
        	if (useExternalCompareTool) {
        		final OpenShareableInExternalCompareAction action = new OpenShareableInExternalCompareAction();
            	action.run(part.getSite().getShell(), part.getSite().getPage(), (IStructuredSelection)viewer.getSelection());
        	} else {
	            OpenShareableInCompareAction action = new OpenShareableInCompareAction(part.getSite().getPage(), selection, (IReusableEditor) editor, this);
	            action.run();
        	}
        } else if (element instanceof IConflictItem) {
        	if (useExternalCompareTool) {
        		final OpenConflictInExternalCompareAction action = new OpenConflictInExternalCompareAction();
            	action.run(part.getSite().getShell(), part.getSite().getPage(), (IStructuredSelection)viewer.getSelection());
        	} else {
	            OpenConflictInCompareAction action = new OpenConflictInCompareAction(part.getSite().getPage(), selection, (IReusableEditor) editor, this);
	            action.run();
        	}
        }
    }
    
    /**
     * When moving backwards and the selection is already a remote or local change, that selection
     * is returned as the anchor. In every other case ChangesSorter.findFirstChange is asked,
     * starting from the selection.
     */
    private Object getCurrentChange(boolean next) {
        Object current = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
        if (!next && (current instanceof IRemoteChangeSummary || current instanceof ILocalChange)) {
            return current;
        } else {
            return ChangesSorter.findFirstChange(viewer, current, null, false);
        }
    }

    /*
     * Returns the change after or before the given one, wrapping around at the ends.
     */
    private Object find(Object current, boolean next) {
        // Gathers every change in viewer order through ChangesSorter.findChanges. An empty tree
        // yields null.
        List<Object> all = new ArrayList<Object>();
        ChangesSorter.findChanges(viewer, null, all);
        if (all.isEmpty()) {
            return null;
        }
        int index = all.indexOf(current);
        // An element that is no longer in the list, for example after a refresh, restarts at the
        // first change whatever the direction.
        if (index == -1) {
            return all.get(0);
        }
        if (next) {
            index++;
        } else {
            index--;
        }
        // Wrap-around example with three changes: going back from index 0 gives -1 and becomes 2,
        // and going forward from index 2 gives 3 and becomes 0.
        if (index == -1) {
            index = all.size() - 1;
        }
        if (index == all.size()) {
            index = 0;
        }
        return all.get(index);
    }
    
	/**
	 * Starts from the plain count description, then appends added and removed component counts
	 * joined by ", ", and finally merges in how many contexts the preferences hide.
	 */
	public static String getModelDescriptionPendingStyle(IComponentSyncModel model) {
		String result = ContentDescription.getDescription(model.getComponentSyncContexts(), true);
		
    	boolean excludeDisconnectedComponents = excludeDisconnectedComponents();
    	boolean excludeComponentsWithNoChanges =excludeComponentsWithNoChanges();

    	int nFiltered = 0;
    	int nAdded = 0;
    	int nRemoved = 0;
		for (IComponentSyncContext context : model.getComponentSyncContexts()) {
			// Each context adds at most one to nFiltered. The two no-changes blocks require
			// opposite values of excludeComponentsWithNoChanges, and the disconnected case skips
			// the rest with continue.
			if (excludeDisconnectedComponents|| excludeComponentsWithNoChanges || excludeAddedRemovedComponents()) {
				// A disconnected context is counted as filtered, and left out of the added and
				// removed counts, only if it has no connected descendants.
				if (excludeDisconnectedComponents && ComponentSyncUtil.isDisconnected(context) && !ComponentSyncUtil.hasConnectedDescendants(context)) {
					nFiltered++;
					continue;
				}
				if (excludeComponentsWithNoChanges && !context.hasChanges()) {
					// A context without changes that is of type 16, 32, 64 or 128 is hidden only
					// when added or removed components are excluded as well. Any other context
					// without changes is always counted.
					if (excludeAddedRemovedComponents() || !(context.isOfType(16) || context.isOfType(32) || context.isOfType(64)
							|| context.isOfType(128)))
						nFiltered++;
				}
				if (!excludeComponentsWithNoChanges && !context.hasChanges() && excludeAddedRemovedComponents()) {
					if (context.isOfType(16) || context.isOfType(32) || context.isOfType(64)
							|| context.isOfType(128))
						nFiltered++;
				}
			}

			// Types 16 and 64 count as added and types 32 and 128 as removed. These counts are
			// also taken for contexts already counted as filtered by the no-changes rules.
			if (context.isOfType(16) || context.isOfType(64)) {
				nAdded++;
			}
			if (context.isOfType(32) || context.isOfType(128)) {
				nRemoved++;
			}
		}
		if (nAdded != 0) {
			result = result.length() > 0 ? result + ", " : result; //$NON-NLS-1$
			String added = nAdded == 1 ? Messages.LocalConfiguration_40 : NLS.bind(Messages.LocalConfiguration_41, nAdded);
			result += added;
		}
		if (nRemoved != 0) {
			result = result.length() > 0 ? result + ", " : result; //$NON-NLS-1$
			String removed = nRemoved == 1 ? Messages.LocalConfiguration_42 : NLS.bind(Messages.LocalConfiguration_43, nRemoved);
			result += removed;
		}

		if (nFiltered != 0) {
			String filtered = nFiltered == 1 ? Messages.LocalConfiguration_0
					: NLS.bind(Messages.LocalConfiguration_1, nFiltered);
			// Example: with a base text and nFiltered 3, the result is message 2 bound with that
			// base text and message 1 bound to 3. With no base text, only the filtered message is
			// returned.
			result = result.length() == 0 ? filtered : NLS.bind(Messages.LocalConfiguration_2, result, filtered);
		}
		return result;
	}
	
	/**
	 * Untracked workspaces get a fixed message without their components being counted. For tracked
	 * workspaces, includeAll is passed straight to ContentDescription.
	 */
	public static String getWorkspaceDescription(IWorkspaceSyncContext context, boolean includeAll) {
		
		IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
		if (!manager.isWorkspaceTracked(context.getLocal().getResolvedWorkspace()))
			return Messages.LocalConfiguration_UNTRACKED_WORKSPACE;
		
    	return ContentDescription.getDescription(context.getComponentSyncContexts(), includeAll);
	}

	/**
	 * Components and workspaces are described by their change counts, activity sources by their
	 * baseline and activity totals, and folders by their path. Remote summaries show the resource
	 * name, followed by the folder path when ComponentSyncUtil can find one. Any other element
	 * yields null.
	 */
	public static String getDescription(Object element, boolean explorerStyle) {
		if (element instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext) element;
			return ContentDescription.getDescription(new IComponentSyncContext[] { context }, true);
		}
		if (element instanceof IWorkspaceSyncContext) {
			return getWorkspaceDescription((IWorkspaceSyncContext) element, true);
		}
		if (element instanceof IActivitySource) {
			IActivitySource source = (IActivitySource) element;
			return ContentDescription.getChangesCountDescription(source.getBaselines().size(),
					source.getActivities().size(), true);
		}
		if (element instanceof IActivityFolder) {
			IActivityFolder folder = (IActivityFolder) element;
			return folder.getPath();
		}
		if (element instanceof IRemoteChangeSummary) {
			IRemoteChangeSummary summary = (IRemoteChangeSummary) element;
			String name = summary.getResourceName();
			IActivityFolder folder = ComponentSyncUtil.findFolder(summary);
			return folder != null ? NLS.bind(Messages.LocalConfiguration_3, name, folder.getPath()) : name;
		}
		return null;
	}

	/**
	 * Builds localized summaries from counts. Singular and plural forms use different messages, so
	 * a count of 1 never goes through NLS.bind, except for local changes.
	 */
	public static class ContentDescription {
        public static final String NO_CONTEXT = ""; //$NON-NLS-1$
        
        public static String getDescription(IComponentSyncContext[] contexts, boolean includeAll) {
    		if (contexts.length == 0) {
    			return noContextsDescription();
    		} else {
    			return getChangesCountDescription(contexts, includeAll);
    		}
        }
    
        public static String noContextsDescription() {
    		return NO_CONTEXT;
    	}

		/**
		 * Example: 2 baselines and 3 changes give message 7 bound to 2, then " + ", then message
		 * 11 bound to 3. When both counts are 0 and includeAll is set, message 12 is returned
		 * instead.
		 */
		public static String getChangesCountDescription(int nBaselines, int nChanges, boolean includeAll) {
			String result = ""; //$NON-NLS-1$
			boolean sep = false;
			if (nBaselines != 0) {
				String b = nBaselines == 1 ? Messages.LocalConfiguration_6
						: NLS.bind(Messages.LocalConfiguration_7, nBaselines);
				result += b;
				sep = true;
			}
			if (nChanges != 0) {
				if (sep) {
					result += nBaselines != 0 ? " + " : ", "; //$NON-NLS-1$ //$NON-NLS-2$
				}
				String c = nChanges == 1 ? Messages.LocalConfiguration_10
						: NLS.bind(Messages.LocalConfiguration_11, nChanges);
				result += c;
				sep = true;
			}
			
			if (includeAll && result.length() == 0) {
				result = Messages.LocalConfiguration_12;
			}

			return result;
		}

    	public static String getChangesCountDescription(
			int nLocal,
			int nIncomingBaselines, 
			int nIncoming, 
			int nOutgoingBaselines,
			int nOutgoing, 
			int nConflict, 
			int nCollision, 
			int nComponentChanges,
			boolean includeAll) {

            String result = ""; //$NON-NLS-1$
            boolean sep = false;
            
            // Any of the degraded or no-decoration modes puts message 39 at the front, so the user
            // knows the counts that follow may be incomplete.
            if (ComponentSyncModel.DEGRADED_NOCHANGES || ComponentSyncModel.DEGRADED_NOWORKITEMS || LocalSynchronizeDecorator.NO_DECORATION) {
            	result += Messages.LocalConfiguration_39;
            	sep = true;
            }
    
            if (nLocal != 0) {
                String s = NLS.bind(Messages.LocalConfiguration_14, nLocal);
                result += s;
                sep = true;
            }
    
            if (nIncomingBaselines != 0) {
                if (sep) {
                    result += ", "; //$NON-NLS-1$
                }
                String b = nIncomingBaselines == 1 ? Messages.LocalConfiguration_16 :
                    NLS.bind(Messages.LocalConfiguration_17, nIncomingBaselines);
                result += b;
                sep = true;
            }
            // Incoming changes join their incoming baselines with " + " and join any earlier group
            // with ", ". Example: nLocal 1 and nIncoming 2 with no baselines give message 14 bound
            // to 1, ", " and message 21 bound to 2. Outgoing follows the same pattern.
            if (nIncoming != 0) {
                if (sep) {
                    result += nIncomingBaselines != 0 ? " + " : ", ";                     //$NON-NLS-1$ //$NON-NLS-2$
                }
                String c = nIncoming == 1 ? Messages.LocalConfiguration_20 : 
                    NLS.bind(Messages.LocalConfiguration_21, nIncoming);
                result += c;
                sep = true;
            }
            if (nOutgoingBaselines != 0) {
                if (sep) {
                    result += ", ";                     //$NON-NLS-1$
                }
                String b = nOutgoingBaselines == 1 ? Messages.LocalConfiguration_23 :
                    NLS.bind(Messages.LocalConfiguration_24, nOutgoingBaselines);
                result += b;
                sep = true;
            }
            if (nOutgoing != 0) {
                if (sep) {
                    result += nOutgoingBaselines != 0 ? " + " : ", ";                     //$NON-NLS-1$ //$NON-NLS-2$
                }
                String c = nOutgoing == 1 ? Messages.LocalConfiguration_27 : 
                    NLS.bind(Messages.LocalConfiguration_28, nOutgoing);
                result += c;
                sep = true;
            }
            if (nConflict != 0) {
                if (sep) {
                    result += ", ";                     //$NON-NLS-1$
                }
                String c = nConflict == 1 ? Messages.LocalConfiguration_30 : 
                        NLS.bind(Messages.LocalConfiguration_31, nConflict);
                    result += c;
                    sep = true;
            }
            if (nCollision != 0) {
                if (sep) {
                    result += ", ";                     //$NON-NLS-1$
                }
                String c = nCollision == 1 ? Messages.LocalConfiguration_33 : 
                        NLS.bind(Messages.LocalConfiguration_34, nCollision);
                    result += c;
                    sep = true;
            }
            if (nComponentChanges != 0){
				if (sep) {
					result += ", "; //$NON-NLS-1$
                }
				String c = nComponentChanges == 1 ? Messages.LocalConfiguration_36
						: NLS.bind(Messages.LocalConfiguration_37, nComponentChanges);
				result += c;
				sep = true;
			}
			// includeAll falls back to message 38 only when no earlier part, including the
			// degraded prefix, has been appended.
			if (includeAll && result.length() == 0) {
				result = Messages.LocalConfiguration_38;
			}
            return result;
        }
        
    	/**
    	 * Adds up counts over all contexts and formats them with the nine-argument overload.
    	 * Contexts of type 1 add no incoming counts, and each context of type 16, 32, 64 or 128
    	 * adds one component change.
    	 */
    	public static String getChangesCountDescription(IComponentSyncContext[] contexts, boolean includeAll) {
    		
    		int nIncoming = 0;
    		int nOutgoing = 0;
    		int nPendingLocal = 0;
    		int nConflict = 0;
    		int nCollision = 0;
    		int nComponentChanges = 0;
    		int nIncomingBaselines = 0, nOutgoingBaselines = 0;
    		
    		for (int i = 0; i < contexts.length; i++) {
    			IComponentSyncContext context = contexts[i];

    			if (!context.isOfType(1)) {
    				nIncoming += context.getIncomingActivitySource().getActivities().size();
    				nIncomingBaselines += context.getIncomingActivitySource().getBaselines().size();
    			}
    			if (context.isOfType(16) || context.isOfType(32)
					|| context.isOfType(64) || context.isOfType(128)) {
    				nComponentChanges++;
    				}
    			nOutgoingBaselines += context.getOutgoingActivitySource().getBaselines().size();
    			List outgoingActivities = context.getOutgoingActivitySource().getActivities();
    			nOutgoing += outgoingActivities.size();

        		// Pending local changes are left out only while auto check-in mode is on and
        		// armed, because those changes are about to be checked in automatically.
        		if (!context.getLocalChangeSource().getAutoCheckinMode() || !context.getLocalChangeSource().isAutoCheckinArmed()) {
        			List localChangeList  = context.getLocalChangeSource().getLocalChanges();
        			nPendingLocal += localChangeList.size();
        		}
    			
    			List conflicts  = context.getOutgoingActivitySource().getConflictItems();
    			nConflict += conflicts.size();
    			// A collision is an outgoing activity for which the context reports a conflict.
    			// Conflicts, by contrast, are counted from the outgoing source's conflict items.
    			for (Iterator iterator = outgoingActivities.iterator(); iterator
						.hasNext();) {
    				IRemoteActivity outAct = (IRemoteActivity) iterator.next();
    				if (context.hasConflict(outAct)) {
						nCollision++;
					}
				}
    		}
            return getChangesCountDescription(nPendingLocal, nIncomingBaselines, nIncoming, nOutgoingBaselines, nOutgoing, 
				nConflict, 
				nCollision, 
				nComponentChanges,
				includeAll);
    		
    	}
    }

	/**
	 * Remembers the reusable compare editor and adds a part listener to its page, at most once
	 * while the listener is registered. It then queues a UI-thread job that brings the editor to
	 * the front.
	 */
	public void setEditor(IReusableEditor editor) {
		IWorkbenchPage page = editor.getSite().getPage();
		this.editor = editor;
		
		if (editor != null) {
			if (editorListener == null) {
				editorListener = new IPartListener() {

					public void partBroughtToTop(IWorkbenchPart part) {
					}

					// Drops both the editor reference and the listener reference, so the next
					// setEditor call adds a fresh listener.
					public void partClosed(IWorkbenchPart part) {
						LocalConfiguration.this.editor = null;
						editorListener = null;
					}

					public void partDeactivated(IWorkbenchPart part) {
					}

					public void partOpened(IWorkbenchPart part) {
					}

					public void partActivated(IWorkbenchPart part) {
					}
				};
				page.addPartListener(editorListener);
			}
			
			new UIJob(Messages.OpenInCompareAction_0) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					page.activate(editor);
					return Status.OK_STATUS;
				}
			}.schedule();
		}
		
	}
	
	/**
	 * Combines the view's state flags with the show-changes icon through
	 * DecorationImageDescriptor. The image comes from imageUtil, which must not be disposed yet.
	 */
	public Image getTitleImage(IComponentSyncModel model) {
		BitSet bs = getViewDecorationFlags(model);
		DecorationImageDescriptor d = new DecorationImageDescriptor(ImagePool.SHOW_CHANGES_ICON, bs, 4);
		Image image = imageUtil.getImage(d);
		return image;
	}
	
	/**
	 * Return the decoration flags for the given model.  The decorator
	 * will use these flags to render the appropriate decoration onto
	 * the view title image.
	 * 
	 * @param model the model
	 * @return the set of decoration flags
	 */
	public static BitSet getViewDecorationFlags(IComponentSyncModel model) {
		boolean nLocal = false;
		boolean nIncoming = false;
		boolean nConflict = false;
		BitSet bs = new BitSet();

        IComponentSyncContext[] contexts = model.getComponentSyncContexts();
        for (IComponentSyncContext context : contexts) {
        	IOutgoingActivitySource out = context.getOutgoingActivitySource();
    		// Each bit is set once, from the first context that qualifies. The booleans only stop
    		// the same test from being repeated for later contexts.
    		if (!nConflict && context.hasConflict(out)) {
	    		bs.set(23);
	    		nConflict = true;
    		}
    		// Contexts of type 64 or 128 set the incoming bit even when their incoming source is
    		// empty.
    		if (!nIncoming && (context.isOfType(64)
					|| context.isOfType(128) || context.getIncomingActivitySource().size() > 0) ) {
    			bs.set(22);
    			nIncoming = true;
    		}
    		// Local changes mark the view only when auto check-in mode is off and the local source
    		// is not empty.
    		if (!nLocal && !context.getLocalChangeSource().getAutoCheckinMode() && context.getLocalChangeSource().size() > 0) {
    			bs.set(21);
    			nLocal = true;
    		}
        }
		
		return bs;
	}

	/**
	 * Return the decoration flags for the given workspace sync context.
	 * The decorator will use these flags to render the appropriate decoration.
	 * 
	 * @param workspaceContext the workspace sync context
	 * @return the set of decoration flags
	 */
	public static BitSet getDecorationFlags(IWorkspaceSyncContext workspaceContext) {
		boolean nLocal = false;
		boolean nIncoming = false;
		boolean nOutgoing = false;
		boolean nUnresolved = false;
		boolean nConflict = false;

        IComponentSyncContext[] contexts = workspaceContext.getComponentSyncContexts();
        for (int j = 0; j < contexts.length; j++) {
        	IComponentSyncContext context = contexts[j];
        	IOutgoingActivitySource out = context.getOutgoingActivitySource();

    		if (!nOutgoing && FlowDecoratorUtil.hasOutgoing(context)) {
	    		nOutgoing = true;
    		}
    		// Once a context reports an unresolved conflict, the value stays true, because later
    		// contexts are no longer queried.
    		if (!nUnresolved) {
	    		nUnresolved = context.getUnresolvedSource().containsConflict();
    		}
    		if (!nConflict && context.hasConflict(out)) {
	    		nConflict = true;
    		}
    		if (!nIncoming && FlowDecoratorUtil.hasIncoming(context)) {
    			nIncoming = true;
    		}
    		if (!nLocal && !context.getLocalChangeSource().getAutoCheckinMode() && context.getLocalChangeSource().size() > 0) {
    			nLocal = true;
    		}
        }
		
		BitSet bs = new BitSet();
		
		// Bit 15 for local changes can appear alongside any one of the flow bits below.
		if (nLocal) {
			bs.set(15);
        }
		// Only one flow bit is set, in priority order: unresolved 11, conflict 10, outgoing only
		// 13, incoming only 12, both 14. Example: outgoing and incoming with no conflict gives 14.
		// With neither, no flow bit is set.
		if (nUnresolved) {
			bs.set(11);
		} else if (nConflict) {
			bs.set(10);
		} else if (nOutgoing && !nIncoming) {
			bs.set(13);
		} else if (nIncoming && !nOutgoing) {
			bs.set(12);
		} else if (nOutgoing && nIncoming) {
			bs.set(14);
		}
		
		// Locks
		IWorkspaceConnection connection = (IWorkspaceConnection) workspaceContext.getRemoteOutgoingConnectionDescriptor().getCachedConnection();
		// Lock bits come only from an already cached connection, so an unconnected workspace shows
		// no lock state. Being locked by the current user, bit 20, takes precedence over bit 19.
		if (connection != null) { 
			if (connection.isLockedByMe()) {
				bs.set(20);
			} else if (connection.isLocked()) {
				bs.set(19);
			}
		}
		
		// A repository that cannot be resolved is treated as unknown, and the exception is
		// dropped.
		ITeamRepository tmp = null;
		try {
			tmp = workspaceContext.getRemoteIncomingConnectionDescriptor().getTeamRepository();
		} catch (TeamRepositoryException e) {}
		final ITeamRepository targetIncomingRepo = tmp;
		
		tmp = null;
		try {
			tmp = workspaceContext.getRemoteOutgoingConnectionDescriptor().getTeamRepository();
		} catch (TeamRepositoryException e) {}
		ITeamRepository targetOutgoingRepo = tmp;
		
		// Bit 24 needs both repositories to be known and both to be logged out. If either is
		// unknown or logged in, the bit stays clear.
		if (targetIncomingRepo != null && !RepositoryUtils.isRepositoryLoggedIn(targetIncomingRepo)) {
			if (targetOutgoingRepo != null && !RepositoryUtils.isRepositoryLoggedIn(targetOutgoingRepo)) {
				bs.set(24);
			}
		}

		return bs;
	}
	
	/**
	 * Return the decoration flags for the given unresolved folder.  The decorator
	 * will use these flags to render the appropriate decoration.
	 * 
	 * @param folder the unresolved folder
	 * @return the set of decoration flags
	 */
	@SuppressWarnings("nls")
	public static BitSet getDecorationFlags(IUnresolvedFolder folder) {
		// Conflict (11) and local changes (15) are independent of each other. For locks, a
		// blocking lock (19) takes precedence over owned locks (20), so at most one lock bit is
		// set.
		BitSet bs = new BitSet();
		if (folder.containsConflict()) {
			bs.set(11);
		}
		if (!folder.getLocalChanges().isEmpty()) {
			bs.set(15);
		}
		LockQuery.LockCount lockCount = LockQuery.countLocks(folder);
		if (lockCount.locksBlocking > 0) {
			bs.set(19);
		} else if (lockCount.locksOwned > 0) {
			bs.set(20);
		}
		return bs;
	}
}
