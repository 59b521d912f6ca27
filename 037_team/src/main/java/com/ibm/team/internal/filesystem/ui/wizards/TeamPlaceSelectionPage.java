/*
 * Wizard page where the user either picks an existing target from a repository tree or names a new
 * workspace to create. Choosing a repository in the combo calls updateRepository, which reloads
 * the tree and expands it, either to the workspaces already loaded locally or down to the folder
 * of a given share. The two radio buttons write the shared createOrReuse value. That value, the
 * tree selection and the name text all call updateEnablement, which enables the matching widgets
 * and stores an error in manualValidation; that error is combined with the repository's own status
 * and shown as the page message. createBody must run before any other method, because it assigns
 * the repository, picker and workspaceName fields.
 */
package com.ibm.team.internal.filesystem.ui.wizards;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.views.ContributorPlacesTreeProvider;
import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.ITeamRepositoryFactory;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.TeamAreaSelection;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.TeamAreaSelectionPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.Preferences;

/**
 * Also acts as the repository source for the sharing wizard through createRepository.
 */
public class TeamPlaceSelectionPage extends BaseWizardPage implements ITeamRepositoryFactory {
	
	
	/**
	 * Feeds the tree content provider so it can load nodes in jobs; it is disposed together with
	 * the page.
	 */
	private JobRunner runner;
	private boolean folderSelection;
	/**
	 * Made with new String so that each is a distinct object; creatingNewWorkspace and getTarget
	 * compare with ==, so createOrReuse must hold one of these exact instances.
	 */
	public static final Object RADIO_CREATE = new String("Create");
	public static final Object RADIO_REUSE = new String("Reuse");
	/**
	 * Starts at RADIO_REUSE, so the page opens in "select existing" mode with the name field
	 * disabled.
	 */
	private WritableValue createOrReuse = new WritableValue(RADIO_REUSE);
	private Text workspaceName;
	/**
	 * Stays true until the user first edits the name, so an empty name is not reported as an error
	 * when the page first appears.
	 */
	private boolean workspaceNameFirstTime = true;
	private RepositoryCombo repository;
	/**
	 * Joins the repository combo's status with manualValidation; the result is bound to the page
	 * message in createBody.
	 */
	private CombinedStatus validationStatus = new CombinedStatus();
	private org.eclipse.core.databinding.observable.value.WritableValue manualValidation = new org.eclipse.core.databinding.observable.value.WritableValue();
	/**
	 * Taken from the constructing thread, so the page must be built on the SWT UI thread;
	 * createRepository later uses it to get back onto that thread.
	 */
	private Display display;
	private TeamAreaSelectionPart picker;
	private final String helpContextId;
	/**
	 * Both statuses are built once, so updateEnablement can compare the current value with equals
	 * instead of creating a new one on each change.
	 */
	private final IStatus NO_WORKSPACE_NAME;
	private final IStatus NO_COMPONENT;
	
	/**
	 * Only the first entry is ever read, both to seed the repository and to pick the folder to
	 * expand; null or empty means "expand loaded workspaces".
	 */
	private Map<IShare, IAncestorReport> fShareForDefaultSelection;
	
	public TeamPlaceSelectionPage(String pageName, String title, ImageDescriptor titleImage, boolean folderSelection, String helpContextId) {
		// A null share map makes updateRepository fall back to expanding the locally loaded
		// workspaces.
		this(pageName, title, titleImage, folderSelection,  helpContextId, null);
	}
	
	public TeamPlaceSelectionPage(String pageName, String title, ImageDescriptor titleImage, boolean folderSelection, String helpContextId, Map<IShare, IAncestorReport> shareForDefaultSelection) {
		super(pageName, title, titleImage);
		this.folderSelection = folderSelection;
		this.helpContextId = helpContextId;
		fShareForDefaultSelection = shareForDefaultSelection;
		// The page starts incomplete; isPageComplete adds a name check on top of this base flag.
		setPageComplete(false);
		runner = new JobRunner(false);
		manualValidation.setValue(Status.OK_STATUS);
		this.display = Display.getCurrent();
		NO_WORKSPACE_NAME = StatusUtil.newStatus(this, Messages.TeamPlaceSelectionPage_noWorkspaceNameErrorMessage);
		NO_COMPONENT = StatusUtil.newStatus(this, Messages.TeamPlaceSelectionPage_noComponentSelectedErrorMessage);
	}
	
