/*
 * Provides an editor page where a search configuration's SCM components are added, removed and
 * given per-folder include or exclude indexing rules, shown as a checkbox tree in one tab and as
 * rule paths grouped by component in another. Each component configuration is wrapped in a
 * ComponentConfigurationWrapper that keeps three things: the working include and exclude folder
 * ids, the tree nodes carrying those rules, and the derived path rows. TreeElement.setState keeps
 * these three in step. A background job built in updateInput calls refresh on each wrapper, which
 * reads names from the repository and rebuilds the tree branches leading to saved rules, while
 * other folders load lazily through SelectionTreeContentProvider. Check clicks move a node through
 * NONE, INCLUDE and EXCLUDE and then prune redundant rules below it. setWorkingCopy must run
 * before createContent, and preSave copies the wrapper state back into the working copy through
 * updateWorkingCopy.
 */
package com.ibm.teamz.supa.admin.internal.ui.editors.configuration;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.teamz.supa.admin.common.SearchAdminItemFactory;
import com.ibm.teamz.supa.admin.common.model.IComponentConfiguration;
import com.ibm.teamz.supa.admin.common.model.IFolderUUID;
import com.ibm.teamz.supa.admin.common.model.ISearchConfiguration;
import com.ibm.teamz.supa.admin.common.model.ISynonymEntry;
import com.ibm.teamz.supa.admin.common.model.SearchAdminStatus;
import com.ibm.teamz.supa.admin.internal.common.model.ComponentConfiguration;
import com.ibm.teamz.supa.admin.internal.ui.SearchAdminStatusCompositeImageDescriptor;
import com.ibm.teamz.supa.admin.internal.ui.SearchAdminUIPlugin;
import com.ibm.teamz.supa.admin.internal.ui.editors.EditorMessageType;
import com.ibm.teamz.supa.admin.internal.ui.editors.SearchAdminItemEditor;
import com.ibm.teamz.supa.admin.internal.ui.editors.SearchAdminItemEditorJob;
import com.ibm.teamz.supa.admin.internal.ui.editors.configuration.dialogs.ComponentSelectorWizard;
import com.ibm.teamz.supa.admin.internal.ui.editors.configuration.dialogs.ComponentSynonymsConfigurationDialog;
import com.ibm.teamz.supa.admin.internal.ui.editors.configuration.dialogs.FineFilterComponentDialog;
import com.ibm.teamz.supa.admin.internal.ui.utils.SearchAdminUIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class IndexConfigurationPage extends AbstractConfigurationElementEditor {
	
	/**
	 * Marks whether a row in the view tab lists a subtree that is indexed or one that is left out.
	 */
	private enum PathType {INCLUDE, EXCLUDE};
	
	/**
	 * Rule carried by a node of the edit tree. INCLUDE and EXCLUDE apply to the node's subtree.
	 * NONE means the node has no rule of its own, and the nearest ancestor with a rule decides, as
	 * getAncestorWithNonNoneState and the check listener use it.
	 */
	private enum State{INCLUDE,EXCLUDE,NONE};
	
	/**
	 * Colours the include suffix of a label blue and switches underlining off; the red styler
	 * below does the same for the exclude suffix.
	 */
	private class BlueForeground extends StyledString.Styler {
		public void applyStyles(TextStyle textStyle) {
			textStyle.underline = false;
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
		}
	}
	
	private class RedForeground extends StyledString.Styler {
		public void applyStyles(TextStyle textStyle) {
			textStyle.underline = false;
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		}
	}
	
	/**
	 * One instance of each styler is shared by every label built on this page, including the
	 * labels cached in each FolderHandleNamePair.
	 */
	private BlueForeground blueForeground = new BlueForeground();
	private RedForeground redForeground = new RedForeground();
	/**
	 * Label returned for the PendingUpdateAdapter placeholder that the deferred content manager
	 * shows while a folder's children are still being fetched.
	 */
	private StyledString pendingStyledString = new StyledString(Messages.IndexConfigurationPage_PENDING);
	/**
	 * Passed as the changed-property list whenever the checkbox viewer's update is called after a
	 * node's check or gray state changes.
	 */
	private String[] updateLabelsProperty = new String[]{"org.eclipse.jface.text"}; 
	
	/**
	 * Context-menu action whose label comes from overriding getText rather than from the
	 * constructor. run calls the same handler as the matching button, so menu and button behave
	 * alike; the two actions below follow the same pattern.
	 */
	private class OpenSynonymsAction extends Action {
		
		public OpenSynonymsAction() {
		}
		
		public String getText() {
			return Messages.IndexConfigurationPage_BTN_EDIT_VIEW_SYNONYMS;
		}
		
		public void run() {
			handleEditSynonyms();
		}
	}
	
	/**
	 * Menu counterpart of the remove button, calling handleComponentRemoval for all selected
	 * components.
	 */
	private class RemoveComponentAction extends Action {
		
		public RemoveComponentAction() {
		}
		
		public String getText() {
			return Messages.IndexConfigurationPage_BTN_REMOVE_COMPONENT;
		}
		
		public void run() {
			handleComponentRemoval();
		}
	}
	
	/**
	 * Menu counterpart of the file filter button, calling handleFineFilter for the single selected
	 * component.
	 */
	private class FileSelectionAction extends Action {
	
		public FileSelectionAction() {
		}
		
		public String getText() {
			return Messages.IndexConfigurationPage_BTN_FILTER_COMPONENT;
		}
		
		public void run() {
			handleFineFilter();
		}
	}
	
	/**
	 * One row under a component in the view tab: a slash-separated folder path together with
	 * whether it is included or excluded.
	 */
	private class FolderPathInfo {
		
		private final String path;
		private final PathType pathType;
		
		public FolderPathInfo(String path, PathType pathType) {
			this.path = path;
			this.pathType = pathType;
		}

		public String getPath() {
			return path;
		}
		public PathType getPathType() {
			return pathType;
		}
		
		/**
		 * Equal only when both path and type match. An include row and an exclude row for the same
		 * path therefore stay separate entries in a set, even though hashCode, which uses the path
		 * alone, puts them in the same bucket.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof FolderPathInfo) {
				FolderPathInfo other = (FolderPathInfo)o;
				if (!path.equals(other.getPath())) {
					return false;
				} else if (pathType!=other.getPathType()) {
					return false;
				}
				return true;
			}
			return super.equals(o);
		}
		
		@Override
		public int hashCode() {
			return path.hashCode();
		}
		
	}
	
	/**
	 * Node of the edit-tab tree. state is the rule the user sees and saves. temporaryState holds
	 * the rule a node will get while addAllHiddenElementsAndParents builds a branch, before that
	 * branch is merged. children is created by each subclass constructor, and folderUUID is
	 * derived lazily from getFolder the first time setState runs.
	 */
	private abstract class TreeElement {
		/**
		 * Both state fields are volatile because the loading job sets them through refresh while
		 * the paint and check listeners read them on the UI thread.
		 */
		protected volatile State temporaryState;
		
		protected volatile State state;
		protected List<TreeElement> children;
		protected IFolderUUID folderUUID;
		
		public abstract TreeElement getParent();
		public abstract void setParent(TreeElement parent);
		public abstract ComponentConfigurationWrapper getRoot();
		public abstract IFolderHandle getFolder();
		public abstract TreeElement getAncestorWithNonNoneState();
		public abstract String getName();
		public abstract StyledString getStyledName();
		public abstract String getStyledNameAsString();
		
		
		/**
		 * Leaves folderUUID null when there is no folder handle. For a component node, getFolder
		 * reads the component's root folder, so the component must already be set.
		 */
		private void initilizeFolderUUID() {
			if (getFolder()!=null) {
				folderUUID = SearchAdminItemFactory.createFolderUUID(getFolder().getItemId());
			}
			
		}

		/**
		 * Returns the child that ends up in the list. An existing child for which isSameElement
		 * holds is returned instead of the argument, so callers continue down the branch already
		 * present and keep its state. The argument's parent is set to this node before the search,
		 * even when it turns out to be a duplicate. A null child gives null, and duplicates are
		 * found by a linear scan of children.
		 */
		public TreeElement addChildIfNotExists(TreeElement child) {
			if (child==null) {
				return null;
			}
			child.setParent(this);
			for (TreeElement curChild: children) {
				if (curChild.isSameElement(child)) {
					return curChild;
				}
			}
			children.add(child);
			return child;
		}
		
		/**
		 * Moves this node's folder id and the node itself into the root's include or exclude sets,
		 * or out of both for NONE, then sets state. Example: setting EXCLUDE on an included folder
		 * removes its id from includeFolders, adds it to excludeFolders and moves the node the
		 * same way. When no folder id can be derived, the call returns without changing anything,
		 * not even state.
		 */
		public void setState(State newState) {
			if (folderUUID==null) {
				initilizeFolderUUID();
			}
			if (folderUUID==null) {
				return;
			}
			if (newState==State.INCLUDE) {
				getRoot().getExcludeFolders().remove(folderUUID);
				getRoot().getIncludeFolders().add(folderUUID);
				getRoot().getExcludeTreeElements().remove(this);
				getRoot().getIncludeTreeElements().add(this);
				state = State.INCLUDE;
			} else if (newState==State.EXCLUDE) {
				getRoot().getIncludeFolders().remove(folderUUID);
				getRoot().getExcludeFolders().add(folderUUID);
				getRoot().getIncludeTreeElements().remove(this);
				getRoot().getExcludeTreeElements().add(this);
				state = State.EXCLUDE;
			} else if (newState==State.NONE) {
				getRoot().getExcludeFolders().remove(folderUUID);
				getRoot().getIncludeFolders().remove(folderUUID);
				getRoot().getExcludeTreeElements().remove(this);
				getRoot().getIncludeTreeElements().remove(this);
				state = State.NONE;
			}
			// Every state change rebuilds all of the root's path rows and waits for the view tree
			// to refresh on the UI thread.
			getRoot().recalculateIncludeExcludePaths();
		}
		public State getState() {
			return state;
		}
		
		public State getTemporaryState() {
			return temporaryState;
		}
		
		public void setTemporaryState(State temporaryState) {
			this.temporaryState = temporaryState;
		}
		
		/**
		 * Nodes match when they are the same object, or when they belong to component
		 * configurations with the same id and either both have no folder or both name folders with
		 * the same item id. The same folder under two different component configurations therefore
		 * gives two distinct nodes.
		 */
		public boolean isSameElement(TreeElement other) {
			if (this==other) {
				return true;
			}
			if (this.getFolder()==null && other.getFolder()==null) {
				if (this.getRoot().getComponentConfiguration().getId().equals(other.getRoot().getComponentConfiguration().getId())) {
					return true;
				} else {
					return false;
				}
			} else if (this.getFolder()!=null && other.getFolder()==null) {
				return false;
			} else if (this.getFolder()==null && other.getFolder()!=null) {
				return false;
			} else {
				if (this.getFolder().sameItemId(other.getFolder()) && this.getRoot().getComponentConfiguration().getId().equals(other.getRoot().getComponentConfiguration().getId())) {
					return true;
				} else {
					return false;
				}
			}
		}
		
		@Override
		public boolean equals(Object o) {
			if (this==o) {
				return true;
			}
			if (o instanceof TreeElement) {
				TreeElement other = (TreeElement)o;
				return isSameElement(other);
			}
			return super.equals(o);
		}
		
		/**
		 * Consistent with isSameElement. Nodes without a folder hash by configuration id alone.
		 * Otherwise the folder item id hash is rotated by 16 bits and the configuration id hash is
		 * added. Example: a folder hash of 0x00010002 rotates to 0x00020001 before the addition.
		 */
		@Override
		public int hashCode() {
			if (this.getFolder()==null) {
				return getRoot().getComponentConfiguration().getId().hashCode();
			}
			int hash = (this.getFolder().getItemId().hashCode() << 16) | (this.getFolder().getItemId().hashCode() >>> 16);
			hash+=getRoot().getComponentConfiguration().getId().hashCode();
			return hash;
		}
		
	}
	
	/**
	 * Root node for one component configuration. It keeps two views of the working rules: the
	 * folder id sets that updateWorkingCopy saves, and the TreeElement sets that
	 * recalculateIncludeExcludePaths turns into view-tab rows. The SCM workspace connection and
	 * component configuration are opened lazily through initialize. refresh fills in names and
	 * saved rules for configurations loaded from the working copy.
	 */
	class ComponentConfigurationWrapper extends TreeElement {

		
		private boolean isNew;
		
		private boolean initialized;
		
		private final IComponentConfiguration componentConfiguration;

		private String componentName;
		
		private String workspaceName;
		
		private IWorkspaceConnection workspaceConnection;
		
		private IConfiguration componentScmConfiguration;
		
		private IComponent component;
		
		private Set<IFolderUUID> includeFolders;
		
		private Set<IFolderUUID> excludeFolders;
		
		private Set<TreeElement> includeTreeElements;
		
		private Set<TreeElement> excludeTreeElements;
		
		/**
		 * Set when synonyms or file patterns are edited; updateWorkingCopy bumps the matching
		 * version on the next save and clears the flag.
		 */
		private boolean synonymVersionChanged;
		
		private boolean indexingVersionChanged;
		
		/**
		 * Cleared when fetching the component or workspace reports ItemNotFoundException.
		 * Selecting an invalid component disables the buttons, and the component shows an error
		 * label.
		 */
		private boolean isValid;
		
		/**
		 * Set by initialize when the component is not in the workspace. It stops refresh from
		 * loading saved branches and makes the check listener restore the box instead of changing
		 * the rule.
		 */
		private boolean componentNotInWorkspace = false;
		
		private Set<FolderPathInfo> includeExcludePaths;
		
		
		public ComponentConfigurationWrapper(
				IComponentConfiguration componentConfiguration) {
			initialized = false;
			workspaceConnection = null;
			componentScmConfiguration = null;
			isValid = true;
			isNew = true;
			synonymVersionChanged = false;
			indexingVersionChanged = false;
			this.componentConfiguration = componentConfiguration;
			children = new ArrayList<TreeElement>();
			state = State.NONE;
			folderUUID = null;
			// Ordered by folder id string, so each set holds at most one entry per folder id,
			// whatever IFolderUUID objects are added.
			includeFolders = new TreeSet<IFolderUUID>(new Comparator<IFolderUUID>() {
				
				@Override
				public int compare(IFolderUUID folder1, IFolderUUID folder2) {
					return folder1.getFolderId().compareTo(folder2.getFolderId());
				}
			});
			excludeFolders = new TreeSet<IFolderUUID>(new Comparator<IFolderUUID>() {
				
				@Override
				public int compare(IFolderUUID folder1, IFolderUUID folder2) {
					return folder1.getFolderId().compareTo(folder2.getFolderId());
				}
			});
			
			// Hash sets relying on TreeElement equals and hashCode, so two node objects for the
			// same folder count once.
			includeTreeElements = new HashSet<TreeElement>();
			excludeTreeElements = new HashSet<TreeElement>();
			includeExcludePaths = new HashSet<FolderPathInfo>();
		}
		
		/**
		 * Rebuilds the view-tab rows from the node sets. A component node gives its full name. A
		 * folder node's name is collected while walking parent links up to the root; the list is
		 * then reversed and joined with slashes. Example: folder src under folder app gives helper
		 * [src, app], reversed to [app, src] and joined as app/src. The view tree is then
		 * refreshed unless the page is disposed.
		 */
		public void recalculateIncludeExcludePaths() {
			List<String> helper = new ArrayList<String>();
			includeExcludePaths.clear();
			for (TreeElement curElement : includeTreeElements) {
				if (curElement instanceof ComponentConfigurationWrapper) {
					includeExcludePaths.add(new FolderPathInfo(((ComponentConfigurationWrapper)curElement).getComponentFullName(), PathType.INCLUDE));
				} else {
					StringBuilder path = new StringBuilder();
					TreeElement tempElement = curElement;
					helper.clear();
					// The walk ends only at a ComponentConfigurationWrapper, so it relies on every
					// folder node's parent chain reaching its root.
					while (!(tempElement instanceof ComponentConfigurationWrapper)) {
						if (tempElement instanceof FolderHandleNamePair) {
							helper.add(((FolderHandleNamePair)tempElement).getName());
						}
						tempElement = tempElement.getParent();
					}
					Collections.reverse(helper);
					int i=0;
					for (String curFolder : helper) {
						if (i==0) {
							path.append(curFolder);
						} else {
							path.append("/").append(curFolder);
						}
						i++;
					}
					includeExcludePaths.add(new FolderPathInfo(path.toString(), PathType.INCLUDE));
				}
			}
			// Same walk for exclude rules; the resulting rows differ only in their PathType.
			for (TreeElement curElement : excludeTreeElements) {
				if (curElement instanceof ComponentConfigurationWrapper) {
					includeExcludePaths.add(new FolderPathInfo(((ComponentConfigurationWrapper)curElement).getComponentFullName(), PathType.EXCLUDE));
				} else {
					StringBuilder path = new StringBuilder();
					TreeElement tempElement = curElement;
					helper.clear();
					while (!(tempElement instanceof ComponentConfigurationWrapper)) {
						if (tempElement instanceof FolderHandleNamePair) {
							helper.add(((FolderHandleNamePair)tempElement).getName());
						}
						tempElement = tempElement.getParent();
					}
					Collections.reverse(helper);
					int i=0;
					for (String curFolder : helper) {
						if (i==0) {
							path.append(curFolder);
						} else {
							path.append("/").append(curFolder);
						}
						i++;
					}
					includeExcludePaths.add(new FolderPathInfo(path.toString(), PathType.EXCLUDE));
				}
			}
			// syncExec runs the refresh on the UI thread and blocks the caller, which may be the
			// loading job, until it finishes.
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					if (!isDispose) {
						viewViewer.refresh();
					}
				}
			});
			
		}
		
		public Set<FolderPathInfo> getIncludeExcludePaths() {
			return includeExcludePaths;
		}

		public IComponentConfiguration getComponentConfiguration() {
			return componentConfiguration;
		}

		/**
		 * Opens the workspace connection without refreshing it, then opens the component's
		 * configuration in that workspace. If the first configuration lookup fails, the connection
		 * is refreshed and the lookup tried once more; a ComponentNotInWorkspaceException on that
		 * retry sets componentNotInWorkspace. The wrapper is marked initialized even when the
		 * configuration is still null, so later calls do not retry.
		 */
		public void initialize() {
			if (initialized) {
				return;
			}
			try {
				workspaceConnection = getWorkspaceConnection(null, componentConfiguration.getWorkspace(), false);
			} catch (Exception e) {
				// A missing workspace marks the wrapper invalid. Returning here leaves initialized
				// false, so the next accessor call tries again.
				if (e instanceof ItemNotFoundException) {
					isValid = false;
				}
				return;
			}
			try {
				componentScmConfiguration = workspaceConnection.configuration(componentConfiguration.getComponent());
			} catch (Exception e) {
				try {
					workspaceConnection.refresh(null);
				} catch (TeamRepositoryException e1) {
				} 
				try {
					componentScmConfiguration = workspaceConnection.configuration(componentConfiguration.getComponent());
				} catch (ItemNotFoundException e1) {
				} catch (ComponentNotInWorkspaceException e1) {
					componentNotInWorkspace = true;
				} catch (Exception e1) {
				}
			}
			initialized= true;
		}

		/**
		 * Builds the tree branches that lead to saved rules, so their nodes and states exist
		 * before the user expands anything. Folder handles and their states go into two parallel
		 * lists, includes first. locateAncestors returns one report per handle, matched by
		 * position through curIndex. An empty report means the folder no longer exists, and its id
		 * is dropped from the sets. A one-entry report puts the state on the component node
		 * itself.
		 */
		private void addAllHiddenElementsAndParents() throws TeamRepositoryException {
			List<IFolderHandle> folders = new ArrayList<IFolderHandle>();
			List<State> states = new ArrayList<State>();
			for (IFolderUUID curIncludeFolder : includeFolders) {
				IFolderHandle folder = (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(curIncludeFolder.getFolderId()), null);
				folders.add(folder);
				states.add(State.INCLUDE);
			}
			for (IFolderUUID curExcludeFolder : excludeFolders) {
				IFolderHandle folder = (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(curExcludeFolder.getFolderId()), null);
				folders.add(folder);
				states.add(State.EXCLUDE);
			}
			List ancestors =  locateAncestors(componentScmConfiguration, folders);
			int curIndex = -1;
			
			for (Iterator iterator = ancestors.iterator(); iterator.hasNext();) {
				curIndex++;
				IAncestorReport curReport = (IAncestorReport) iterator.next();
				List<INameItemPair> pairs = curReport.getNameItemPairs();
				if (pairs==null || pairs.size() ==0) {
					removeFolderWhichIsntExistsAnyMore(folders.get(curIndex));
					continue;
				}
				
				List<TreeElement> newElements = new ArrayList<TreeElement>();
				// Entries with a null name are skipped. Each remaining entry is parented to the
				// previous one, and the first to the component node.
				if (pairs.size()!=1) {
					for (INameItemPair curPair : pairs) {
						if (curPair.getName()==null) {
							continue;
						}
						TreeElement parent = null;
						if (newElements.size()==0) {
							parent = this;
						} else {
							parent = newElements.get(newElements.size() -1);
						}
						FolderHandleNamePair newTreeElement = new FolderHandleNamePair(parent, this, (IFolderHandle) curPair.getItem(), curPair.getName().trim());
						boolean stateWasSet = false;
						// A node on the path gets INCLUDE or EXCLUDE only if it is itself one of
						// the saved folders; intermediate folders get NONE.
						for (int i=0;i<folders.size();i++) {
							IFolderHandle curFolder = folders.get(i);
							if (curPair.getItem().sameItemId(curFolder)) {
								newTreeElement.setTemporaryState(states.get(i));
								stateWasSet = true;
								break;
							}
						}
						if (!stateWasSet) {
							newTreeElement.setTemporaryState(State.NONE);
						}
						newElements.add(newTreeElement);
					}
				} else {
					setState(states.get(curIndex));
				}
				// Merging through addChildIfNotExists means branches that share a prefix reuse the
				// same nodes. setState on the merged node records its rule in the root's sets and
				// recomputes the paths.
				if (newElements.size()>0) {
					TreeElement child = addChildIfNotExists(newElements.get(0));
					child.setState(newElements.get(0).getTemporaryState());
					for (int i=1;i<newElements.size();i++) {
						child = child.addChildIfNotExists(newElements.get(i));
						child.setState(newElements.get(i).getTemporaryState());
					}
				}
			}
		}
		
		/**
		 * Calls locateAncestors up to five times, sleeping 500 ms after each failed attempt, then
		 * rethrows the last exception. In the worst case that is about 2.5 seconds of waiting.
		 * NotLoggedInException is rethrown at once without further attempts.
		 */
		private List locateAncestors(IConfiguration configuration, List versionableHandles) throws TeamRepositoryException {
			int numberOfAttempts = 5;
			long waitBetweenRetries = 500;
			int i=0;
			TeamRepositoryException latestException = null;
			while (i<numberOfAttempts) {
				try {
					return configuration.locateAncestors(versionableHandles, null);
				} catch (TeamRepositoryException e) {
					if (e instanceof NotLoggedInException) {
						throw e;
					}
					latestException  = e;
				}
				try {
					Thread.sleep(waitBetweenRetries);
				} catch (InterruptedException e) {
				}
				i++;
			}
			throw latestException;

		}
		
		/**
		 * Removes the first entry whose folder id equals the handle's UUID string, looking in the
		 * include set before the exclude set. Returning right after the removal keeps the for-each
		 * from continuing over a modified set.
		 */
		private void removeFolderWhichIsntExistsAnyMore(IFolderHandle folder) {
			for (IFolderUUID curIncludeFolder : includeFolders) {
				if (folder.getItemId().getUuidValue().equals(curIncludeFolder.getFolderId())) {
					includeFolders.remove(curIncludeFolder);
					return;
				}
			}
			for (IFolderUUID curExcludeFolder : excludeFolders) {
				if (folder.getItemId().getUuidValue().equals(curExcludeFolder.getFolderId())) {
					excludeFolders.remove(curExcludeFolder);
					return;
				}
			}
		}
		
		/**
		 * Called after the user changes a node's rule; it clears rules below that node. For each
		 * rule node it climbs ancestors while they have no rule, and reaching the changed node
		 * resets the rule to NONE. An ancestor with its own rule stops the climb, so rules
		 * shielded by another rule survive. Example: with app/lib/x included and app then set to
		 * INCLUDE, x's include is cleared; if lib were excluded, the climb from x would stop at
		 * lib and x would be kept.
		 */
		public void validateExcludeIncludeRulesAndChangeIfNeed(TreeElement changeElement) {
			State changeElementState = changeElement.getState();
			TreeElement ancestorWithNonNoneState = changeElement.getAncestorWithNonNoneState();
			// The copies are iterated because setState on a descendant removes it from the live
			// sets during the loop.
			Set<TreeElement> copyOfIncludeTreeElements = new HashSet<TreeElement>();
			Set<TreeElement> copyOfExcludeTreeElements = new HashSet<TreeElement>();
			for (TreeElement curElement : includeTreeElements) {
				copyOfIncludeTreeElements.add(curElement);
			}
			for (TreeElement curElement : excludeTreeElements) {
				copyOfExcludeTreeElements.add(curElement);
			}
			// NONE with a ruled ancestor clears both kinds of rule beneath it, while NONE without
			// one leaves the subtree alone. INCLUDE clears only include rules beneath, and EXCLUDE
			// only exclude rules beneath.
			if (changeElementState==State.NONE) {
				if (ancestorWithNonNoneState!=null) {
					// clear the include rules below the changed element
					for (TreeElement curElement: copyOfIncludeTreeElements) {
						TreeElement tempElement = curElement;
						do {
							if (tempElement.getParent()==null) {
								break;
							}
							tempElement = tempElement.getParent();
							if (tempElement.isSameElement(changeElement)) {
								curElement.setState(State.NONE);
								break;
							}
						} while (tempElement.getState()==State.NONE);
					}					
					// clear the exclude rules below the changed element
					for (TreeElement curElement: copyOfExcludeTreeElements) {
						TreeElement tempElement = curElement;
						do {
							if (tempElement.getParent()==null) {
								break;
							}
							tempElement = tempElement.getParent();
							if (tempElement.isSameElement(changeElement)) {
								curElement.setState(State.NONE);
								break;
							}
						} while (tempElement.getState()==State.NONE);
					}					
					return;
				}
			} else if (changeElementState==State.INCLUDE) {
				for (TreeElement curElement: copyOfIncludeTreeElements) {
					TreeElement tempElement = curElement;
					do {
						if (tempElement.getParent()==null) {
							break;
						}
						tempElement = tempElement.getParent();
						
						if (tempElement.isSameElement(changeElement)) {
							curElement.setState(State.NONE);
							break;
						}
					} while (tempElement.getState()==State.NONE);
				}
				return;
			} else if (changeElementState==State.EXCLUDE) {
				for (TreeElement curElement: copyOfExcludeTreeElements) {
					TreeElement tempElement = curElement;
					do {
						if (tempElement.getParent()==null) {
							break;
						}
						tempElement = tempElement.getParent();
						if (tempElement.isSameElement(changeElement)) {
							curElement.setState(State.NONE);
							break;
						}
					} while (tempElement.getState()==State.NONE);
				}
				return;
			}
		}



		/**
		 * Loads one component configuration for display. The saved folder ids seed the working
		 * sets, and the component is fetched for its name. The workspace and its owner give a
		 * label such as (Dev) (Team), or (Dev) when no owner name is found. A missing item marks
		 * the wrapper invalid; other failures leave empty names. Saved branches are built only for
		 * a valid component not flagged as outside its workspace.
		 */
		public void refresh() throws TeamRepositoryException {
			includeFolders.addAll(componentConfiguration.getIndexingConfiguration().getIncludeFolders());
			excludeFolders.addAll(componentConfiguration.getIndexingConfiguration().getExcludeFolders());
			try {
				component = (IComponent)repository.itemManager().fetchCompleteItem(componentConfiguration.getComponent(), IItemManager.DEFAULT, null);
				componentName = component.getName();
			} catch (Exception e) {
				componentName = "";
				if (e instanceof ItemNotFoundException) {
					isValid = false;
				}
			}
			try {
				List<String> workspaceProperties = new ArrayList<String>();
				workspaceProperties.add(IWorkspace.NAME_PROPERTY);
				workspaceProperties.add(IWorkspace.OWNER_PROPERTY);
				String[] nameProperty = new String[] {IWorkspace.NAME_PROPERTY};
				IWorkspace workspace = (IWorkspace)repository.itemManager().fetchPartialItem(componentConfiguration.getWorkspace(),IItemManager.DEFAULT, workspaceProperties,null);
				IAuditableHandle ownerItemHandle = workspace.getOwner();
				// The owner may be a contributor or a process area; either way only its name is
				// used.
				IAuditable ownerItem = (IAuditable)repository.itemManager().fetchCompleteItem(ownerItemHandle,IItemManager.DEFAULT, null);
				String owner=null;
				try {
					if (ownerItem instanceof IContributor) {
						owner = ((IContributor)ownerItem).getName();
					} else if (ownerItem instanceof IProcessArea) {
						owner = ((IProcessArea)ownerItem).getName();
					}
				} catch (Exception e) {
					
				}
				if (owner==null) {
					workspaceName = new StringBuilder("(").append(workspace.getName()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					workspaceName = new StringBuilder("(").append(workspace.getName()).append(") (").append(owner).append(")").toString();  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			} catch (Exception e) {
				workspaceName = ""; //$NON-NLS-1$
				if (e instanceof ItemNotFoundException) {
					isValid = false;
				}
			}
			if (!componentNotInWorkspace && isValid) {
				addAllHiddenElementsAndParents();
			}
		}
		

		/**
		 * String.valueOf turns a null component name into the text null. Example result: Comp
		 * (Dev) (Team).
		 */
		public String getComponentFullName() {
			return new StringBuilder(String.valueOf(componentName)).append(" ").append(workspaceName).toString(); //$NON-NLS-1$
		}
		
		public String getComponentName() {
			return componentName;
		}

		public String getWorkspaceName() {
			return workspaceName;
		}

		public IComponent getComponent() {
			return component;
		}

		public void setComponentName(String componentName) {
			this.componentName = componentName;
		}

		public void setWorkspaceName(String workspaceName) {
			this.workspaceName = workspaceName;
		}

		public void setComponent(IComponent component) {
			this.component = component;
		}

		/**
		 * A root has no parent, and setParent below ignores its argument, so addChildIfNotExists
		 * cannot attach a root under another node.
		 */
		public TreeElement getParent() {
			return null;
		}

		public ComponentConfigurationWrapper getRoot() {
			return this;
		}

		public Set<IFolderUUID> getIncludeFolders() {
			return includeFolders;
		}

		public Set<IFolderUUID> getExcludeFolders() {
			return excludeFolders;
		}
		
		public Set<TreeElement> getIncludeTreeElements() {
			return includeTreeElements;
		}

		public Set<TreeElement> getExcludeTreeElements() {
			return excludeTreeElements;
		}
		
		public List<String> getExcludeFoldersAsStrings() {
			List<String> folderAsStrings = new ArrayList<String>();
			Set<IFolderUUID> tempFolders = getExcludeFolders();
			for (IFolderUUID curFolder : tempFolders) {
				folderAsStrings.add(curFolder.getFolderId());
			}
			return folderAsStrings;
		}

		public List<String> getIncludeFoldersAsStrings() {
			List<String> folderAsStrings = new ArrayList<String>();
			Set<IFolderUUID> tempFolders = getIncludeFolders();
			for (IFolderUUID curFolder : tempFolders) {
				folderAsStrings.add(curFolder.getFolderId());
			}
			return folderAsStrings;
		}
		
		/**
		 * Needs the component to have been set by refresh or setComponent.
		 */
		public IFolderHandle getFolder() {
			return component.getRootFolder();
		}

		/**
		 * A component node is the top of its tree, so it has no ruled ancestor.
		 */
		public TreeElement getAncestorWithNonNoneState() {
			return null;
		}

		public boolean isSynonymVersionChanged() {
			return synonymVersionChanged;
		}

		public void setSynonymVersionChanged(boolean synonymVersionChanged) {
			this.synonymVersionChanged = synonymVersionChanged;
		}
		
		public boolean isIndexingVersionChanged() {
			return indexingVersionChanged;
		}

		public void setIndexingVersionChanged(boolean indexingVersionChanged) {
			this.indexingVersionChanged = indexingVersionChanged;
		}

		public boolean isValid() {
			return isValid;
		}

		/**
		 * These accessors open the connection lazily on first use.
		 */
		public IWorkspaceConnection getWorkspaceConnection() {
			if (!initialized) {
				initialize();
			}
			return workspaceConnection;
		}

		public IConfiguration getComponentScmConfiguration() {
			if (!initialized) {
				initialize();
			}
			return componentScmConfiguration;
		}

		public boolean isComponentNotInWorkspace() {
			return componentNotInWorkspace;
		}

		public boolean isNew() {
			return isNew;
		}

		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}

		/**
		 * Error text comes first when the component is outside its workspace. Otherwise a valid
		 * component shows its plain full name, and an invalid one a fixed invalid-component
		 * message.
		 */
		public String getName() {
			if (isComponentNotInWorkspace()) {
				return new StringBuilder(Messages.IndexConfigurationPage_COMPONENT_NOT_IN_WORKSPACE_ERROR_MSG).append(" - ").append(getComponentFullName()).toString(); //$NON-NLS-1$
			} else if (isValid) {
				return getComponentFullName();
			} else {
				return Messages.IndexConfigurationPage_COMPONENT_IS_INVALID_ERROR_MSG;
			}			
		}

		/**
		 * Built afresh on each call, so it reflects later name changes; folder nodes cache their
		 * labels instead.
		 */
		@Override
		public StyledString getStyledName() {
			StyledString styledName = new StyledString(getName());
			if (getState() == State.INCLUDE) {
				styledName.append("  ").append(Messages.IndexConfigurationPage_INCLUDE_SUB_TREE_MSG, blueForeground); //$NON-NLS-1$
			} else if (getState() == State.EXCLUDE) {
				styledName.append("  ").append(Messages.IndexConfigurationPage_EXCLUDE_SUB_TREE_MSG, redForeground); //$NON-NLS-1$
			}
			return styledName;
		}

		@Override
		public void setParent(TreeElement parent) {
		}

		@Override
		public String getStyledNameAsString() {
			return getStyledName().toString();
		}

		
	}
	
	/**
	 * Folder node with a fixed handle, name and root; only its parent may change. The three labels
	 * and their plain strings are built once in the constructor, so getStyledName and
	 * getStyledNameAsString just pick one by state. A null name leaves them all null.
	 */
	private class FolderHandleNamePair extends TreeElement {
		
		private final IFolderHandle handle;
		private final String name;
		private final ComponentConfigurationWrapper root;
		private TreeElement parent;
		
		private final StyledString styledNameNone;
		private final StyledString styledNameInclude;
		private final StyledString styledNameExlude;
		
		private final String styledNameNoneAsString;
		private final String styledNameIncludeAsString;
		private final String styledNameExludeAsString;
		
		
		public FolderHandleNamePair(TreeElement parent, ComponentConfigurationWrapper root, IFolderHandle handle, String name) {
			super();
			this.handle = handle;
			this.name = name;
			this.root = root;
			this.parent = parent;
			children = new ArrayList<TreeElement>();
			state = State.NONE;
			folderUUID = null;
			if (name!=null) {
				styledNameNone = new StyledString(name);
				styledNameInclude = new StyledString(name);
				styledNameExlude = new StyledString(name);
				styledNameInclude.append("  ").append(Messages.IndexConfigurationPage_INCLUDE_SUB_TREE_MSG, blueForeground); //$NON-NLS-1$
				styledNameExlude.append("  ").append(Messages.IndexConfigurationPage_EXCLUDE_SUB_TREE_MSG, redForeground); //$NON-NLS-1$
				styledNameNoneAsString = styledNameNone.toString();
				styledNameIncludeAsString = styledNameInclude.toString();
				styledNameExludeAsString = styledNameExlude.toString();
			} else {
				styledNameNone = null;
				styledNameInclude = null;
				styledNameExlude = null;
				styledNameNoneAsString = null;
				styledNameIncludeAsString = null;
				styledNameExludeAsString = null;
			}
		}

		public IFolderHandle getHandle() {
			return handle;
		}

		public String getName() {
			return name;
		}

		public ComponentConfigurationWrapper getRoot() {
			return root;
		}
		
		public TreeElement getParent() {
			return parent;
		}

		public IFolderHandle getFolder() {
			return handle;
		}

		/**
		 * Climbs parent links, up to and including the component node, and returns the first node
		 * with INCLUDE or EXCLUDE, or null when none has a rule.
		 */
		public TreeElement getAncestorWithNonNoneState() {
			
			TreeElement curElement = this;
			while ((curElement = getParent(curElement))!=null) {
				if (curElement.getState()!=State.NONE) {
					return curElement;
				}
			}
			return null;
		}
		
		private TreeElement getParent(TreeElement element) {
			return element.getParent();
		}

		public StyledString getStyledName() {
			if (getState() == State.INCLUDE) {
				return styledNameInclude;
			} else if (getState() == State.EXCLUDE) {
				return styledNameExlude;
			}
			return styledNameNone;
		}

		public void setParent(TreeElement parent) {
			this.parent = parent;
		}

		@Override
		public String getStyledNameAsString() {
			if (getState()==State.INCLUDE) {
				return styledNameIncludeAsString;
			} else if (getState()==State.EXCLUDE) {
				return styledNameExludeAsString;
			}
			return styledNameNoneAsString;
		}
		
	}
	
	/**
	 * Labels for the view tab. A component whose working include set is empty gets the component
	 * icon with an error overlay, matching the error raised by validate. Path rows get the folder
	 * icon, with an OK overlay for includes and an error overlay for excludes.
	 */
	private class ViewTreeLableProvider extends LabelProvider {
		
		@Override
		public Image getImage(Object element) {
			if (element instanceof ComponentConfigurationWrapper) {
				ComponentConfigurationWrapper curConfWrapper = (ComponentConfigurationWrapper)element;
				Set<IFolderUUID> includeFolders= curConfWrapper.getIncludeFolders();
				if (includeFolders!=null && includeFolders.size()!=0) {
					return SearchAdminUIPlugin.getImage("icons/component_obj.gif");  //$NON-NLS-1$
				} else {
					return noIncludeFoldersInComponents;
				}
			} else 	if (element instanceof FolderPathInfo) {
				PathType pathType = ((FolderPathInfo)element).getPathType();
				if (pathType== PathType.EXCLUDE) {
					return excludeFolderForView;
				}
				else if (pathType== PathType.INCLUDE)  {
					return includeFolderForView;
				} 
			} 
			return super.getImage(element);
		}
		
		/**
		 * Same text as ComponentConfigurationWrapper.getName, built from the component and
		 * workspace names separately.
		 */
		@Override
		public String getText(Object element) {
			if (element instanceof ComponentConfigurationWrapper) {
				ComponentConfigurationWrapper iew = ((ComponentConfigurationWrapper)element);
				if (iew.isComponentNotInWorkspace()) {
					return new StringBuilder(Messages.IndexConfigurationPage_COMPONENT_NOT_IN_WORKSPACE_ERROR_MSG).append(" - ").append(iew.getComponentName()).append(" ").append(iew.getWorkspaceName()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else if (iew.isValid) {
					return new StringBuilder(String.valueOf(iew.getComponentName())).append(" ").append(iew.getWorkspaceName()).toString(); //$NON-NLS-1$
				} else {
					return Messages.IndexConfigurationPage_COMPONENT_IS_INVALID_ERROR_MSG;
				}
			} else if (element instanceof FolderPathInfo) {
				return ((FolderPathInfo)element).getPath();
			} 
			return super.getText(element);
		}
	}
	
	/**
	 * Two-level content for the view tab: components from the input list, then each component's
	 * path rows. Path rows have no children, and getParent returns null for everything.
	 */
	private class ViewTreeContentProvider implements ITreeContentProvider {

		private final Object [] EMPTY_ARRAY = new Object[0];
		
		@Override
		public Object[] getChildren(Object element) {
			if (element instanceof ComponentConfigurationWrapper) {
				ComponentConfigurationWrapper root = (ComponentConfigurationWrapper)element;
				Set<FolderPathInfo> paths = root.getIncludeExcludePaths();
				// Rows come from a hash set, so their order is set by the viewer's sorter.
				return paths.toArray(new FolderPathInfo[] {});
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof ComponentConfigurationWrapper) {
				return true;
			}
			return false;
		}

		/**
		 * Only an ArrayList input is accepted; anything else yields no rows.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement==null || !(inputElement instanceof ArrayList)) {
				return EMPTY_ARRAY;
			}
			return ((ArrayList) inputElement).toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}
	
	
	/**
	 * Wraps the styled provider with the workbench label decorator. Owner drawing, which shows the
	 * coloured suffixes, is switched on only when the USE_COLORED_LABELS preference is set.
	 * getText gives plain-text callers the same string as the styled text.
	 */
	private class DecoratingTreeLabelProvider extends DecoratingStyledCellLabelProvider implements ILabelProvider {

		public DecoratingTreeLabelProvider(SelectionTreeLabelProvider provider) {
			super(provider, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(), null);
		}
		
		@Override
		public void initialize(ColumnViewer viewer, ViewerColumn column) {
			setOwnerDrawEnabled(showColoredLabels());
			super.initialize(viewer, column);
		}
		
		// without colors, a background is shown as a dotted border
		protected StyleRange prepareStyleRange(StyleRange styleRange, boolean applyColors) {
			if (!applyColors && styleRange.background != null) {
				styleRange= super.prepareStyleRange(styleRange, applyColors);
				styleRange.borderStyle= SWT.BORDER_DOT;
				return styleRange;
			}
			return super.prepareStyleRange(styleRange, applyColors);
		}
		
		public boolean showColoredLabels() {
			return PlatformUI.getPreferenceStore().getBoolean("USE_COLORED_LABELS"); //$NON-NLS-1$
		}
		
		public String getText(Object element) {
			return this.getStyledText(element).getString();
		}
	}
	
	/**
	 * Labels for the edit tab, taking text and style from the TreeElement itself. Folders directly
	 * under a component get the project icon, deeper folders get the folder icon, and the loading
	 * placeholder gets the pending label.
	 */
	private class SelectionTreeLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
		
		@Override
		public String getText(Object element) {
			if (element instanceof TreeElement) {
				return ((TreeElement)element).getStyledNameAsString();
			}  else if (element instanceof PendingUpdateAdapter) {
				return Messages.IndexConfigurationPage_PENDING;
			}
			return super.getText(element);
		}
		
		public Image getImage(Object element) {
			if (element instanceof ComponentConfigurationWrapper) {
				ComponentConfigurationWrapper curConfWrapper = (ComponentConfigurationWrapper)element;
				Set<IFolderUUID> includeFolders= curConfWrapper.getIncludeFolders();
				if (includeFolders!=null && includeFolders.size()!=0) {
					return SearchAdminUIPlugin.getImage("icons/component_obj.gif");  //$NON-NLS-1$
				} else {
					return noIncludeFoldersInComponents;
				}
			} else if (element instanceof FolderHandleNamePair) {
				FolderHandleNamePair folder = (FolderHandleNamePair)element;
				if (folder.getParent() instanceof ComponentConfigurationWrapper) {
					return SearchAdminUIPlugin.getImage("icons/project_closed.gif");
				} else {
					return SearchAdminUIPlugin.getImage("icons/folder.gif");
				}
			}
			return null;
		}
		
		@Override
		public StyledString getStyledText(Object element) {
			if (element instanceof TreeElement) {
				return ((TreeElement)element).getStyledName();
			} else if (element instanceof PendingUpdateAdapter) {
				return pendingStyledString;
			}

			return new StyledString(super.getText(element));
		}
		
	}
	
	
	/**
	 * Content provider for the edit tab that loads folder children lazily. getChildren hands back
	 * what DeferredTreeContentManager has, and the manager calls fetchDeferredChildren,
	 * implemented here because the provider is also its own IDeferredWorkbenchAdapter. Every
	 * element except the placeholder reports children, so each folder shows an expander until its
	 * fetch comes back.
	 */
	private class SelectionTreeContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {

		private final Object [] EMPTY_ARRAY = new Object[0];
		private DeferredTreeContentManager fDeferredTreeManager;
		/**
		 * Lets one fetch run at a time. A request arriving while another fetch runs returns at
		 * once without adding children.
		 */
		private boolean fFetchInProgress; 
		private IWorkbenchPartSite site;
		
		public SelectionTreeContentProvider(IWorkbenchPartSite site) {
			this.site = site;
		}
		
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof TreeElement) {
				return fDeferredTreeManager.getChildren(parentElement);
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof TreeElement) {
				return ((TreeElement)element).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof PendingUpdateAdapter) {
				return false;
			} 
			return true;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement==null || !(inputElement instanceof ArrayList)) {
				return EMPTY_ARRAY;
			}
			return ((ArrayList) inputElement).toArray();
		}

		/**
		 * Dropping the manager means the next inputChanged builds a new one.
		 */
		@Override
		public void dispose() {
			fDeferredTreeManager = null;
		}

		/**
		 * The manager is built on the first setInput, so getChildren depends on setInput having
		 * run. Its adapter lookup is overridden to route every element except the placeholder to
		 * this provider.
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (fDeferredTreeManager == null) {
				fDeferredTreeManager = new DeferredTreeContentManager(this, (AbstractTreeViewer) viewer, site) {
					protected IDeferredWorkbenchAdapter getAdapter(Object element) {
						if (SelectionTreeContentProvider.this.hasChildren(element)) {
							return SelectionTreeContentProvider.this;
						} else {
							return super.getAdapter(element);
						}
					}
				};
			}
		}
		
		/**
		 * Finds the folder to list: the component's root folder or the node's own handle. It then
		 * asks the component's SCM configuration for that folder's child entries. Only String keys
		 * that map to folder handles are kept, so files are left out, and names are trimmed with
		 * blank ones dropped. Each child is merged through addChildIfNotExists, so a node created
		 * earlier from a saved rule is reused with its state. Returns null when there are no
		 * entries.
		 */
		private FolderHandleNamePair[] getChilds(TreeElement element) throws TeamRepositoryException { 
			IFolderHandle folder = null;
			ComponentConfigurationWrapper rootWrapper = null;
			if (element instanceof ComponentConfigurationWrapper) {
				rootWrapper = (ComponentConfigurationWrapper)element;
				rootWrapper.initialize();
				folder = rootWrapper.getComponent().getRootFolder(); 
			} else if (element instanceof FolderHandleNamePair) {
				FolderHandleNamePair fhnp = (FolderHandleNamePair)element;
				rootWrapper = fhnp.getRoot();
				rootWrapper.initialize();
				folder = fhnp.getHandle();
			}
			IConfiguration conf = rootWrapper.getComponentScmConfiguration();
			Map entries = conf.childEntries(folder, null);
			if (entries==null) {
				return null;
			}
			Set<Object> names = entries.keySet();
			if (names==null || names.size()==0) {
				return null;
			}
			List<FolderHandleNamePair> res = new ArrayList<FolderHandleNamePair>();
			for (Object curName : names) {
				if (curName instanceof String) {
					Object folderHandle = entries.get(curName);
					if (folderHandle instanceof IFolderHandle) {
						String curNameStr = (String)curName;
						curNameStr = curNameStr.trim();
						if (curNameStr.length()>0) {
							IFolderHandle handle = (IFolderHandle)folderHandle;
							
							FolderHandleNamePair elementToAdd = new FolderHandleNamePair(element, rootWrapper, handle, curNameStr);
							
							// The cast holds because addChildIfNotExists is only ever given
							// FolderHandleNamePair instances, so every child is one.
							elementToAdd = (FolderHandleNamePair)element.addChildIfNotExists(elementToAdd);
							
							res.add(elementToAdd);
						}
					}
				}
			}
			return res.toArray(new FolderHandleNamePair[] {});
		}

		/**
		 * Runs on the manager's job and hands the children it finds to the collector one by one.
		 * The finally block clears the in-progress flag and tells the collector and monitor the
		 * fetch is done. This also happens after a repository failure, in which case no children
		 * are added.
		 */
		@Override
		public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
			Object parentElement  = object;
			synchronized (this) {
				if (fFetchInProgress) {
					return;
				}
				fFetchInProgress = true;
			}
			try {
				monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				try {
					FolderHandleNamePair[] childs = getChilds((TreeElement)parentElement);
					if (childs!=null) {
						for (FolderHandleNamePair curChild : childs) {
							collector.add(curChild, monitor);
						}
					}
				} catch (TeamRepositoryException e) {
				}
			} catch (Exception e) {
			} finally {
				synchronized (this) {
					fFetchInProgress = false;
				}
				collector.done();
				monitor.done();
			}
		}

		/**
		 * No scheduling rule, so fetch jobs are not serialised by the job manager; the in-progress
		 * flag is the only guard.
		 */
		@Override
		public ISchedulingRule getRule(Object object) {
			return null;
		}

		@Override
		public boolean isContainer() {
			return true;
		}

		@Override
		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		@Override
		public String getLabel(Object object) {
			return ""; //$NON-NLS-1$
		}

		
	}
	
	
	/**
	 * Actions shown in the edit tree's context menu; their enablement follows the buttons through
	 * updateButtonEnablement.
	 */
	private OpenSynonymsAction openSynonymsAction;
	
	private RemoveComponentAction removeComponentAction;
	
	private FileSelectionAction fileSelectionAction;
	
	private SearchAdminItemEditor editor;
	
	private Section fIndexConfigSection;
		
	private Section descriptionSection;

	private Section instructionSection;

	Composite fIndexConfigComposite;

	private Tree selectionTree;
	
	/**
	 * Checkbox viewer of the edit tab. The plain viewer of the view tab is declared below, and
	 * both use input as their input list.
	 */
	CheckboxTreeViewer treeViewer;
	
	private MenuManager treeMenuManager;
	
	private Tree viewTree;
	
	TreeViewer viewViewer;
	
	private FormToolkit fToolkit;
	
	private Composite compositeButtonBar = null;
	
	Button buttonAdd = null;
	
	private Button buttonRemove = null;
	
	private Button buttonFineFilter = null;
	private Button buttonEditSynonyms = null;
	
	private Button buttonEnableSearch = null;
	
	/**
	 * Holds both tabs; disposing it in dispose also disposes the two trees created inside it.
	 */
	CTabFolder tabFolder = null;
	
	private ISearchConfiguration fSearchConfigurationWorkingCopy;
	
	private ITeamRepository repository;
	
	private IProjectArea projectArea;
	
	/**
	 * Components shown in both tabs. The loading job adds to it during its updateWorkingCopy step,
	 * and the add and remove handlers change it. updateWorkingCopy saves the components in this
	 * list's order.
	 */
	List<ComponentConfigurationWrapper> input;
	
	/**
	 * Last id handed to a new component configuration. It is seeded by setWorkingCopy, incremented
	 * for each added component, and written back to the working copy by updateWorkingCopy.
	 */
	private long itemId;
	
	/**
	 * Overlay images built in the constructor and released in dispose.
	 */
	private Image noIncludeFoldersInComponents;
	private Image includeFolderForView;
	private Image excludeFolderForView;
	
	/**
	 * Set by dispose and read by the refresh posted from recalculateIncludeExcludePaths, so a late
	 * path recalculation leaves a disposed viewer alone.
	 */
	volatile boolean isDispose = false;
	
	/**
	 * Kept so dispose can cancel a load still in progress.
	 */
	private SearchAdminItemEditorJob updatingInputJob;

	Label loadingMessage;
	
	/**
	 * Builds the three overlay images: the component icon with an error status, and the folder
	 * icon with error and OK statuses.
	 */
	public IndexConfigurationPage(String id, String title, ITeamRepository repository, IProjectArea projectArea, SearchAdminItemEditor editor) {
		super(id, title);
		this.repository = repository;
		this.projectArea = projectArea;
		this.editor = editor;
		SearchAdminStatusCompositeImageDescriptor descriptor = new SearchAdminStatusCompositeImageDescriptor(SearchAdminUIPlugin.getImage("icons/component_obj.gif"), SearchAdminStatus.ERROR);  //$NON-NLS-1$
		noIncludeFoldersInComponents = descriptor.createImage();
		SearchAdminStatusCompositeImageDescriptor excludeFolder = new SearchAdminStatusCompositeImageDescriptor(SearchAdminUIPlugin.getImage("icons/folder.gif"), SearchAdminStatus.ERROR);  //$NON-NLS-1$
		excludeFolderForView = excludeFolder.createImage();
		SearchAdminStatusCompositeImageDescriptor includeFolder = new SearchAdminStatusCompositeImageDescriptor(SearchAdminUIPlugin.getImage("icons/folder.gif"), SearchAdminStatus.OK);  //$NON-NLS-1$
		includeFolderForView = includeFolder.createImage();
	}
	
	/**
	 * Lays the three sections out top to bottom with form attachments, then validates. Needs
	 * setWorkingCopy to have run, since building the index section starts the load from the
	 * working copy.
	 */
	public void createContent(Composite parent, FormToolkit toolkit) {
		fToolkit = toolkit;
		FormLayout formLayout = new FormLayout();
		parent.setLayout(formLayout);
		createDescriptionSection(parent);
		createInstructionSection(parent);
		createIndexConfigSection(parent);
		validate();
	}
	
	private void createDescriptionSection(Composite parent) {
		
		// Pinned 10 pixels from the top and left of the parent; each later section attaches below
		// the one before it.
		descriptionSection = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		FormData descriptionData = new FormData();
		descriptionData.top = new FormAttachment(0, 10);
		descriptionData.left = new FormAttachment(0, 10);
		descriptionData.right = new FormAttachment(100, 10);
		descriptionSection.setLayoutData(descriptionData);
		descriptionSection.setLayout(new GridLayout(1, false));
		descriptionSection.setText(Messages.IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_TITLE);
		descriptionSection.setDescription(Messages.IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_DESCRIPTION);
		Composite descriptionComposite = fToolkit.createComposite(descriptionSection);
		descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		descriptionComposite.setLayout(new GridLayout(1, false));
		descriptionSection.setClient(descriptionComposite);
	}
	
	private void createInstructionSection(Composite parent) {
		// TWISTIE lets the user collapse the instructions.
		instructionSection = fToolkit.createSection(parent,  Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);
		FormData data = new FormData();
		data.top = new FormAttachment(descriptionSection, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, 10);
		instructionSection.setLayoutData(data);
		instructionSection.setText(Messages.IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_INSTRUCTION_TITLE);
		instructionSection.setDescription(Messages.IndexConfigurationPage_INDEX_CONFIGURATION_SECTION_INSTRUCTION);
		Composite instructionComposite = fToolkit.createComposite(instructionSection);
		instructionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		instructionComposite.setLayout(new GridLayout(1, false));
		instructionSection.setClient(instructionComposite);
	}
	
	private void createIndexConfigSection(Composite parent) {
		fIndexConfigSection = fToolkit.createSection(parent, Section.NO_TITLE);
		FormData indexConfigData = new FormData();
		// Attached directly below the instruction section with no gap.
		indexConfigData.top = new FormAttachment(instructionSection, 0);
		indexConfigData.left = new FormAttachment(0, 10);
		indexConfigData.right = new FormAttachment(100, 10);
		fIndexConfigSection.setLayoutData(indexConfigData);
		fIndexConfigSection.setLayout(new GridLayout(1, false));
		Composite composite = fToolkit.createComposite(fIndexConfigSection);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(3, false));
		createCompositeIndexConfig(composite);
		fIndexConfigSection.setClient(composite);
	}
	
	/**
	 * Builds a two-column grid. The loading label and an empty filler form the first row; the tab
	 * folder and the button bar, added later by createCompositeButtonBar, form the second. The
	 * edit tab holds the checkbox tree and the view tab the path list, and both viewers get their
	 * input before updateInput starts loading it.
	 */
	private void createCompositeIndexConfig(Composite parent) {
		GridData treeGridData = new GridData();
		treeGridData.horizontalAlignment = GridData.FILL;
		treeGridData.grabExcessHorizontalSpace = true;
		treeGridData.verticalAlignment = GridData.FILL;

		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;

		GridData compositeGridData = new GridData();
		compositeGridData.horizontalAlignment = GridData.FILL;
		compositeGridData.grabExcessHorizontalSpace = true;
		compositeGridData.verticalAlignment = GridData.CENTER;

		fIndexConfigComposite = fToolkit.createComposite(parent, SWT.NONE);
		fIndexConfigComposite.setLayoutData(compositeGridData);
		fIndexConfigComposite.setLayout(compositeLayout);

		

		
		// Created hidden; the loading job hides it again and lays out the parent when it finishes.
		loadingMessage = fToolkit.createLabel(fIndexConfigComposite, new StringBuilder(Messages.IndexConfigurationPage_LOADING_COMPONENTS_MSG).append("...").toString());  //$NON-NLS-1$
		loadingMessage.setVisible(false);
		loadingMessage.setEnabled(false);

		// empty
		fToolkit.createLabel(fIndexConfigComposite, "");

		tabFolder = new CTabFolder(fIndexConfigComposite, SWT.BORDER);
		GridData tabFolderGridData = new GridData();
		tabFolderGridData.horizontalAlignment = GridData.FILL;
		tabFolderGridData.grabExcessHorizontalSpace = true;
		tabFolderGridData.verticalAlignment = GridData.FILL;
		tabFolderGridData.heightHint = 300;
		tabFolderGridData.widthHint = 300;
		tabFolder.setLayoutData(tabFolderGridData);
		
		tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		// Switching to the edit tab re-enables Add and recomputes the other buttons from the
		// current selection, the same way the selection listener does. The view tab has no
		// actions, so every button, Add included, is disabled there.
		tabFolder.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Tabs are told apart by the data tags set on each CTabItem below.
				if (((CTabItem)event.item).getData().equals("EditTab")) {  //$NON-NLS-1$
					buttonAdd.setEnabled(true);
					List<ComponentConfigurationWrapper> componentConfsWrapper = getSelectedComponentConfigurations();
					if (componentConfsWrapper==null) {
						disableAllButtons();
					} else if (componentConfsWrapper.size()>1) {
						disableAllButtonsExceptRemovals();
					} else {
						ComponentConfigurationWrapper componentConfWrapper = componentConfsWrapper.get(0);
						if (componentConfWrapper == null || !componentConfWrapper.isValid()) {
							disableAllButtons();
						} else {
							buttonEnableSearch.setSelection(componentConfWrapper.getComponentConfiguration().isSearchEnabled());
							enableAllButtons();
							
							if (componentConfWrapper.isComponentNotInWorkspace()) {
								SearchAdminUIUtils.showWarningDialog(getSite().getShell(), Messages.IndexConfigurationPage_INVALID_COMPONENT_DIALOG_TITLE, Messages.IndexConfigurationPage_INVALID_COMPONENT_DIALOG_MSG);
							}
						}
					}
					
				} else if (((CTabItem)event.item).getData().equals("ViewTab")) {   //$NON-NLS-1$
					disableAllButtons();
					buttonAdd.setEnabled(false);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
		});
		
		CTabItem hierarchical = new CTabItem(tabFolder,SWT.NONE);
		hierarchical.setText(Messages.IndexConfigurationPage_TREE_EDIT_TAB);
		hierarchical.setData("EditTab");	 //$NON-NLS-1$
		hierarchical.setShowClose(false);
		
		CTabItem view = new CTabItem(tabFolder,SWT.NONE);
		view.setText(Messages.IndexConfigurationPage_TREE_VIEW_TAB);
		view.setData("ViewTab");   //$NON-NLS-1$
		view.setShowClose(false);
		
		// Single-selection virtual tree for the read-only rule list.
		viewTree = fToolkit.createTree(tabFolder, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		GridData viewTreeGridData = new GridData();
		viewTreeGridData.horizontalAlignment = GridData.FILL;
		viewTreeGridData.grabExcessHorizontalSpace = true;
		viewTreeGridData.verticalAlignment = GridData.FILL;
		viewTreeGridData.heightHint = 300;
		viewTree.setLayoutData(viewTreeGridData);
		view.setControl(viewTree);
		
		// Multi-selection checkbox tree: CHECK gives each item a box, and MULTI lets several
		// components be removed at once.
		selectionTree = fToolkit.createTree(tabFolder, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK | SWT.MULTI);
		hierarchical.setControl(selectionTree);
		tabFolder.setSelection(hierarchical);
		// keeps the check box of each painted item in line with its include/exclude state
		selectionTree.addListener(SWT.PaintItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					TreeElement treeElement = (TreeElement)event.item.getData();
					// A mismatch between the box and the state is needed before setChecked,
					// setGrayed and update are called; a matching item returns at once. Failures
					// inside the listener are ignored, for example an item whose data is not a
					// TreeElement.
					if (!needUIUpdate(treeElement)){
						return;
					}
					// Mapping used throughout the page: NONE is an empty box, INCLUDE a checked
					// box, and EXCLUDE a checked and grayed box.
					if (treeElement.getState()==State.NONE) {
						treeViewer.setChecked(treeElement, false);
						treeViewer.setGrayed(treeElement, false);
						treeViewer.update(treeElement, updateLabelsProperty);
						
					} else if (treeElement.getState()==State.INCLUDE) {
						treeViewer.setChecked(treeElement, true);
						treeViewer.setGrayed(treeElement, false);
						treeViewer.update(treeElement, updateLabelsProperty);
					} else if (treeElement.getState()==State.EXCLUDE) {
						treeViewer.setChecked(treeElement, true);
						treeViewer.setGrayed(treeElement, true);
						treeViewer.update(treeElement, updateLabelsProperty);
					}
				} catch (Exception e) {
					
				}
			}
			// Reports true when the viewer's check and gray flags differ from what the state
			// requires.
			private boolean needUIUpdate(TreeElement treeElement) {
				boolean checked = treeViewer.getChecked(treeElement);
				boolean grayed = treeViewer.getGrayed(treeElement);
				if (treeElement.getState()==State.NONE) {
					if (!checked && !grayed) {
						return false;
					}
				} else if (treeElement.getState()==State.INCLUDE) {
					if (checked && !grayed) {
						return false;
					}
				} else if (treeElement.getState()==State.EXCLUDE) {
					if (checked && grayed) {
						return false;
					}
				}
				return true;
			}
		});

		treeGridData.heightHint = 300;
		selectionTree.setLayoutData(treeGridData);
		
		
		input = new ArrayList<IndexConfigurationPage.ComponentConfigurationWrapper>();
		
		viewViewer = new TreeViewer(viewTree);
		viewViewer.setContentProvider(new ViewTreeContentProvider());
		viewViewer.setLabelProvider(new ViewTreeLableProvider());
		viewViewer.setInput(input);
		// Sorts components by full name and path rows by path, both case-insensitively; mixed
		// pairs and any failure fall back to the default sorter.
		viewViewer.setSorter(new ViewerSorter(){

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof ComponentConfigurationWrapper && e2 instanceof ComponentConfigurationWrapper) {
					try {
						return ((ComponentConfigurationWrapper)e1).getComponentFullName().toLowerCase().compareTo(((ComponentConfigurationWrapper)e2).getComponentFullName().toLowerCase());
					} catch (Exception e) {
						return super.compare(viewer, e1, e2);
					}
				} else if (e1 instanceof FolderPathInfo && e2 instanceof FolderPathInfo) {
					try {
						FolderPathInfo f1 = (FolderPathInfo)e1;
						FolderPathInfo f2 = (FolderPathInfo)e2;
						return f1.getPath().toLowerCase().compareTo(f2.getPath().toLowerCase());
					} catch (Exception e) {
						return super.compare(viewer, e1, e2);
					}
				}
				return super.compare(viewer, e1, e2);
			}
			
		});
		
		treeViewer = new CheckboxTreeViewer(selectionTree);
		treeViewer.setContentProvider(new SelectionTreeContentProvider(getSite()));
		treeViewer.setLabelProvider(new DecoratingTreeLabelProvider(new SelectionTreeLabelProvider()));
		// Same ordering for the edit tab, with folders compared by name.
		treeViewer.setSorter(new ViewerSorter(){

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof ComponentConfigurationWrapper && e2 instanceof ComponentConfigurationWrapper) {
					try {
						return ((ComponentConfigurationWrapper)e1).getComponentFullName().toLowerCase().compareTo(((ComponentConfigurationWrapper)e2).getComponentFullName().toLowerCase());
					} catch (Exception e) {
						return super.compare(viewer, e1, e2);
					}
				} else if (e1 instanceof FolderHandleNamePair && e2 instanceof FolderHandleNamePair) {
					try {
						return ((FolderHandleNamePair)e1).getName().toLowerCase().compareTo(((FolderHandleNamePair)e2).getName().toLowerCase());
					} catch (Exception e) {
						return super.compare(viewer, e1, e2);
					}
				}
				return super.compare(viewer, e1, e2);
			}
			
		});
		treeViewer.setInput(input);
		// Turns a click into a rule change and redraws the box from the new rule rather than from
		// what the click set. The transition depends on the nearest ruled ancestor. With none,
		// NONE goes to INCLUDE, INCLUDE to EXCLUDE and EXCLUDE to NONE. Under an included
		// ancestor, NONE goes straight to EXCLUDE; under an excluded one, INCLUDE goes back to
		// NONE. Example: a folder inside an included folder goes NONE, EXCLUDE, NONE in two
		// clicks.
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				if (element instanceof TreeElement) {
					TreeElement treeElement = (TreeElement)element;
					// A component outside its workspace keeps its rule; the box is put back to
					// match it and nothing else happens.
					if (treeElement instanceof ComponentConfigurationWrapper && ((ComponentConfigurationWrapper)treeElement).isComponentNotInWorkspace()) {
						if (treeElement.getState()==State.INCLUDE) {
							treeViewer.setChecked(element, true);
							treeViewer.setGrayed(element, false);
							treeViewer.update(element, updateLabelsProperty);
						} else if (treeElement.getState()==State.EXCLUDE) {
							treeViewer.setChecked(element, true);
							treeViewer.setGrayed(element, true);
							treeViewer.update(element, updateLabelsProperty);
						} else if (treeElement.getState()==State.NONE) {
							treeViewer.setChecked(element, false);
							treeViewer.setGrayed(element, false);
							treeViewer.update(element, updateLabelsProperty);
						}
						return;
					}
					TreeElement ancestorWithNonNoneState = treeElement.getAncestorWithNonNoneState();
					State oldState = treeElement.getState();
					if (oldState==State.NONE) {
						if (ancestorWithNonNoneState!=null && ancestorWithNonNoneState.getState()==State.INCLUDE) {
							treeViewer.setChecked(element, true);
							treeViewer.setGrayed(element, true);
							treeElement.setState(State.EXCLUDE);
							treeViewer.update(element, updateLabelsProperty);
						} else {
							treeViewer.setChecked(element, true);
							treeViewer.setGrayed(element, false);
							treeElement.setState(State.INCLUDE);
							treeViewer.update(element, updateLabelsProperty);
						} 
					} else if (oldState==State.INCLUDE) {
						if (ancestorWithNonNoneState!=null && ancestorWithNonNoneState.getState()==State.EXCLUDE) {
							treeViewer.setChecked(element, false);
							treeViewer.setGrayed(element, false);
							treeElement.setState(State.NONE);
							treeViewer.update(element, updateLabelsProperty);
						} else {
							treeViewer.setChecked(element, true);
							treeViewer.setGrayed(element, true);
							treeElement.setState(State.EXCLUDE);
							treeViewer.update(element, updateLabelsProperty);	
						}
					} else if (oldState==State.EXCLUDE) {
						treeViewer.setChecked(element, false);
						treeViewer.setGrayed(element, false);
						treeElement.setState(State.NONE);
						treeViewer.update(element, updateLabelsProperty);	
					} 
				}
				// After the change, rules below the node are pruned, both trees repainted, and the
				// page marked dirty and validated. The labels of the node and its component are
				// then refreshed, since the component icon depends on whether any include folder
				// remains.
				if (element instanceof TreeElement) {
					((TreeElement)element).getRoot().validateExcludeIncludeRulesAndChangeIfNeed((TreeElement)element);
				}
				selectionTree.redraw();
				selectionTree.update();
				viewTree.redraw();
				viewTree.update();
				setDirty(true);
				validate();
				if (element instanceof TreeElement) {
					treeViewer.update(element, updateLabelsProperty);
					treeViewer.update(((TreeElement)element).getRoot(), null);
					viewViewer.update(((TreeElement)element).getRoot(), null);
				}
			}
		});
		// Button enablement follows the selection. An empty selection or one containing a folder
		// disables them all, and several components leave only removal. A single valid component
		// enables everything and shows its search flag. Selecting a component outside its
		// workspace also shows a warning dialog, each time it is selected.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				List<ComponentConfigurationWrapper> componentConfsWrapper = getSelectedComponentConfigurations();
				if (componentConfsWrapper==null) {
					disableAllButtons();
				} else if (componentConfsWrapper.size()>1) {
					disableAllButtonsExceptRemovals();
				} else {
					ComponentConfigurationWrapper componentConfWrapper = componentConfsWrapper.get(0);
					if (componentConfWrapper == null || !componentConfWrapper.isValid()) {
						disableAllButtons();
					} else {
						buttonEnableSearch.setSelection(componentConfWrapper.getComponentConfiguration().isSearchEnabled());
						enableAllButtons();
						
						if (componentConfWrapper.isComponentNotInWorkspace()) {
							SearchAdminUIUtils.showWarningDialog(getSite().getShell(), Messages.IndexConfigurationPage_INVALID_COMPONENT_DIALOG_TITLE, Messages.IndexConfigurationPage_INVALID_COMPONENT_DIALOG_MSG);
						}
					}
				}
			}
		});
		
		// Context menu on the edit tree holding the three actions.
		treeMenuManager = new MenuManager();
		treeViewer.getTree().setMenu(treeMenuManager.createContextMenu(treeViewer.getTree()));
		
		removeComponentAction = new RemoveComponentAction();
		
		fileSelectionAction = new FileSelectionAction();
		
		openSynonymsAction = new OpenSynonymsAction();
		
		treeMenuManager.add(removeComponentAction);
		treeMenuManager.add(fileSelectionAction);
		treeMenuManager.add(openSynonymsAction);

		// Starts loading the components in the background; the button bar is created right after
		// the job is scheduled.
		updateInput();
		createCompositeButtonBar();
		
	}
	
	/**
	 * Clears the shared input and schedules a user job. Its updateWorkingCopy step wraps and
	 * refreshes each saved component configuration, checking for cancellation around each refresh,
	 * and returns null on cancellation or a repository error. The UI step then refreshes both
	 * viewers, validates and hides the loading label. Cancellation is checked between these steps,
	 * so a cancelled job stops touching the widgets.
	 */
	private void updateInput() {
		List<IComponentConfiguration> componentConfiguration = fSearchConfigurationWorkingCopy.getComponentConfigurations();
		input.clear(); 
		// loads the component data in the background, then refreshes the viewers
		updatingInputJob = new SearchAdminItemEditorJob(Messages.IndexConfigurationPage_UPDATE_INPUT_JOB_NAME, true, editor) {
			
			@Override
			protected Object[] updateWorkingCopy(IProgressMonitor monitor) {
				ComponentConfigurationWrapper iew = null;
				
				if (componentConfiguration!=null) {
					for (IComponentConfiguration curConf : componentConfiguration) {
						iew = new ComponentConfigurationWrapper(curConf);
						if (monitor.isCanceled()) {
							return null;
						}
						try {
							iew.refresh();
						} catch (TeamRepositoryException e) {
							return null;
						}
						if (monitor.isCanceled()) {
							return null;
						}
						// Each wrapper joins the shared list only after its refresh has completed.
						input.add(iew);
					}
				}
				return new Object[] {input};
			}
			
			@Override
			protected IStatus populateUserInterface(Object[] objects,
					IProgressMonitor monitor) {
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}
				
				treeViewer.refresh();
				viewViewer.refresh();
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}
				validate();
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}
				loadingMessage.setEnabled(false);
				loadingMessage.setVisible(false);
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}
				loadingMessage.getParent().layout(true);
				return Status.OK_STATUS;
				
			}
			
			@Override
			protected IStatus beforeUserInterfaceActivities(IProgressMonitor monitor) {
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}
				loadingMessage.getParent().layout(true);
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}
				
				return super.beforeUserInterfaceActivities(monitor);
			}

			@Override
			protected IStatus afterUserInterfaceActivities(IProgressMonitor monitor) {
				loadingMessage.setEnabled(false);
				loadingMessage.setVisible(false);
				loadingMessage.getParent().layout(true);
				return super.afterUserInterfaceActivities(monitor);
			}
		};
		
		// Shown to the user as a job with interactive priority.
		updatingInputJob.setUser(true);
		updatingInputJob.setPriority(Job.INTERACTIVE);
		updatingInputJob.schedule();
		
	}

	/**
	 * Rebuilds the working copy's component list from input, so removed components drop out and
	 * the order follows input. For each component, the saved and working folder sets are compared
	 * before the saved ones are overwritten with de-duplicated copies. The synonym version goes up
	 * by one when synonyms were edited. The indexing version goes up when file patterns were
	 * edited or the folder sets differ; for example, version 3 with one new exclude folder becomes
	 * 4.
	 */
	public boolean updateWorkingCopy() {
		List<IComponentConfiguration> componentConfigurations = fSearchConfigurationWorkingCopy.getComponentConfigurations();
		componentConfigurations.clear();
		IComponentConfiguration componentConfiguration;
		for (ComponentConfigurationWrapper curConfWrapper : input) {
			componentConfiguration = curConfWrapper.getComponentConfiguration();
			boolean changeToFoldersIndexingConfiguration = isChangeToFoldersIndexingConfiguration(componentConfiguration.getIndexingConfiguration().getIncludeFoldersAsStrings(), curConfWrapper.getIncludeFoldersAsStrings(), componentConfiguration.getIndexingConfiguration().getExcludeFoldersAsStrings(), curConfWrapper.getExcludeFoldersAsStrings());
			componentConfiguration.getIndexingConfiguration().getIncludeFolders().clear();
			componentConfiguration.getIndexingConfiguration().getExcludeFolders().clear();
			componentConfiguration.getIndexingConfiguration().getIncludeFolders().addAll(removeDuplicates(curConfWrapper.getIncludeFolders()));
			componentConfiguration.getIndexingConfiguration().getExcludeFolders().addAll(removeDuplicates(curConfWrapper.getExcludeFolders()));
			
			if (curConfWrapper.isSynonymVersionChanged()) {
				long version = componentConfiguration.getSynonymConfiguration().getVersion();
				version++;
				componentConfiguration.getSynonymConfiguration().setVersion(version);
				curConfWrapper.setSynonymVersionChanged(false);
			}
			if (curConfWrapper.isIndexingVersionChanged() || changeToFoldersIndexingConfiguration) {
				long version = componentConfiguration.getIndexingConfiguration().getVersion();
				version++;
				componentConfiguration.getIndexingConfiguration().setVersion(version);
				curConfWrapper.setIndexingVersionChanged(false);
			}
			componentConfigurations.add(componentConfiguration);
		}
		// Storing the running id lets a later setWorkingCopy continue numbering after the
		// components added here.
		fSearchConfigurationWorkingCopy.setComponentRunningId(itemId);
		return true;
	}

	/**
	 * De-duplicates by folder id string and creates fresh IFolderUUID objects. The result order
	 * follows hash-set iteration, not the input set's order, and a null set gives an empty list.
	 */
	private List<IFolderUUID> removeDuplicates(Set<IFolderUUID> folders) {
		List<IFolderUUID> result = new ArrayList<IFolderUUID>();
		if (folders==null) {
			return result;
		}
		Set<String> foldersAsString = new HashSet<String>();
		for (IFolderUUID curFolder : folders) {
			foldersAsString.add(curFolder.getFolderId());
		}
		for (String curFolder : foldersAsString) {
			result.add(SearchAdminItemFactory.createFolderUUID(curFolder));
		}
		return result;
	}

	/**
	 * Reports true when one side of a list pair is null and the other is not, when sizes differ,
	 * or when an old entry is missing from the new list. Both include lists being null gives
	 * false. Example: old includes [a, b] and new [a, c] have equal size, but b is missing from
	 * the new list, so the result is true.
	 */
	private boolean isChangeToFoldersIndexingConfiguration(List<String> oldInclusionFolders, Collection newInclusionFolders, List<String> oldExclusionFolders, List<String> newExclusionFolders) {
		if (oldInclusionFolders==null && newInclusionFolders!=null || oldInclusionFolders!=null && newInclusionFolders==null) {
			return true;
		}
		if (oldExclusionFolders==null && newExclusionFolders!=null || oldExclusionFolders!=null && newExclusionFolders==null) {
			return true;
		}
		if (oldInclusionFolders==null && newInclusionFolders==null) {
			return false;
		}
		if (oldInclusionFolders.size()!=newInclusionFolders.size()) {
			return true;
		}
		if (oldExclusionFolders.size()!=newExclusionFolders.size()) {
			return true;
		}
		for (String curFolder : oldExclusionFolders) {
			if (!newExclusionFolders.contains(curFolder)) {
				return true;
			}
		}
		for (String curFolder : oldInclusionFolders) {
			if (!newInclusionFolders.contains(curFolder)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the button column: Add, Remove, file filter, synonyms and the enable-search check
	 * box. All but Add start disabled until a component is selected, and setButtonLayoutData then
	 * gives them one width.
	 */
	private void createCompositeButtonBar() {
		compositeButtonBar = fToolkit.createComposite(fIndexConfigComposite, SWT.NONE);
		compositeButtonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		compositeButtonBar.setLayout(new GridLayout(1, false));
		// Button add component
		buttonAdd = fToolkit.createButton(compositeButtonBar, Messages.IndexConfigurationPage_BTN_ADD_COMPONENT, SWT.NONE);
		// Opens the component selector wizard and, on OK, adds each chosen component not yet
		// configured for that workspace. A new configuration gets the next itemId. Its wrapper is
		// filled from the wizard's component, workspace and owner name instead of by refresh,
		// using the same workspace and owner label format. The wrapper is then added to input and
		// to both viewers.
		buttonAdd.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				ComponentSelectorWizard wizard = new ComponentSelectorWizard(repository, projectArea);
				WizardDialog dialog = new WizardDialog(getSite().getShell(), wizard);
				if (dialog.open()==org.eclipse.jface.window.Window.OK) {
					Map<IWorkspace, List<IComponent>> worksComponentsMap = wizard.getChosenComponents();
					if (worksComponentsMap!=null && worksComponentsMap.size()>0) {
						Set<IWorkspace> workspaces = worksComponentsMap.keySet();
						for (IWorkspace workspace : workspaces) {
							List<IComponent> components = worksComponentsMap.get(workspace);
							String owner = wizard.getOwnerName(workspace.getItemId().getUuidValue());
							for (IComponent curComponent : components) {
								// Duplicates are judged by component and workspace item ids
								// together, so the same component may be added again from another
								// workspace.
								if (!checkIfInInput(curComponent, workspace)) {
									itemId++;
									IComponentConfiguration componentConfiguration = SearchAdminItemFactory.createComponentConfiguration(fSearchConfigurationWorkingCopy.getItemId().getUuidValue(), Long.toString(itemId));
									// Component and workspace are set only when the factory
									// returns the concrete ComponentConfiguration.
									if (componentConfiguration instanceof ComponentConfiguration) {
										((ComponentConfiguration)componentConfiguration).setComponent(curComponent);
										((ComponentConfiguration)componentConfiguration).setWorkspace(workspace);
									}
									ComponentConfigurationWrapper wrapper = new ComponentConfigurationWrapper(componentConfiguration);
									wrapper.setNew(true);
									wrapper.setComponent(curComponent);
									wrapper.setComponentName(curComponent.getName());
									String workspaceName = null;
									if (owner == null) {
										workspaceName = new StringBuilder("(").append(workspace.getName()).append(")").toString();   //$NON-NLS-1$//$NON-NLS-2$
									} else {
										workspaceName = new StringBuilder("(").append(workspace.getName()).append(") (").append(owner).append(")").toString();   //$NON-NLS-1$    //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
									}
									wrapper.setWorkspaceName(workspaceName);
									input.add(wrapper);
									treeViewer.add(input,wrapper);
									viewViewer.add(input, wrapper);
									setDirty(true);
								}
							}
						}
					}
					validate();
				}
				
			}
		});
		// Button remove component
		buttonRemove = fToolkit.createButton(compositeButtonBar, Messages.IndexConfigurationPage_BTN_REMOVE_COMPONENT, SWT.NONE);
		buttonRemove.setEnabled(false);
		buttonRemove.addSelectionListener(new SelectionAdapter() {
			 
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleComponentRemoval();
			}
		});
		// Button filter component
		buttonFineFilter = fToolkit.createButton(compositeButtonBar, Messages.IndexConfigurationPage_BTN_FILTER_COMPONENT, SWT.NONE);
		buttonFineFilter.setEnabled(false);
		buttonFineFilter.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleFineFilter();
			}
		});
		// Button edit synonyms
		buttonEditSynonyms = fToolkit.createButton(compositeButtonBar, Messages.IndexConfigurationPage_BTN_EDIT_VIEW_SYNONYMS, SWT.NONE);
		buttonEditSynonyms.setEnabled(false);
		buttonEditSynonyms.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleEditSynonyms();
			}

		});
		// Button enable search
		buttonEnableSearch = fToolkit.createButton(compositeButtonBar, Messages.IndexConfigurationPage_BTN_ENABLE_SEARCH, SWT.CHECK);
		buttonEnableSearch.setEnabled(false);
		// Applies the check box at once to the single selected component's configuration and marks
		// the page dirty; no version is bumped.
		buttonEnableSearch.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				ComponentConfigurationWrapper componentConfWrapper = getSelectedComponentConfiguration();
				if (componentConfWrapper == null) {
					return;
				}
				IComponentConfiguration componentConfiguration = componentConfWrapper.getComponentConfiguration();
				componentConfiguration.setSearchEnabled(buttonEnableSearch.getSelection());
				setDirty(true);
			}
		});
		
		setButtonLayoutData();
		
	}
	
	/**
	 * Gives all five buttons one width: the larger of 61 horizontal dialog units, converted with
	 * the current font, and the widest preferred button size. Example: if 61 units come to 90
	 * pixels and the widest label needs 110, every button gets a width hint of 110.
	 */
	private void setButtonLayoutData() {
		GC gc = new GC(buttonAdd);
		gc.setFont(buttonAdd.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();

		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);
		Point minSize = buttonAdd.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = buttonRemove.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = buttonFineFilter.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = buttonEditSynonyms.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);
		minSize = buttonEnableSearch.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max(maxWidth, minSize.x);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		buttonAdd.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		buttonRemove.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		buttonFineFilter.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		buttonEditSynonyms.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		buttonEnableSearch.setLayoutData(gridData);

	}
	
	/**
	 * Edits the single selected component's synonyms in a dialog. On OK, the selected source and
	 * entries replace the configuration's, and the synonym flag is set so the next save bumps the
	 * version. The configuration's existing entry list is cleared and refilled rather than
	 * replaced.
	 */
	private void handleEditSynonyms() {
		ComponentConfigurationWrapper componentConfWrapper = getSelectedComponentConfiguration();
		if (componentConfWrapper == null) {
			return;
		}
		IComponentConfiguration componentConfiguration = componentConfWrapper.getComponentConfiguration();
		String componentFullName = componentConfWrapper.getComponentFullName();
		ComponentSynonymsConfigurationDialog dlg = new ComponentSynonymsConfigurationDialog(getSite().getShell(), componentConfiguration, componentFullName);
		if (dlg.open()==IDialogConstants.OK_ID) {
			List<ISynonymEntry> synonyms = dlg.getSynonymEntries();
			componentConfiguration.getSynonymConfiguration().setSynonymSource(dlg.getSelectedSource());
			componentConfWrapper.setSynonymVersionChanged(true);
			List<ISynonymEntry> synonymEntries = componentConfiguration.getSynonymConfiguration().getSynonymEntries();
			synonymEntries.clear();
			for (ISynonymEntry curEntry : synonyms) {
				synonymEntries.add(curEntry);
			}
			setDirty(true);
		}
	}
	
	/**
	 * Edits the include and exclude file patterns of the single selected component. The new
	 * patterns and the indexing flag are applied only on OK, and only when the configuration is
	 * the concrete ComponentConfiguration.
	 */
	private void handleFineFilter() {
		ComponentConfigurationWrapper componentConfWrapper = getSelectedComponentConfiguration();
		if (componentConfWrapper == null) {
			return;
		}
		IComponentConfiguration componentConfiguration = componentConfWrapper.getComponentConfiguration();
		String componentFullName = componentConfWrapper.getComponentFullName();
		FineFilterComponentDialog dlg = new FineFilterComponentDialog(getSite().getShell(), componentConfiguration.getIndexingConfiguration().getIncludeFilePattern(), componentConfiguration.getIndexingConfiguration().getExcludeFilePattern(), componentFullName);
		if (dlg.open()==IDialogConstants.OK_ID && componentConfiguration instanceof ComponentConfiguration) {
			componentConfWrapper.setIndexingVersionChanged(true);
			((ComponentConfiguration)componentConfiguration).getIndexingConfiguration().setIncludeFilePattern(dlg.getInclusionFilterStr());
			((ComponentConfiguration)componentConfiguration).getIndexingConfiguration().setExcludeFilePattern(dlg.getExclusionFilterStr());
			setDirty(true);
		}
	}
	
	/**
	 * Removes every selected component from input and from both viewers, then validates. The page
	 * is marked dirty only when something was removed, and a selection holding any folder gives
	 * null and removes nothing.
	 */
	private void handleComponentRemoval() {
		List<ComponentConfigurationWrapper> componentConfsWrapper = getSelectedComponentConfigurations();
		if (componentConfsWrapper==null) {
			return;
		}
		boolean removed;
		for (ComponentConfigurationWrapper componentConfWrapper : componentConfsWrapper) {
			removed = input.remove(componentConfWrapper);
			if (removed) {
				treeViewer.remove(componentConfWrapper);
				viewViewer.remove(componentConfWrapper);
				setDirty(true);
			}
		}
		validate();
	}
	
	private void enableAllButtons() {
		updateButtonEnablement(true);
	}
	
	private void disableAllButtons() {
		updateButtonEnablement(false);
	}
	
	/**
	 * Several selected components can still be removed together, so removal stays enabled through
	 * both the button and the menu action.
	 */
	private void disableAllButtonsExceptRemovals() {
		updateButtonEnablement(false);
		removeComponentAction.setEnabled(true);
		buttonRemove.setEnabled(true);
	}
	
	
	/**
	 * Toggles the three menu actions and the four buttons other than Add; Add is switched by the
	 * tab listener.
	 */
	private void updateButtonEnablement(boolean enabled) {
		openSynonymsAction.setEnabled(enabled);
		removeComponentAction.setEnabled(enabled);
		fileSelectionAction.setEnabled(enabled);
		buttonRemove.setEnabled(enabled);
		buttonFineFilter.setEnabled(enabled);
		buttonEditSynonyms.setEnabled(enabled);
		buttonEnableSearch.setEnabled(enabled);
	}

	 /**
	  * The edit tree's selection drives every component action.
	  */
	 protected IStructuredSelection getCurrentSelection() {
	      return (IStructuredSelection) treeViewer.getSelection();
	 }
	
	/**
	 * Returns null for an empty selection or for one containing anything that is not a component
	 * node, such as a folder; otherwise returns the selected components in selection order.
	 */
	private List<ComponentConfigurationWrapper> getSelectedComponentConfigurations() {
		List<ComponentConfigurationWrapper> result = new ArrayList<ComponentConfigurationWrapper>();
		IStructuredSelection selection = getCurrentSelection();
		Object [] elements = selection.toArray();
		if (elements==null || elements.length==0) {
			return null;
		}
		for (Object curElement : elements) {
			if (!(curElement instanceof ComponentConfigurationWrapper)) {
				return null;
			}
			result.add((ComponentConfigurationWrapper)curElement);
		}
		return result;
	}
	
	/**
	 * Returns the selected component only when exactly one element is selected and it is a
	 * component node; otherwise returns null.
	 */
	private ComponentConfigurationWrapper getSelectedComponentConfiguration() {
		IStructuredSelection selection = getCurrentSelection();
		Object [] elements = selection.toArray();
		if (elements==null || elements.length==0) {
			return null;
		}
		if (elements.length>1) {
			return null;
		}
		if (elements[0] instanceof ComponentConfigurationWrapper) {
			return (ComponentConfigurationWrapper)elements[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Must run before createContent, since updateInput reads the working copy; it also seeds the
	 * running id for new component configurations.
	 */
	public void setWorkingCopy(ISearchConfiguration configuration) {
		 fSearchConfigurationWorkingCopy = configuration;
		 itemId = fSearchConfigurationWorkingCopy.getComponentRunningId();
	}

	public ISearchConfiguration getWorkingCopy() {
		return fSearchConfigurationWorkingCopy;
	}	
	
	/**
	 * Raises one error on the edit tree when any component has no include folder, stopping at the
	 * first such component, and clears the message when all have one. With no components it raises
	 * a warning instead and still returns true, so the page error indicator stays off.
	 */
	public boolean validate() {
		boolean isValid = true;
		if (input.size()!=0) {
			for (ComponentConfigurationWrapper curConfWrapper: input) {
				Set<IFolderUUID> includeFolders = curConfWrapper.getIncludeFolders();
				if (includeFolders==null || includeFolders.size()==0) {
					addErrorMessage(EditorMessageType.ERROR, treeViewer, Messages.IndexConfigurationPage_ERROR_MSG_NO_INCLUDE_FOLDERS, treeViewer.getTree());
					isValid = false;
					break;
				}
			}
			if (isValid) {
				removeErrorMessage(treeViewer, treeViewer.getTree());
			}
		} else {
			addErrorMessage(EditorMessageType.WARNING, treeViewer, Messages.IndexConfigurationPage_WARNING_MSG_INDEX_CONFIGURATION_IS_NOT_DEFINED, treeViewer.getTree());
		}
		setPageErrorIndicator(!isValid);
		return isValid;
	}
	
	/**
	 * With refresh set, a connection the workspace manager already knows is refreshed and
	 * returned. Otherwise, or when none is known, the manager is asked for the workspace's
	 * connection; initialize passes false here.
	 */
	public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor, IWorkspaceHandle workspace, boolean refresh) throws TeamRepositoryException {
		if (refresh) {
			IWorkspaceConnection known = getKnownConnection(repository, workspace);
			if (known != null) {
				known.refresh(monitor);
				return known;
			}
		}
		return SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(workspace, monitor);
	}
	
	/**
	 * Scans the workspace manager's known connections for one whose resolved workspace has the
	 * same item id, returning null when none matches.
	 */
	public static IWorkspaceConnection getKnownConnection(ITeamRepository repo, IWorkspaceHandle workspace) {
		List<IWorkspaceConnection> known = SCMPlatform.getWorkspaceManager(repo).knownWorkspaceConnections();
		for (IWorkspaceConnection connection : known) {
			if (connection.getResolvedWorkspace().sameItemId(workspace)) {
				return connection;
			}
		}
		return null;
	}
	
	/**
	 * True when a configured component matches both this component's and this workspace's item
	 * ids.
	 */
	private boolean checkIfInInput(IComponentHandle component, IWorkspaceHandle workspace) {
		if (input==null) {
			return false;
		}
		for (ComponentConfigurationWrapper curConfWrapper :input) {
			if (curConfWrapper.getComponentConfiguration().getComponent().sameItemId(component) && curConfWrapper.getComponentConfiguration().getWorkspace().sameItemId(workspace)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies the page's state into the working copy before the editor saves, and reports success.
	 */
	public boolean preSave() {
		updateWorkingCopy();
		return true;
	}
	
	/**
	 * Cancels a load still running and sets isDispose, which the posted path refresh checks. It
	 * then releases the images, widgets and menu manager the page created, before the superclass
	 * cleanup.
	 */
	@Override
	public void dispose() {
		if (updatingInputJob != null) {
			updatingInputJob.cancel();
		}
		isDispose = true;
		
		if (noIncludeFoldersInComponents!=null) {
			noIncludeFoldersInComponents.dispose();
		}
		if (excludeFolderForView!=null) {
			excludeFolderForView.dispose();
		}
		if (includeFolderForView!=null) {
			includeFolderForView.dispose();
		}
		if (tabFolder!=null) {
			tabFolder.dispose();
		}
		if (buttonAdd!=null) {
			buttonAdd.dispose();
		}
		if (buttonEditSynonyms!=null) {
			buttonEditSynonyms.dispose();
		}
		if (buttonEnableSearch!=null) {
			buttonEnableSearch.dispose();
		}
		if (buttonFineFilter!=null) {
			buttonFineFilter.dispose();
		}
		if (buttonRemove!=null) {
			buttonRemove.dispose();
		}
		if (treeMenuManager!=null) {
			treeMenuManager.dispose();
		}
		if (fIndexConfigComposite!=null) {
			fIndexConfigComposite.dispose();
			fIndexConfigComposite = null;
		}
		if (fIndexConfigSection!=null) {
			fIndexConfigSection.dispose();
			fIndexConfigSection = null;
		}
		if (descriptionSection!=null) {
			descriptionSection.dispose();
			descriptionSection = null;
		}
		if (instructionSection!=null) {
			instructionSection.dispose();
			instructionSection = null;
		}
		super.dispose();
	}
	
}
