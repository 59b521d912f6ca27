/*
 * Builds a two-section form editor page. The upper section lists work items and change sets to
 * locate; the lower one lists search targets (streams, repository workspaces, snapshots and
 * baselines) under a toolbar that adds targets, switches between flat and hierarchical views and
 * refreshes. Both controls are seeded from the editor input in the constructor, and listeners on
 * each control write every addition or removal back into that input. When change-set check states
 * change, the checked change sets and the default repository are pushed from the change-sets
 * control to the search-targets control. Collapsing a section puts the control's status text into
 * its title, and the search-targets control is rebuilt as a tree or a table whenever the stored
 * view mode changes.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.picker.ScmQueryItemPickerDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IQueryItemHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class  LocateChangeSetsPage extends TeamFormPage {

    public static final String PAGE_ID = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.LocateChangeSetsPage";  //$NON-NLS-1$

	/**
	 * Editor input that records the page's work items, change sets and search targets. The
	 * constructor reads it once to seed both control inputs, and the handle methods below add
	 * entries to it and remove them as the controls report changes.
	 */
	private LocateChangeSetsEditorInput fEditorInput;
	/**
	 * Runner handed to both controls so they can run their operations; the page itself only passes
	 * it along.
	 */
	private IOperationRunner fOpRunner;
	
	/**
	 * Kept from createFormContent so that setActive can reach the form when it attaches help; it
	 * is null until the form content has been created.
	 */
	private IManagedForm fManagedForm;
	private FormToolkit fToolkit;
	private Section fChangeSetsSection;
	private Composite fChangeSetsControlParent;
    /**
     * Model for the change-sets control, built in the constructor from the editor input's work
     * items and change sets.
     */
    private ChangeSetsControlInput fChangeSetsTreeInput;
	private ChangeSetsControl fChangeSetsControl;
    /**
     * Built while the fields are initialized, before the constructor body runs; it only forwards
     * events to the page's handle methods. dispose detaches it before disposing the control.
     */
    private IChangeSetsControlListener fChangeSetsControlListener = getChangeSetsControlListener();

	private Section fSearchTargetsSection;
	private Composite fSearchTargetsControlParent;


	/**
	 * Radio pair for the search-target view mode. They are built in createSearchTargetsSection
	 * rather than here because their constructors read fSearchTargetInput, which is still null
	 * while field initializers run.
	 */
	private ToggleFlatModeAction fFlatModeAction;
	private ToggleHierarchicalModeAction fHierarchicalModeAction;

	private AddSearchTargetsDropDownAction fAddSearchTargetsDropDownAction;
	/**
	 * Entries of the add-search-targets drop-down menu. This first one is also the default action,
	 * which runs when the drop-down button itself is pressed.
	 */
	private Action fAddWorkspacesInPendingChangesAction = new AddWorkspacesInPendingChangesAction();
	private Action fAddStreamsFromMyProcessAreasAction = new AddStreamsFromMyProcessAreasAction();
	/**
	 * Each int is handed unchanged to ScmQueryItemPickerDialog as its query type, and the
	 * constructor also uses it to choose the menu text.
	 */
	private Action fAddBaselinesFromQueryAction = new AddScmItemsFromQueryAction(1);
	private Action fAddSnapshotsFromQueryAction = new AddScmItemsFromQueryAction(2);
	private Action fAddStreamsFromQueryAction = new AddScmItemsFromQueryAction(5);
	
	private Action fRefreshSearchTargetResults = new RefreshSearchTargetResultsAction();

    /**
     * Model for the search-targets control, which also stores the view mode: 1 selects the tree
     * control and any other value the table. It outlives each control, because the control is
     * rebuilt whenever the mode switches.
     */
    private SearchTargetsControlInput fSearchTargetInput;
    /**
     * Current search-targets control, either a SearchTargetsTreeControl or a
     * SearchTargetsTableControl. createNewSearchTargetsControl replaces it, and it is null after
     * dispose.
     */
    private SearchTargetsControl fSearchTargetsControl;
    /**
     * One listener instance serves every search-targets control the page builds: each new control
     * gets it attached, and dispose removes it from the current one.
     */
    private ISearchTargetsControlListener fSearchTargetsControlListener = getSearchTargetsControlListener();
    
	/**
	 * Only stores references and builds the two control inputs; no widgets exist until
	 * createFormContent runs.
	 */
	public LocateChangeSetsPage(FormEditor editor, LocateChangeSetsEditorInput editorInput, IOperationRunner opRunner) {
		super(editor, PAGE_ID, Messages.LocateChangeSetsPage_EditorPageTitle);
		fEditorInput = editorInput;
		fOpRunner = opRunner;

		fChangeSetsTreeInput = new ChangeSetsControlInput(fEditorInput.getWorkItems(), fEditorInput.getChangeSets());
	    fSearchTargetInput = new SearchTargetsControlInput(fEditorInput.getStreams(), fEditorInput.getWorkspaces(), fEditorInput.getSnapshots(), fEditorInput.getBaselines(), fEditorInput.getSearchTargetProviders(), fEditorInput.getSearchTargetViewMode());
	}

	private IOperationRunner getOperationRunner() {
		return fOpRunner;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// The toolkit has to be stored before the section builders run, because each of them and
		// each helper they call reads fToolkit.
		fManagedForm = managedForm;
		fToolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		
		Composite body = form.getBody();
		// Two-column body grid. Each section spans both columns, so the sections stack vertically:
		// change sets first, search targets below.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getFormBodyMargins()).spacing(LayoutConstants2.getFormBodySpacing())
			.applyTo(body);

		fChangeSetsSection = createChangeSetsSection(body);
		fSearchTargetsSection = createSearchTargetsSection(body);
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		// Re-registers the help context on the form each time the page becomes active.
		if(active) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(fManagedForm.getForm(), "com.ibm.team.filesystem.ide.ui.editor_locatechangesets"); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the collapsible change-sets section: a client composite with a spacer row, the
	 * ChangeSetsControl, an expansion listener and a toolbar header with no actions.
	 */
	private Section createChangeSetsSection(Composite parent) {
		int sectionStyle = Section.TITLE_BAR
			| Section.DESCRIPTION
			| Section.EXPANDED
			| Section.TWISTIE;
		final Section section = createSection(fToolkit, parent, sectionStyle, Messages.LocateChangeSetsPage_ChangeSetsSectionTitle);
		section.setDescription(Messages.LocateChangeSetsPage_ChangeSetsSectionDescription);
		fChangeSetsControlParent = createComposite(fToolkit, section, SWT.NONE);
		section.setClient(fChangeSetsControlParent);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fChangeSetsControlParent);		
		// The spacer label spans both columns, so the control starts on the second row of the
		// client grid.
		createSpacer(fToolkit, fChangeSetsControlParent);

		fChangeSetsControl = new ChangeSetsControl(fToolkit, getEditorSite(), fChangeSetsControlParent, fChangeSetsTreeInput, getOperationRunner());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A widthHint of 600 gives the control a preferred width in pixels; with fill and grab it
		// can still grow beyond that.
		gridData.widthHint = 600;
		fChangeSetsControl.getComposite().setLayoutData(gridData);

		// From here on, changes to root work items and unassociated change sets are mirrored into
		// the editor input.
		fChangeSetsControl.addListener(fChangeSetsControlListener);
		
		section.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				// getState() gives the new state, so true means the section is expanding.
				// Expanding restores the plain title and lets the section grab vertical space
				// again. Collapsing puts the control's status label into the title, or keeps the
				// plain title when that label is null or blank, and stops the section grabbing
				// height so the other section can take it.
				if (e.getState()) {
					section.setText(Messages.LocateChangeSetsPage_ChangeSetsSectionTitle);
					GridDataFactory.fillDefaults().grab(true, true).span(2,1).applyTo(section);
				} else {
					String statusLabel = fChangeSetsControl.getChangeSetStatusLabelText();
					if(statusLabel != null && statusLabel.trim().length() != 0) {
						section.setText(NLS.bind(Messages.LocateChangeSetsPage_ChangeSetsSectionTitleCollapsed, statusLabel));
					} else {
						section.setText(Messages.LocateChangeSetsPage_ChangeSetsSectionTitle);
					}
					GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(section);
				}
			}
		});
		
		// Initial layout data matches the expanded state that Section.EXPANDED gives the new
		// section.
		GridDataFactory.fillDefaults().grab(true, true).span(2,1)
			.applyTo(section);
		// No actions are added here; the call still installs an empty toolbar container as the
		// section's text client.
		ToolBarManager toolbarManager = createSectionHeader(fToolkit, section);
		toolbarManager.update(true);

		return section;
	}

	/**
	 * Bridges control events to the page's handle methods; each callback forwards its argument
	 * unchanged.
	 */
	private IChangeSetsControlListener getChangeSetsControlListener() {
	    return new IChangeSetsControlListener() {
            public void rootWorkItemsAdded(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> rootWorkItemsAdded) {
                handleRootWorkItemsAdded(rootWorkItemsAdded);
            }

            public void rootWorkItemsRemoved(Map<ITeamRepository, Map<UUID,IWorkItemHandle>> rootWorkItemsRemoved) {
                handleRootWorkItemsRemoved(rootWorkItemsRemoved);
            }

            public void unassociatedChangeSetsAdded(
                    Map<ITeamRepository, Map<UUID, IChangeSetHandle>> unassociatedChangeSetsAdded) {
                handleUnassociatedChangeSetsAdded(unassociatedChangeSetsAdded);
            }

            public void unassociatedChangeSetsRemoved(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> unassociatedChangeSetsRemoved) {
                handleUnassociatedChangeSetsRemoved(unassociatedChangeSetsRemoved);
            }

            public void changeSetCheckedStateChanged() {
                handleChangeSetCheckStateChanged();
            }
	    };
	}
	
	/**
	 * Walks the per-repository maps and records each work item handle in the editor input under
	 * its repository; the UUID keys are only traversed. The title refresh that follows has an
	 * effect only while the section is collapsed.
	 */
	private void handleRootWorkItemsAdded(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> rootWorkItemsAdded) {
        for(Entry<ITeamRepository, Map<UUID, IWorkItemHandle>> repoToWorkItems : rootWorkItemsAdded.entrySet()) {
            ITeamRepository repo = repoToWorkItems.getKey();
            for(Entry<UUID, IWorkItemHandle> uuidToWorkItem : repoToWorkItems.getValue().entrySet()) {
                IWorkItemHandle workItem = uuidToWorkItem.getValue();
                fEditorInput.addWorkItem(repo, workItem);
            }
        }
        updateChangeSetsSectionCollapsedText();
	}
	
	/**
	 * Mirror of the add handler: each listed work item is removed from the editor input under its
	 * repository.
	 */
	private void handleRootWorkItemsRemoved(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> rootWorkItemsRemoved) {
        for(Entry<ITeamRepository, Map<UUID, IWorkItemHandle>> repoToWorkItems : rootWorkItemsRemoved.entrySet()) {
            ITeamRepository repo = repoToWorkItems.getKey();
            for(Entry<UUID, IWorkItemHandle> uuidToWorkItem : repoToWorkItems.getValue().entrySet()) {
                IWorkItemHandle workItem = uuidToWorkItem.getValue();
                fEditorInput.removeWorkItem(repo, workItem);
            }
        }
        updateChangeSetsSectionCollapsedText();
	}
	
	/**
	 * Records each unassociated change set in the editor input under its repository, then
	 * refreshes the collapsed title.
	 */
	private void handleUnassociatedChangeSetsAdded(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> unassociatedChangeSetsAdded) {
        for(Entry<ITeamRepository, Map<UUID, IChangeSetHandle>> repoToChangeSets : unassociatedChangeSetsAdded.entrySet()) {
            ITeamRepository repo = repoToChangeSets.getKey();
            for(Entry<UUID, IChangeSetHandle> uuidToChangeSet : repoToChangeSets.getValue().entrySet()) {
                IChangeSetHandle changeSet = uuidToChangeSet.getValue();
                fEditorInput.addChangeSet(repo, changeSet);
            }
        }
        updateChangeSetsSectionCollapsedText();
	}

	/**
	 * Removes each listed unassociated change set from the editor input under its repository, then
	 * refreshes the collapsed title.
	 */
	private void handleUnassociatedChangeSetsRemoved(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> unassociatedChangeSetsRemoved) {
        for(Entry<ITeamRepository, Map<UUID, IChangeSetHandle>> repoToChangeSets : unassociatedChangeSetsRemoved.entrySet()) {
            ITeamRepository repo = repoToChangeSets.getKey();
            for(Entry<UUID, IChangeSetHandle> uuidToChangeSet : repoToChangeSets.getValue().entrySet()) {
                IChangeSetHandle changeSet = uuidToChangeSet.getValue();
                fEditorInput.removeChangeSets(repo, changeSet);
            }
        }
        updateChangeSetsSectionCollapsedText();
	}

	/**
	 * Pushes the change-sets control's default repository and its checked change sets into the
	 * search-targets control, so that control always holds the current checked set before the
	 * title is updated.
	 */
	private void handleChangeSetCheckStateChanged() {
		fSearchTargetsControl.setDefaultRepository(fChangeSetsControl.getDefaultRepository());
		fSearchTargetsControl.setChangeSetsToLocate(fChangeSetsControl.getCheckedChangeSets());
        // When the section's style includes bit 0x40 and the status label is not blank, the title
        // shows the status even before the general refresh below.
        if(fChangeSetsSection != null && fChangeSetsControl != null && (fChangeSetsSection.getStyle() & 0x40) != 0) {
        	String statusLabel = fChangeSetsControl.getChangeSetStatusLabelText();
        	if (statusLabel.trim().length() > 0) {
            	fChangeSetsSection.setText(NLS.bind(Messages.LocateChangeSetsPage_ChangeSetsSectionTitleCollapsed, statusLabel));
        	}
        }
        updateChangeSetsSectionCollapsedText();
	}

	private void updateChangeSetsSectionCollapsedText() {
	    // Acts only while the section is collapsed; when it expands, the expansion listener has
	    // already restored the plain title. A blank status label gives the plain title; otherwise
	    // the label is bound into the collapsed-title message.
	    if(fChangeSetsSection != null && fChangeSetsControl != null && !fChangeSetsSection.isExpanded()) {
            String statusLabel = fChangeSetsControl.getChangeSetStatusLabelText();
            if(statusLabel.trim().length() == 0) {
                fChangeSetsSection.setText(Messages.LocateChangeSetsPage_ChangeSetsSectionTitle);
            } else {
                fChangeSetsSection.setText(NLS.bind(Messages.LocateChangeSetsPage_ChangeSetsSectionTitleCollapsed, statusLabel));
            }
        }
	}

	/**
	 * Same structure as the change-sets section, plus a search-targets control chosen by the
	 * current view mode and a toolbar with the add drop-down, a separator, the flat and
	 * hierarchical radio pair, another separator and refresh.
	 */
	private Section createSearchTargetsSection(Composite parent) {
		int sectionStyle = Section.TITLE_BAR
			| Section.DESCRIPTION
			| Section.EXPANDED
			| Section.TWISTIE;
		final Section section = createSection(fToolkit, parent, sectionStyle, Messages.LocateChangeSetsPage_SearchTargetsSectionTitle);
		section.setDescription(Messages.LocateChangeSetsPage_SearchTargetsSectionDescription);
		fSearchTargetsControlParent = createComposite(fToolkit, section, SWT.NONE);
		section.setClient(fSearchTargetsControlParent);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fSearchTargetsControlParent);
		createSpacer(fToolkit, fSearchTargetsControlParent);

		// On this first call fSearchTargetsControl is still null, so a new tree or table control
		// is built according to the input's view mode.
		createNewSearchTargetsControl(fToolkit, fSearchTargetsControlParent);

		section.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanging(ExpansionEvent e) {
				if (e.getState()) {
					section.setText(Messages.LocateChangeSetsPage_SearchTargetsSectionTitle);
					GridDataFactory.fillDefaults().grab(true, true).span(2,1).applyTo(section);
				} else {
					// The control is read when the section collapses rather than captured here, so
					// the title follows a control rebuilt after a mode switch.
					String statusLabel = fSearchTargetsControl.getSearchTargetsStatusLabelText();
					if(statusLabel != null && statusLabel.trim().length() != 0) {
						section.setText(NLS.bind(Messages.LocateChangeSetsPage_SearchTargetsSectionTitleCollapsed, statusLabel));
					} else {
						section.setText(Messages.LocateChangeSetsPage_SearchTargetsSectionTitle);
					}
					GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(section);
				}
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).span(2,1)
			.applyTo(section);
		fFlatModeAction = new ToggleFlatModeAction();
		fHierarchicalModeAction = new ToggleHierarchicalModeAction();
		fAddSearchTargetsDropDownAction = new AddSearchTargetsDropDownAction();

		// The actions are added to the manager and update(true) makes them appear as tool items.
		ToolBarManager toolbarManager = createSectionHeader(fToolkit, section);
		toolbarManager.add(fAddSearchTargetsDropDownAction);
		toolbarManager.add(new Separator());
		toolbarManager.add(fFlatModeAction);
		toolbarManager.add(fHierarchicalModeAction);
		toolbarManager.add(new Separator());
		toolbarManager.add(fRefreshSearchTargetResults);
		toolbarManager.update(true);

		return section;
	}


	/**
	 * Tool item that is both a button and a drop-down: pressing the button runs the default add
	 * action, and the arrow opens a menu of all the add actions.
	 */
	private class AddSearchTargetsDropDownAction extends Action {

		private final String TOOLTIP = Messages.LocateChangeSetsPage_AddSearchTargetsButtonTooltip;
		
		public AddSearchTargetsDropDownAction() {
			super(Messages.LocateChangeSetsPage_AddSearchTargetsButtonTooltip, AS_DROP_DOWN_MENU);
			setImageDescriptor(ImagePool.ADD);
			setDisabledImageDescriptor(ImagePool.ADD_DISABLED);
			setToolTipText(TOOLTIP);
		    setMenuCreator(new IMenuCreator() {
					// Menu manager built lazily on the first getMenu call and shared by both
					// getMenu variants; dispose drops it, so the next request builds a fresh one.
					private MenuManager dropDownMenuMgr;
					private void createDropDownMenuMgr() {
						if(dropDownMenuMgr == null) {
							dropDownMenuMgr = new MenuManager();
							dropDownMenuMgr.add(fAddWorkspacesInPendingChangesAction);
							dropDownMenuMgr.add(fAddStreamsFromMyProcessAreasAction);
							dropDownMenuMgr.add(new Separator());
							dropDownMenuMgr.add(fAddBaselinesFromQueryAction);
							dropDownMenuMgr.add(fAddSnapshotsFromQueryAction);
							dropDownMenuMgr.add(fAddStreamsFromQueryAction);
						}
					}
					
		            // Used for the toolbar drop-down. It creates the context menu from the shared
		            // manager. Each time the menu is shown, the item whose action equals the
		            // default add action becomes the menu's default item, marking the entry that
		            // the button itself runs.
		            public Menu getMenu(Control parent) {
		            	createDropDownMenuMgr();
		            	final Menu menu = dropDownMenuMgr.createContextMenu(parent);
		            	menu.addMenuListener(new MenuAdapter() {
		            		public void menuShown(MenuEvent e) {
		            			IAction defaultAction = getDefaultAddSearchTargetsAction();
		            			if (defaultAction != null) {
		            				for (MenuItem item : menu.getItems()) {
		            					// Items are matched through their widget data, which JFace
		            					// sets to the ActionContributionItem that filled them;
		            					// separators and other items are skipped.
		            					if (item != null && item.getData() != null && item.getData() instanceof ActionContributionItem) {
		            						ActionContributionItem actionItem = (ActionContributionItem) item.getData();
		            						if (defaultAction.equals(actionItem.getAction())) {
		            							menu.setDefaultItem(item);
		            						}
		            					}
		            				}
		            			}
		            		}
		            	});
		                return menu;
		            }
		            
		            // Used when the menu is placed inside another menu. It builds a new Menu and
		            // fills it item by item. Action items are wrapped in fresh
		            // ActionContributionItem objects, so the items owned by the shared manager are
		            // not filled into this second menu. Other items, such as separators, are
		            // filled as they are. Index -1 appends each item at the end, which keeps the
		            // manager's order.
		            public Menu getMenu(Menu parent) {
		            	createDropDownMenuMgr();
		                final Menu menu = new Menu(parent);
		                IContributionItem[] items = dropDownMenuMgr.getItems();
		                for (int i = 0; i < items.length; i++) {
		                	IContributionItem item = items[i];
		                	if(item instanceof ActionContributionItem ) {
		                		item = new ActionContributionItem(((ActionContributionItem)item).getAction());
		                	}
		                	item.fill(menu, -1);
		                }
		                return menu;
		            }
		            
		            public void dispose() {
		            	if (dropDownMenuMgr != null) {
		            		dropDownMenuMgr.dispose();
		            		dropDownMenuMgr = null;
		            	}
		            }
		        });
		}
		
		@Override
		public void run() {
			// Pressing the button itself runs the same default action that menuShown highlights.
			getDefaultAddSearchTargetsAction().run();
		}
	}
	
	/**
	 * Single place that names the default add action; both the button's run and the menu highlight
	 * read it.
	 */
	private Action getDefaultAddSearchTargetsAction() {
		return fAddWorkspacesInPendingChangesAction;
	}

	private class AddWorkspacesInPendingChangesAction extends Action {
		public AddWorkspacesInPendingChangesAction() {
			setText(Messages.LocateChangeSetsPage_AddWorkspacesInPCViewMenuText);
		}

		@Override
		public void run() {
			// Does nothing if the search-targets control has not been built yet or has already
			// been disposed.
			if (fSearchTargetsControl != null) {
				fSearchTargetsControl.addPendingChangesWorkspacesAndFlows();
			}
		}
	}

	private class AddStreamsFromMyProcessAreasAction extends Action {
		public AddStreamsFromMyProcessAreasAction() {
			setText(Messages.LocateChangeSetsPage_AddStreamsFromMyProcessAreasMenuText);
		}

		@Override
		public void run() {
			// Does nothing when there is no search-targets control.
			if (fSearchTargetsControl != null) {
				fSearchTargetsControl.addStreamsFromMyProcessAreas();
			}
		}
	}

	private class AddScmItemsFromQueryAction extends Action {
		private int fQueryType;

		public AddScmItemsFromQueryAction(int queryType) {
			fQueryType = queryType;
			// Only 1, 2 and 5 get menu text; any other value leaves the action without text.
			if(queryType == 5) {
				setText(Messages.LocateChangeSetsPage_AddStreamsFromQueryMenuText);
			} else if(queryType == 2) {
				setText(Messages.LocateChangeSetsPage_AddSnapshotsFromQueryMenuText);
			} else if(queryType == 1) {
				setText(Messages.LocateChangeSetsPage_AddBaselinesFromQueryMenuText);
			}
		}

		@Override
		public void run() {
			// Needs both controls: the change-sets control supplies the picker's default
			// repository, and the search-targets control receives the result.
			if (fChangeSetsControl != null && fSearchTargetsControl != null) {
				Shell shell = fSearchTargetsControl.getComposite().getShell();
				ITeamRepository defaultRepo = fChangeSetsControl.getDefaultRepository();
				
				ScmQueryItemPickerDialog selectionDialog = new ScmQueryItemPickerDialog(shell, defaultRepo, fQueryType);
				selectionDialog.open();
				// The result is read after open returns. A null or empty result adds nothing.
				if(selectionDialog.getResult() != null && selectionDialog.getResult().length > 0) {
					// Groups the picked query items by repository and keys each one by its item
					// id. Picking the same item twice in one repository yields one entry, and
					// results that are not QueryItemWrapper are ignored. Example: picks A and B
					// from repository R1 and C from R2 give {R1: {idA: A, idB: B}, R2: {idC: C}}.
					Map<ITeamRepository, Map<UUID, IQueryItemHandle>> allScmQueries =  new HashMap<ITeamRepository, Map<UUID, IQueryItemHandle>>();
		            for(Object o : selectionDialog.getResult()) {
		            	if(o instanceof QueryItemWrapper) {
		            		QueryItemWrapper query = (QueryItemWrapper)o;
		            		ITeamRepository repo = query.getRepository();
		                    Map<UUID, IQueryItemHandle> queriesInRepo = allScmQueries.get(repo);
		                    if (queriesInRepo == null) {
		                        queriesInRepo = new HashMap<UUID, IQueryItemHandle>();
		                        allScmQueries.put(repo, queriesInRepo);
		                    }
		                    queriesInRepo.put(query.getQueryItem().getItemId(), query.getQueryItem());
		                }
		            }
		            fSearchTargetsControl.addSearchTargetsFromScmQueries(allScmQueries);
				}
			}
		}
	}
	
	private class ToggleFlatModeAction extends Action {
		private final String TOOLTIP = Messages.LocateChangeSetsPage_FlatViewTooltip; 
		
		public ToggleFlatModeAction() {
			super(null, AS_RADIO_BUTTON);
			setImageDescriptor(ImagePool.TABLE_VIEW_ENABLED);
			setDisabledImageDescriptor(ImagePool.TABLE_VIEW_DISABLED);
			// The checked state is read once, at construction, from the stored mode (0 for this
			// action), so the toolbar opens matching the input.
			setChecked(fSearchTargetInput.getSearchTargetViewMode() == 0);
			setToolTipText(TOOLTIP);
		}

		@Override
		public void run() {
			// Radio toggles can invoke run on the action being unchecked as well; the isChecked
			// test limits the work to the action being turned on.
			if (isChecked()) {
				if (fSearchTargetInput != null) {
					// The mode is stored before the rebuild because createNewSearchTargetsControl
					// chooses the control type from the input's mode.
					fSearchTargetInput.setSearchTargetViewMode(0);
				}
				if (fSearchTargetsControlParent != null && fToolkit != null) {
					createNewSearchTargetsControl(fToolkit, fSearchTargetsControlParent);
				}
			}
		}
	}
	
	private class ToggleHierarchicalModeAction extends Action {
		private final String TOOLTIP = Messages.LocateChangeSetsPage_HierarchicalViewTooltip;

		public ToggleHierarchicalModeAction() {
			super(null, AS_RADIO_BUTTON);
			setImageDescriptor(ImagePool.TREE_VIEW_ENABLED);
			setDisabledImageDescriptor(ImagePool.TREE_VIEW_DISABLED);
			// Checked at construction only when the stored mode is 1, the value that selects the
			// tree control.
			setChecked(fSearchTargetInput.getSearchTargetViewMode() == 1);
			setToolTipText(TOOLTIP);
		}

		@Override
		public void run() {
			// Same guard as the flat action: only the action being turned on stores its mode and
			// rebuilds.
			if (isChecked()) {
				if (fSearchTargetInput != null) {
					fSearchTargetInput.setSearchTargetViewMode(1);
				}
				if (fSearchTargetsControlParent != null && fToolkit != null) {
					createNewSearchTargetsControl(fToolkit, fSearchTargetsControlParent);
				}
			}	
		}
	}
	
	private class RefreshSearchTargetResultsAction extends Action {
		
		public RefreshSearchTargetResultsAction() {
			super(null, AS_PUSH_BUTTON);
			setImageDescriptor(ImagePool.REFRESH_ICON);
			setToolTipText(Messages.SearchTargetsControl_RefreshSearchTargetsButtonText);
		}

		@Override
		public void run() {
			// Asks the current search-targets control to refresh; does nothing when no control
			// exists.
			if (fSearchTargetsControl != null) {
				fSearchTargetsControl.doRefresh(); 
			}
		}
	}

	/**
	 * Reconciles the control with the input's view mode: mode 1 needs a SearchTargetsTreeControl,
	 * any other value a SearchTargetsTableControl. A missing control is created, a control of the
	 * wrong kind is disposed and replaced, and a control of the right kind is kept, so
	 * re-selecting the current mode does nothing. Example: the table is shown and hierarchical is
	 * clicked, so the mode is set to 1, the table is disposed and a tree is built.
	 */
	private void createNewSearchTargetsControl(FormToolkit toolkit, Composite composite) {
		boolean newControlAdded = false;
		if (fSearchTargetInput.getSearchTargetViewMode() == 1) {
			if (fSearchTargetsControl == null) {
				fSearchTargetsControl = new SearchTargetsTreeControl(toolkit, composite, getEditorSite(), fSearchTargetInput, getOperationRunner());
				newControlAdded = true;
			} else if (!(fSearchTargetsControl instanceof SearchTargetsTreeControl)) {
				fSearchTargetsControl.dispose();
				fSearchTargetsControl = new SearchTargetsTreeControl(toolkit, composite, getEditorSite(), fSearchTargetInput, getOperationRunner());
				newControlAdded = true;
			}
		} else {
			if (fSearchTargetsControl == null) {
				fSearchTargetsControl = new SearchTargetsTableControl(toolkit, composite, getEditorSite(), fSearchTargetInput, getOperationRunner());
				newControlAdded = true;
			} else if (!(fSearchTargetsControl instanceof SearchTargetsTableControl)) {
				fSearchTargetsControl.dispose();
				fSearchTargetsControl = new SearchTargetsTableControl(toolkit, composite, getEditorSite(), fSearchTargetInput, getOperationRunner());
				newControlAdded = true;
			}
		}
		// Layout data, relayout and the listener are applied only to a freshly built control, so a
		// kept control never gets the listener twice.
		if (newControlAdded) { 
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.widthHint = 600;
			fSearchTargetsControl.getComposite().setLayoutData(gridData);
			// Relays out the already visible client composite so the new control is sized and
			// placed.
			composite.layout();
			//  Listen to changes in the contents of the input search targets.  If search targets are 
			//  added or removed, then update the collapsed text of this section
			fSearchTargetsControl.addListener(fSearchTargetsControlListener);
		}
	}

    /**
     * Bridges search-target events to the page's add and remove handlers.
     */
    private ISearchTargetsControlListener getSearchTargetsControlListener() {
        return new ISearchTargetsControlListener() {
            public void searchTargetsAdded(Map<ITeamRepository, Map<UUID, Object>> searchTargets) {
                handleSearchTargetsAdded(searchTargets);
            }

            public void searchTargetsRemoved(Map<ITeamRepository, Map<UUID, Object>> searchTargets) {
                handleSearchTargetsRemoved(searchTargets);
            }
        };
    }
	
	/**
	 * Null or empty maps return before any change, leaving the title as it is. Each target is
	 * sorted by runtime type: an IWorkspace goes to streams or repository workspaces according to
	 * isStream, an IBaselineSet is recorded as a snapshot, an IBaseline as a baseline, and any
	 * other object is skipped. A repository whose inner map is null is skipped. The editor input
	 * receives item handles, not the full items passed in.
	 */
	private void handleSearchTargetsAdded(Map<ITeamRepository, Map<UUID, Object>> searchTargets) {
		if(searchTargets == null || searchTargets.size() <= 0) { 
			return;
		}
        for(Entry<ITeamRepository, Map<UUID, Object>> entry : searchTargets.entrySet()) {
        	ITeamRepository repo = entry.getKey();
        	if (entry.getValue() != null) {
        		for(Entry<UUID, Object> searchTargetEntry : entry.getValue().entrySet()) {
    				Object searchTarget = searchTargetEntry.getValue();
    				if (searchTarget instanceof IWorkspace) {
    					IWorkspace workspace = (IWorkspace)searchTarget;
    					if (workspace.isStream()) {
    						fEditorInput.addStream(repo, (IWorkspaceHandle)workspace.getItemHandle());
    					}
    					else {
    						fEditorInput.addRepositoryWorkspace(repo, (IWorkspaceHandle)workspace.getItemHandle());
    					}
    				} else if (searchTarget instanceof IBaselineSet) {
    					IBaselineSet snapshot = (IBaselineSet)searchTarget;
						fEditorInput.addSnapshot(repo, (IBaselineSetHandle)snapshot.getItemHandle());
    				} else if (searchTarget instanceof IBaseline) {
						IBaseline baseline = (IBaseline)searchTarget;
						fEditorInput.addBaseline(repo, (IBaselineHandle)baseline.getItemHandle());
    				}
    			}
        	}
        }
		updateSearchTargetsSectionCollapsedText();
	}

	/**
	 * Mirror of the add handler: it removes the same handle kinds from the same editor-input lists
	 * under the same type rules, and returns early on null or empty input.
	 */
	private void handleSearchTargetsRemoved(Map<ITeamRepository, Map<UUID, Object>> searchTargets) {
		if(searchTargets == null || searchTargets.size() <= 0) { 
			return;
		}
        for(Entry<ITeamRepository, Map<UUID, Object>> entry : searchTargets.entrySet()) {
        	ITeamRepository repo = entry.getKey();
        	if (entry.getValue() != null) {
        		for(Entry<UUID, Object> searchTargetEntry : entry.getValue().entrySet()) {
    				Object searchTarget = searchTargetEntry.getValue();
    				if (searchTarget instanceof IWorkspace) {
    					IWorkspace workspace = (IWorkspace)searchTarget;
    					if (workspace.isStream()) {
    						fEditorInput.removeStream(repo, (IWorkspaceHandle)workspace.getItemHandle());
    					}
    					else {
							fEditorInput.removeRepositoryWorkspace(repo, (IWorkspaceHandle)workspace.getItemHandle());
    					}
    				} else if (searchTarget instanceof IBaselineSet) {
    					IBaselineSet snapshot = (IBaselineSet)searchTarget;
						fEditorInput.removeSnapshot(repo, (IBaselineSetHandle)snapshot.getItemHandle());
    				} else if (searchTarget instanceof IBaseline) {
 						IBaseline baseline = (IBaseline)searchTarget;
						fEditorInput.removeBaseline(repo, (IBaselineHandle)baseline.getItemHandle());
					}
    			}
        	}
		}
		updateSearchTargetsSectionCollapsedText();
	}
	
	private void updateSearchTargetsSectionCollapsedText() {
	    // Same rule as the change-sets title: acts only while collapsed, shows the plain title for
	    // a blank status label and otherwise binds the label into the collapsed-title message.
	    if(fSearchTargetsSection != null && fSearchTargetsControl != null && !fSearchTargetsSection.isExpanded()) {
            String statusLabel = fSearchTargetsControl.getSearchTargetsStatusLabelText();
            if(statusLabel.trim().length() == 0) {
                fSearchTargetsSection.setText(Messages.LocateChangeSetsPage_SearchTargetsSectionTitle);
            } else {
                fSearchTargetsSection.setText(NLS.bind(Messages.LocateChangeSetsPage_SearchTargetsSectionTitleCollapsed, statusLabel));
            }
        }
	}
	
	private Composite createComposite(FormToolkit toolkit, Composite parent, int style) {
		// Creating the composite through the toolkit gives it the form's colours.
		Composite composite = toolkit.createComposite(parent);
		return composite;
	}

	private void createSpacer(FormToolkit toolkit, Composite parent) {
		// An empty label spanning both columns of the client grid, which gives a blank first row
		// above the control.
		Label spacerLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(false, false).span(2,1).applyTo(spacerLabel);
	}

	private Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
		Section section = toolkit.createSection(parent, style);
		section.setText(title);
		return section;
	}
	
	/**
	 * Add a toolbar to the title of the section enclosing the given composite
	 */
	public static ToolBarManager createSectionHeader(FormToolkit toolkit, Composite parent) {
		// Walks up from parent to the nearest enclosing Section, with parent itself counting, and
		// installs a new container as that section's text client. Parent must be a Section or lie
		// inside one.
		Composite current = parent;
		while(current != null && !(current instanceof Section)) {
			current = current.getParent();
		}
		Section section = (Section) current;
		Composite textClientContainer = new Composite(section, SWT.NONE);
		// A null background makes the container use its default colour.
		textClientContainer.setBackground(null);

		// Two columns with zero margins keep the container flush with the section's title bar.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		textClientContainer.setLayout(layout);

		// Filler label pushes the toolbar to the trailing edge
		Label filler = new Label(textClientContainer, SWT.NONE);
		filler.setBackground(null);
		// The filler uses the title bar's foreground colour so it matches the section title.
		filler.setForeground(section.getTitleBarForeground());
		filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
		Control toolBar = toolBarManager.createControl(textClientContainer);
		GridData gridData = new GridData(SWT.END, SWT.TOP, false, false, 1, 1);
		toolBar.setLayoutData(gridData);
		// adapt applies the toolkit's colours to the toolbar without focus tracking or keyboard
		// handling, and the background is then cleared again.
		toolkit.adapt(toolBar, false, false);
		toolBar.setBackground(null);
		section.setTextClient(textClientContainer);		
		// Callers add their actions to the returned manager and call update(true) so the actions
		// appear, as both section builders do.
		return toolBarManager;
	}

	@Override
	public void setFocus() {
		// Prefers whatever part last had focus; otherwise focus goes to the change-sets control,
		// and failing that to the search-targets control.
		if(getLastActivePart() != null) {
			getLastActivePart().setFocus();
		} else {
            if(fChangeSetsControl != null) {
        	    fChangeSetsControl.setInitialFocus();
            } else if(fSearchTargetsControl != null) {
                fSearchTargetsControl.setInitialFocus();
            }
		}
	}
	
	@Override
	public void dispose() {
		// Each listener is detached before its control is disposed, and the fields are then nulled
		// so the actions' null checks make them do nothing afterwards.
		if (fChangeSetsControl != null) {
		    fChangeSetsControl.removeListener(fChangeSetsControlListener);
		    fChangeSetsControl.dispose();
		    fChangeSetsControl = null;
		}
		if (fSearchTargetsControl != null) {
		    fSearchTargetsControl.removeListener(fSearchTargetsControlListener);
			fSearchTargetsControl.dispose();
			fSearchTargetsControl = null;
		}
		initialize(null);
		super.dispose();
	}
}