	public void createBody(Composite composite) {
		final WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
		final WidgetToolkit toolkit = context.getToolkit();
		final MnemonicGenerator mnemonics = context.getMnemonics();

		Composite repositoryComposite = new Composite(composite, SWT.NONE);
		Label repositoryLabel = new Label(repositoryComposite, SWT.NONE);
		repositoryLabel.setText(Messages.ChangeSetSearchCriteriaPart_repositoryComboLabel);
		ITeamRepository seedRepo = null;
		// The repository of the first share, looked up by its id, preselects the combo so the tree
		// opens on the share's repository.
		if (fShareForDefaultSelection != null && !fShareForDefaultSelection.isEmpty()) {
			IShare share = fShareForDefaultSelection.entrySet().iterator().next().getKey();
			ISharingDescriptor descr = share.getSharingDescriptor();
			seedRepo = RepositoryUtils.getTeamRepositoryById(descr.getRepositoryId());
		}
		// The last chosen repository is stored under a "repository" child node of this page's
		// preferences.
		repository = new RepositoryCombo(repositoryComposite, getInstancePrefs().node("repository"), context, seedRepo);
		repository.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateRepository();
				
			}
		});
		validationStatus.addStatus(repository.getValidationStatus());
		// The 100-pixel width hint keeps the combo from forcing the page wider than it needs to
		// be.
		GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).applyTo(repository.getControl());
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(repositoryComposite);
		
		final Button selectComponentRadio = (Button) ToolkitUtil.createRadio(toolkit, composite, mnemonics.generate(Messages.TeamPlaceSelectionPage_selectExistingComponentRadio), RADIO_REUSE, createOrReuse);
		picker = new TeamAreaSelectionPart(composite, context, new ContributorPlacesTreeProvider(runner), folderSelection, true);
		picker.setSorter(new TeamPlaceViewSorter());
		// Double-click on a workspace node only expands or collapses it; on any other node it
		// moves the wizard forward, but only when getTarget returns a selection.
		picker.setDoubleClickHandler(new ITreePathRunnable() {
			@Override
			public void run(TreePath selectedObject, Shell theShell) {
				if (selectedObject.getLastSegment() instanceof ContributorPlaceWrapper) {
					picker.toggleExpandedState(selectedObject);
				} else {
					// Verify that we have the right data loaded.
					if (getTarget() == null) {
						return;
					}
					AdvanceableWizard.advance(getWizard());
				}
			}
		});
		final Button newWorkspaceRadio = (Button) ToolkitUtil.createRadio(context, composite, mnemonics
				.generate(Messages.TeamPlaceSelectionPage_createWorkspaceRadio), RADIO_CREATE, createOrReuse);
		workspaceName = toolkit.createText(composite, "", SWT.BORDER);//$NON-NLS-1$
		selectComponentRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}

			public void widgetSelected(SelectionEvent e) {
				// SWT reports a selection event for the radio that loses selection too, so work is
				// done only for the radio that became selected.
				if (selectComponentRadio.getSelection()) {
					IWizardContainer container = getContainer();
					if (container != null) {
						// Button state depends on isPageComplete, which changes with the mode, so
						// the container is told to re-check it.
						container.updateButtons();
					}
					picker.setFocus();
					updateEnablement();
				}
			}
		});
		// Tabbing onto the radio passes focus straight to the tree it controls.
		selectComponentRadio.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				picker.setFocus();
			}

			public void focusLost(FocusEvent e) {
				// Do nothing
			}
		});
		newWorkspaceRadio.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}

			public void widgetSelected(SelectionEvent e) {
				if (newWorkspaceRadio.getSelection()) {
					IWizardContainer container = getContainer();
					if (container != null) {
						container.updateButtons();
					}
					workspaceName.setFocus();
					updateEnablement();
				}
			}
		});
		newWorkspaceRadio.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				workspaceName.setFocus();
			}

			public void focusLost(FocusEvent e) {
				// Do nothing
			}
		});
		picker.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});
		// Runs on any change of the mode value, including changes that do not come from a click on
		// a radio.
		createOrReuse.addListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				updateEnablement();
			}
		});
		workspaceName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// After the first edit, an empty name counts as an error in updateEnablement.
				workspaceNameFirstTime = false;
				IWizardContainer container = getContainer();
				if (container != null) {
					container.updateButtons();
				}
				updateEnablement();
			}
		});
		// Added after the repository status, so both sources now feed the combined message.
		validationStatus.addStatus(manualValidation);
		// Tab order follows the order in which the children were created above.
		composite.setTabList(composite.getChildren());
		Dialog.applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
		// The initial call sets enablement and the first validation state before the repository
		// loads the tree.
		updateEnablement();
		updateRepository();
		DatabindingUtil.bindMessage(this, validationStatus);
		if (helpContextId != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpContextId);
		}
	}
	
	/**
	 * Collects the ids of every workspace with a local sync context, then expands tree nodes for
	 * those workspaces. The filter returns false for every non-workspace node, so expansion stops
	 * at the workspace level.
	 */
	private void expandLoadedWorkspaces() {
		IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
		IWorkspaceSyncContext[] contexts = model.getWorkspaceSyncContexts();
		final Set<ItemId<IWorkspace>> loadedWorkspaces = new HashSet<ItemId<IWorkspace>>();
		for (int i = 0; i < contexts.length; i++) {
			IWorkspaceSyncContext workspaceSyncContext = contexts[i];
			loadedWorkspaces.add(ItemId.forItem(workspaceSyncContext.getLocal().getResolvedWorkspace()));
		}
		
		picker.expandMatching(new IFilter() {
			@Override
			public boolean select(Object toTest) {
				if (toTest instanceof AbstractPlaceWrapper) {
					AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)toTest;
					if (loadedWorkspaces.contains(ItemId.forItem(wrapper.getWorkspace()))) {
						return true;
					}
				} else {
					return false;
				}
				return false;
			}
		});
	}
	
	/**
	 * Expand the tree  to the given shares location
	 */
	private void expandToShareFolder() {		
		// Expands workspace nodes whose handle matches the share's connection, component nodes
		// matching the share's component, and folder nodes on the share's path; any other node is
		// left collapsed.
		if (fShareForDefaultSelection != null && fShareForDefaultSelection.size() > 0) {
			final Map.Entry<IShare, IAncestorReport> shareEntry = fShareForDefaultSelection.entrySet().iterator().next();
			final IShare share = shareEntry.getKey();
			final IAncestorReport ancestors = shareEntry.getValue();
			picker.expandMatching(new IFilter() {
				@Override
				public boolean select(Object toTest) {
					if (toTest instanceof AbstractPlaceWrapper) {
						AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)toTest;
						if (share.getSharingDescriptor().getConnectionHandle().sameItemId(wrapper.getContextHandle())) {
							return true;
						}
					} else if (toTest instanceof ContributorPlaceComponentWrapper) {
						ContributorPlaceComponentWrapper wrapper = (ContributorPlaceComponentWrapper) toTest;
						if (share.getSharingDescriptor().getComponent().sameItemId(wrapper.getComponent())) {
							return true;
						}
					} else if (toTest instanceof FolderItemWrapper){
						FolderItemWrapper wrapper = (FolderItemWrapper) toTest;
						boolean expand = false;
						// With an ancestor report, a folder expands if it matches any pair after
						// the root. j is the 1-based position of the current pair. For pairs ["/",
						// A, B, C] (size 4), A gives j=2 and B gives j=3, which equals size-1, so
						// only a match on B, the second-to-last pair, is also selected.
						if (ancestors != null && !ancestors.getNameItemPairs().isEmpty()) {
							List namePairs = ancestors.getNameItemPairs();
							int j = 0;
							Iterator i = namePairs.iterator();
							i.next();// the first name item pair is the "/" entry with a null item id
							j++;
							while (i.hasNext()) {							
								j = j + 1;
								INameItemPair pair = (INameItemPair) i.next();
								if (pair.getItem().sameItemId(wrapper.getItem().toHandle())) {
									expand = true;
									if (j == namePairs.size() - 1) {
										picker.setSelection(new StructuredSelection(toTest));
									}
								}
								
							}
							return expand;
						}
						// when a share document is selected the idea is that all its ancestors are expanded only if we have an ancestor report then we know that
						// the ancestors exist in the scm system, otherwise simple FQName string match is needed to determine if we expand or not 
						String currentNodeFQName = "/" + wrapper.getFQName();
						IRelativeLocation shareParent = share.getPath().getParent();
						// A share with no parent path is treated as sitting at the root "/".
						String shareParentFQName =  shareParent == null ? "/" : shareParent.toPath().toPortableString(); 
						if (shareParentFQName.startsWith(currentNodeFQName)) {
							expand = true;
						}
						if (currentNodeFQName.equals(shareParentFQName)) {
							picker.setSelection(new StructuredSelection(toTest));
						}
						return expand;
					}
					return false;
				}
			});
		}
	}

	/**
	 * The node is keyed by the runtime class name, so each subclass keeps its own remembered
	 * repository.
	 */
	protected Preferences getInstancePrefs() {
		return new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").node(getClass().getName()); //$NON-NLS-1$
	}
	
	public boolean creatingNewWorkspace() {
		// This is an identity check against the RADIO_CREATE instance.
		if (createOrReuse.getValue() == RADIO_CREATE) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getWorkspaceName() {
		return workspaceName.getText();
	}
	
	/**
	 * Enables only the widgets of the current mode, then stores the current error: a missing name
	 * when creating, or no tree selection when reusing.
	 */
	private void updateEnablement() {
		boolean creating = creatingNewWorkspace();
		workspaceName.setEnabled(creating);
		picker.setEnabled(!creating);

		IStatus error = null;
		if (creating) {
			// we should create a new workspace.  Check that there's a name
			if (getWorkspaceName().equals("") && !workspaceNameFirstTime) { //$NON-NLS-1$
				error = NO_WORKSPACE_NAME;
			} else {
				error = null;
			}
		} else {
			// we should reuse an existing component.  Check that one is selected
			if (getTarget() == null) {
				error = NO_COMPONENT;
			} else {
				error = null;
			}
		}
		
		// Clearing always writes OK_STATUS; an error is written only when it differs from the
		// value already stored, so repeated calls with the same problem leave the value untouched.
		if (error == null) {
			manualValidation.setValue(Status.OK_STATUS);
		} else if (! error.equals(manualValidation.getValue())) {
			manualValidation.setValue(error);
		} 
	}

	public Object getTarget() {
		// In create mode there is no target, whatever remains selected in the disabled tree.
		if (createOrReuse.getValue() == RADIO_CREATE) {
			return null;
		} 
		return picker.getSelection();
	}

	
	@Override
	public void dispose() {
		// The job runner is released after the page's widgets are disposed.
		super.dispose();
		runner.dispose();
	}

	public ITeamRepository getRepository() {
		return repository.getRepository();
	}
	
	/**
	 * May be called off the UI thread, so the combo is read inside syncExec on the page's display;
	 * the one-element array carries the result out of the anonymous Runnable.
	 */
	public ITeamRepository createRepository(IProgressMonitor monitor) throws TeamRepositoryException {
		final ITeamRepository[] repo = new ITeamRepository[1];
		display.syncExec(new Runnable() {
			public void run() {
				repo[0] = repository.getRepository();
			}
		});
		return repo[0];
	}
	
	private void updateRepository() {
		ITeamRepository repo = repository.getRepository();
		// Each repository change replaces the tree input, so earlier expansion and selection are
		// lost and rebuilt by the expand call below.
		picker.setInput(repo);
		if (fShareForDefaultSelection == null || fShareForDefaultSelection.size() == 0) {
			expandLoadedWorkspaces();
		} else {
	    	expandToShareFolder();
		}
	}
	
	public TeamAreaSelection getTeamSelection() {
		return picker.getTeamAreaSelection();
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Focus goes to the repository combo until a repository is chosen, and to the tree
			// after that.
			if (repository.getRepository() == null) {
				repository.getControl().setFocus();
			} else {
				picker.setFocus();
			}
		}
	}
	
	@Override
	public boolean isPageComplete() {
		// The check does not consult workspaceNameFirstTime, so a blank name blocks completion in
		// create mode even before any error is shown.
		if (creatingNewWorkspace() && getWorkspaceName().equals("")) { //$NON-NLS-1$
			return false;
		}
		return super.isPageComplete();
	}

}
