/*
 * Builds the overview page of the editor for a workspace, stream or snapshot, and binds its SWT
 * form widgets to one TeamPlaceWorkingCopy. createFormContent lays out the details section first.
 * Depending on the kind of item, it then adds the links, components, flow target, auto-lock and
 * custom attribute sections, fills the viewers from the working copy and registers changeListener.
 * Typing, buttons, dialogs and drops write into the working copy, and its change events come back
 * through changeListener to refresh labels and call updateEnablement, which gates the buttons on
 * the busy state and the current selections. Repository fetches are queued on the operation runner
 * and hand their results back to the display thread, and dispose detaches the listeners and clears
 * the fields.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.ide.ui.internal.editors.OwnerOrCreatorControl;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.views.AbstractCustomAttributeSection;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeSectionForSnapshotEditor;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeSectionForStreamEditor;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialogOptions;
import com.ibm.team.filesystem.ui.actions.TanActions;
import com.ibm.team.filesystem.ui.changes.actions.CompareWithSnapshotWizard;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.WildcardFilter;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.internal.filesystem.ui.picker.ContributorPicker;
import com.ibm.team.internal.filesystem.ui.picker.TeamAreaPicker;
import com.ibm.team.internal.filesystem.ui.picker.VisibilityPicker;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.wizards.component.AddComponentWizard;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleComboViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.WizardDialogWithCustomButtons;
import com.ibm.team.scm.client.IReadScopeDescriber;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAccessGroupScope;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The first page in the team place editor where attributes are edited.
 */
public class TeamPlaceOverviewPage extends TeamFormPage {

	/**
	 * Minimum width for the component and flow target tables; the height constant of -1 has the
	 * same value as SWT.DEFAULT and is also used as a height hint for the filter text.
	 */
	private static final int MIN_TABLE_WIDTH = 100;
	private static final int MIN_TABLE_HEIGHT = -1;

	/**
	 * Passed to the superclass constructor as this page's id.
	 */
	public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.TeamPlacePart.overview"; //$NON-NLS-1$

	/**
	 * The model every widget reads from and writes into; dispose sets it to null, which is why
	 * runnables that arrive late test it for null before using it.
	 */
	private TeamPlaceWorkingCopy workingCopy;
	/**
	 * Queue for repository operations that run away from the widgets; their results are posted
	 * back to the display with SWTUtil.greedyExec.
	 */
	private IOperationRunner runner;

	private SimpleComboViewer repositoryViewer;
	/**
	 * A read-only Text filled by updateSnapshotDetails, created only when the item is a snapshot;
	 * the same holds for the modification date field below.
	 */
	private Text creationDateLabel; // NOT a label
	private Text modificationDateLabel; // NOT a label
	/**
	 * Only one group of owner controls is created: workspaceOwnerControl for workspaces and
	 * streams, or the two snapshot controls for snapshots; the others stay null and every user
	 * tests for null.
	 */
	private OwnerOrCreatorControl workspaceOwnerControl;
	private OwnerOrCreatorControl snapshotCreatorControl;
	private OwnerOrCreatorControl snapshotOwnerControl;
	private Label visibilityControl;
	private Button browseVisibilityButton;
	private Button browseOwnerButton;
	private Text descriptionText;

	private SimpleTableViewer<ComponentEntry> componentsViewer;
	private ComponentsLabelProvider componentsLabelProvider;
	/**
	 * Set and cleared by the components table's focus listener; the global rename action is
	 * enabled only while this is true, so the Rename command does not act on the table when
	 * another control has focus.
	 */
	private boolean componentsHasFocus;

	/**
	 * Context menu action of the flow target table that opens each selected collaboration in its
	 * own editor, skipping entries marked as deleted.
	 */
	private class OpenCollaborationAction extends SelectionProviderAction {

		public OpenCollaborationAction() {
			super(collaborationsViewer, Messages.TeamPlaceOverviewPage_flowsOpen);
		}

		@Override
		public void run() {
			IStructuredSelection sel = getStructuredSelection();
			for (Iterator i = sel.iterator(); i.hasNext();) {
				CollaborationEntry entry = (CollaborationEntry) i.next();
				// Deleted entries have no collaboration to open, so they are passed over silently
				// rather than stopping the loop.
				if (!entry.isDeleted()) {
					TeamPlacePart2.open(getSite().getPage(), TeamPlaceEditorInput.newForEdit(entry.getCollaboration()));
				}
			}
		}

		/**
		 * Enablement looks only at the first selected element, so a multi-selection that starts
		 * with a live entry enables the action even if later entries are deleted; run skips those
		 * deleted ones.
		 */
		public void selectionChanged(IStructuredSelection selection) {
			boolean enabled = false;
			Object obj = selection.getFirstElement();
			if (obj != null && obj instanceof CollaborationEntry) {
				CollaborationEntry entry = (CollaborationEntry) obj;
				if (!entry.isDeleted()) {
					enabled = true;
				}
			}
			setEnabled(enabled);
		}

	};

	/**
	 * Shared by the components viewer and the flow target viewer, so any selection change in
	 * either re-evaluates all button states; dispose removes it from both.
	 */
	private ISelectionChangedListener updateEnablementListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			updateEnablement();
		}
	};

	/**
	 * Reacts only when exactly one row is double-clicked; the runnable ignores the element it is
	 * handed and calls openCollaborationAction, which reads the viewer's current selection itself.
	 */
	private IDoubleClickListener doubleClickListener = new IDoubleClickListener() {
		public void doubleClick(DoubleClickEvent event) {
			final ISelection sel = event.getSelection();
			if (sel instanceof IStructuredSelection) {
				IStructuredSelection ssel = (IStructuredSelection)sel;
				if (ssel.size() == 1) {
					final Object firstElement = ssel.getFirstElement();
					IRunnableWithSelection runnableWithSelection = new IRunnableWithSelection() {
						public void run(Object selectedObject, Shell targetShell) {
							openCollaborationAction.run();
						}
					};
					runnableWithSelection.run(firstElement, collaborationsViewer.getControl().getShell());
				}
			}
		}
	};

	private Button newComponentButton;
	private Button replaceComponentButton;
	private Button loadOnSaveButton;
	private Button addComponentButton;
	private Button removeComponentsButton;

	/**
	 * Installed as the editor's global RENAME handler, and created only when the item is not a
	 * snapshot.
	 */
	private Action renameComponentAction;
	private Button showComponentInRepositoryFilesViewButton;

	private TableViewer collaborationsViewer;
	/**
	 * The name column weight of 52 plus three flow columns of 16 each adds up to 100, so the name
	 * column takes 52 percent of the table width and each flow column 16 percent, never shrinking
	 * below the 125 pixel minimums.
	 */
	private final int NAME_COLUMN_WEIGHT = 52;
	private final int FLOW_COLUMN_WEIGHT = 16;
	private final int NAME_COLUMN_MIN_WIDTH = 125;
	private final int FLOW_COLUMN_MIN_WIDTH = 125;
	private Button addCollaborationButton;
	private Button removeCollaborationButton;
	private Button setDefaultCollaborationButton;
	private Button setCurrentCollaborationButton;
	private Button setCollaborationFlowButton;
	private Button editCollaborationButton;
	private CollaborationsLabelProvider collaborationsLabelProvider;
	private CollaborationsContentProvider collaborationsContentProvider;
	private OpenCollaborationAction openCollaborationAction;

	/**
	 * Multi-line editor for the stream's auto-lock patterns; it exists only when the item is a
	 * stream.
	 */
	private Text autoLockText;

	/**
	 * Single dispatcher for working copy events: it always re-evaluates enablement, then refreshes
	 * only the widgets tied to the property that changed.
	 */
	private IChangeListener changeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			// Events can still arrive after the page's controls are gone, and touching disposed
			// widgets would throw, so they are dropped here.
			if (getPartControl().isDisposed()) {
				return;
			}

			updateEnablement();

			// The busy property is compared by identity with the literal; component labels and
			// snapshot details are refreshed only when busy turns off, that is, after a background
			// operation has completed.
			if (property == "busy") { //$NON-NLS-1$
				if (!workingCopy.isBusy()) {
					updateComponentLabels();
					if (workingCopy.isSnapshot()) {
						updateSnapshotDetails();
					}
				}
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.OWNER) {
				updateOwner();
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.SNAPSHOT_CREATOR ||
					property == TeamPlaceWorkingCopy.PROPERTY.SNAPSHOT_OWNER) {
				if (workingCopy.isSnapshot()) {
					updateSnapshotDetails();
				}
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.DESCRIPTION) {
				updateDescription();
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.AUTO_LOCK_PATTERNS) {
				updateAutoLockPatterns();
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.VISIBILITY) {
				updateVisibility();
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.DEFAULT_COLLABORATION ||
					property == TeamPlaceWorkingCopy.PROPERTY.CURRENT_COLLABORATION ||
					property == TeamPlaceWorkingCopy.PROPERTY.COLLABORATION_FLOW) {
				// Default, current and flow direction changes all alter the columns of the flow
				// target table, so a full refresh redraws every row.
				collaborationsViewer.refresh();
			}
		}
	};

	/**
	 * Case-insensitive name order for the flow target table; kept in a field so dispose can unset
	 * it.
	 */
	private ViewerComparator collaborationsComparator;
	private LabelColumn componentsLabelColumn;
	/**
	 * Case-insensitive name order for the components column, cleared again in dispose.
	 */
	private Comparator componentsComparator;
	/**
	 * Listener on the repository combo; it exists only for workspaces and streams and is kept so
	 * dispose can remove it.
	 */
	private ISelectionChangedListener selectionChangedListener;
	private TextActionHandler textActionHandler;
	/**
	 * Stays null unless the item is a stream or a snapshot, the only kinds for which
	 * createFormContent builds this section.
	 */
	private AbstractCustomAttributeSection customAttributeSection;

	/**
	 * Only stores the model and the runner; no widgets exist until createFormContent runs.
	 */
	public TeamPlaceOverviewPage(FormEditor editor, TeamPlaceWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, PAGE_ID, Messages.TeamPlaceOverviewPage_pageTitle);
		this.workingCopy = workingCopy;
		this.runner = runner;
	}

	private IOperationRunner getOperationRunner() {
		return runner;
	}

	/**
	 * Maps each selected ComponentEntry to the object the shared context menu actions expect: a
	 * WorkspaceComponentWrapper when there is a workspace connection and a component, otherwise
	 * the entry's source baseline. If any entry has neither, the whole result is
	 * StructuredSelection.EMPTY, so the menu sees nothing instead of a partial selection; elements
	 * that are not ComponentEntry objects are dropped.
	 */
	private IStructuredSelection convertComponentSelectionForContextMenus(IStructuredSelection viewerSelection) {
		List<AbstractWrapper> wrappers = new ArrayList<AbstractWrapper>();
		for (Iterator i = viewerSelection.iterator(); i.hasNext();) {
			Object next = i.next();
			if (next instanceof ComponentEntry) {
				ComponentEntry entry = ((ComponentEntry)next);
				if (workingCopy.getWorkspaceConnection() != null && entry.getComponent() != null) {
					wrappers.add(WorkspaceComponentWrapper.newWrapper(workingCopy.getWorkspaceConnection(), entry.getComponent().getComponent()));
				} else if (entry.getSourceBaseline() != null) {
					wrappers.add(entry.getSourceBaseline());
				} else {
					return StructuredSelection.EMPTY;
				}
			}
		}
		return new StructuredSelection(wrappers);
	}

	private Control createAutoLockSection(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		Section section = createSection(toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION, Messages.TeamPlaceOverviewPage_autoLockTitle);
		// The description text comes from the working copy's mode type and may be null, in which
		// case the section keeps no description.
		final String autoLockDescription = workingCopy.getMode().getType().getAutLockDescription();
		if (autoLockDescription != null) {
			section.setDescription(autoLockDescription);
		}

		Composite composite = toolkit.createComposite(section, SWT.NONE);
		section.setClient(composite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

		autoLockText = toolkit.createText(composite, "", SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
		// Caps the pattern text at 32768 characters, the same cap the description field uses for
		// workspaces and streams.
		autoLockText.setTextLimit(32768);
		autoLockText.setEnabled(true);
		GridDataFactory.fillDefaults().grab(true, true).span(1, 1).applyTo(autoLockText);
		// Fills the text from the model before the modify listener is attached, so this first
		// setText is not written back into the working copy.
		updateAutoLockPatterns();

		autoLockText.addModifyListener(new ModifyListener () {
			public void modifyText (ModifyEvent e) {
				// Without detaching, the change event would call updateAutoLockPatterns, whose
				// setText on this very field fires this listener again while the user is typing;
				// the listener is reattached right after the value is stored.
				workingCopy.removeListener(changeListener); // ignore change from listener
				workingCopy.setAutoLockPatterns(autoLockText.getText());
				workingCopy.addListener(changeListener);
			}
		});

		return section;
	}

	private Control createCollaborationsSection(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		// Unlike the other sections, the description is set without a null check.
		Section section = createSection(toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION, Messages.TeamPlaceOverviewPage_flowsTitle);
		section.setDescription(workingCopy.getMode().getType().getCollaborationDescription());

		Composite composite = toolkit.createComposite(section, SWT.NONE);
		section.setClient(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		Composite tableComposite = toolkit.createComposite(composite, SWT.NONE);
		// The table spans six rows so it sits beside the six push buttons created below in the
		// second column; the 1x1 hint keeps its content from dictating the layout, so its size
		// comes from the grabbed space.
		GridDataFactory.fillDefaults().grab(true, true).span(1, 6).hint(1, 1).minSize(MIN_TABLE_WIDTH, MIN_TABLE_HEIGHT).applyTo(tableComposite);
		Table table = toolkit.createTable(tableComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The Delete key removes the selected flow targets, the same as the Remove button.
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					doRemoveCollaborations();
				}
			}
		});

		// TableColumnLayout spreads the width over the columns by their weights and is installed
		// on the wrapping composite, which is why the table gets a composite of its own.
		TableColumnLayout columnLayout = new TableColumnLayout();
		TableColumn name = new TableColumn(table, SWT.NONE);
		name.setText(Messages.TeamPlaceOverviewPage_ColumnName);
		columnLayout.setColumnData(name, new ColumnWeightData(NAME_COLUMN_WEIGHT, NAME_COLUMN_MIN_WIDTH, true));

		TableColumn flowDirection = new TableColumn(table, SWT.NONE);
		flowDirection.setText(Messages.TeamPlaceOverviewPage_ColumnFlowDirection);
		columnLayout.setColumnData(flowDirection, new ColumnWeightData(FLOW_COLUMN_WEIGHT, FLOW_COLUMN_MIN_WIDTH, true));

		TableColumn currentFlowDirection = new TableColumn(table, SWT.NONE);
		currentFlowDirection.setText(Messages.TeamPlaceOverviewPage_ColumnCurrent);
		columnLayout.setColumnData(currentFlowDirection, new ColumnWeightData(FLOW_COLUMN_WEIGHT, FLOW_COLUMN_MIN_WIDTH, true));

		TableColumn defaultFlowDirection = new TableColumn(table, SWT.NONE);
		defaultFlowDirection.setText(Messages.TeamPlaceOverviewPage_ColumnDefault);
		columnLayout.setColumnData(defaultFlowDirection, new ColumnWeightData(FLOW_COLUMN_WEIGHT, FLOW_COLUMN_MIN_WIDTH, true));

		tableComposite.setLayout(columnLayout);

		collaborationsViewer = new TableViewer(table);
		collaborationsLabelProvider = new CollaborationsLabelProvider(collaborationsViewer);
		collaborationsViewer.setLabelProvider(collaborationsLabelProvider);

		// Assumes every element is a CollaborationEntry; rows are sorted by name, ignoring case.
		collaborationsComparator = new ViewerComparator() {
			public int compare(Viewer viewer, Object o1, Object o2) {
				CollaborationEntry e1 = (CollaborationEntry) o1;
				CollaborationEntry e2 = (CollaborationEntry) o2;
				return e1.getName().compareToIgnoreCase(e2.getName());
			}
		};
		collaborationsViewer.setComparator(collaborationsComparator);

		collaborationsContentProvider = new CollaborationsContentProvider();
		collaborationsViewer.setContentProvider(collaborationsContentProvider);

		collaborationsViewer.addSelectionChangedListener(updateEnablementListener);
		collaborationsViewer.addDoubleClickListener(doubleClickListener);

		// The flow target context menu holds only the open action, which tracks the viewer's
		// selection through SelectionProviderAction.
		MenuManager menuMgr = new MenuManager();
		openCollaborationAction = new OpenCollaborationAction();
		menuMgr.add(openCollaborationAction);
		table.setMenu(menuMgr.createContextMenu(table));

		addCollaborationButton = createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsAdd, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doAddCollaboration();
			}
		});
		removeCollaborationButton = createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsRemove, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doRemoveCollaborations();
			}
		});
		editCollaborationButton = createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsEdit, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The edit, set flow, set current and set default handlers act only on the first
				// selected entry; updateEnablement keeps these buttons disabled unless exactly one
				// non-deleted entry is selected.
				doEditCollaboration(getFirstCollaborationSelection());
			}
		});
		setCollaborationFlowButton = createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsSetFlow, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSetCollaborationFlow(getFirstCollaborationSelection());
			}
		});
		setCurrentCollaborationButton = createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsSetCurrent, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSetCurrentCollaboration(getFirstCollaborationSelection());
			}
		});
		setDefaultCollaborationButton = createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsSetDefault, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSetDefaultCollaboration(getFirstCollaborationSelection());
			}
		});

		return section;
	}

	private Control createComponentsSection(Composite parent) {
		FormToolkit toolkit = getManagedForm().getToolkit();
		boolean isSnapshot = workingCopy.isSnapshot();
		// Snapshots show their baselines under a different title, but the viewer and its label
		// provider are the same.
		String sectionTitle = isSnapshot?Messages.TeamPlaceOverviewPage_baselinesSectionTitle:Messages.TeamPlaceOverviewPage_componentsTitle;
		Section section = createSection(toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION, sectionTitle);
		final String componentDescription = workingCopy.getMode().getType().getComponentDescription();
		if (componentDescription != null) {
			section.setDescription(componentDescription);
		}

		Composite componentsComposite = toolkit.createComposite(section, SWT.NONE);
		section.setClient(componentsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(componentsComposite);

		// The filter row is a two-column composite spanning both columns of the section: a label
		// in column one and a stretching text in column two.
		Composite filterComposite = toolkit.createComposite(componentsComposite);
		{
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(filterComposite);
			GridDataFactory.fillDefaults().span(2, 1).applyTo(filterComposite);

			{
				Label l = toolkit.createLabel(filterComposite, Messages.TeamPlaceOverviewPage_componentNameFilterLabel);
				GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).applyTo(l);
			}

			{
				Text t = toolkit.createText(filterComposite, "", SWT.BORDER); //$NON-NLS-1$
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, MIN_TABLE_HEIGHT).applyTo(t);
			}
		}
		// The text is found again as child index 1 because the label was created first as index 0;
		// changing the creation order above would break this cast.
		Text filterText = ((Text)filterComposite.getChildren()[1]);

		Table table = toolkit.createTable(componentsComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					doRemoveComponents();
				}
			}
		});
		// Spans five rows to sit beside the up to five push buttons, and uses the same small hint
		// and minimum size as the flow target table.
		GridDataFactory.fillDefaults().grab(true, true).span(1, 5).hint(1, 1).minSize(MIN_TABLE_WIDTH, MIN_TABLE_HEIGHT).applyTo(table);

		componentsViewer = new SimpleTableViewer(table, null, null);
		componentsLabelProvider = new ComponentsLabelProvider(componentsViewer, getOperationRunner(), workingCopy);
		componentsComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((ComponentEntry) o1).getName().compareToIgnoreCase(((ComponentEntry) o2).getName());
			}
		};
		// A single column with an empty header, sorted with componentsComparator and labelled by
		// the shared componentsLabelProvider.
		componentsLabelColumn = new LabelColumn(componentsViewer, "", -1, componentsLabelProvider).setComparator(componentsComparator); //$NON-NLS-1$
		// Installs the selection criteria before any input is set, so the entry requested by the
		// working copy can be selected once the rows appear.
		setComponentSelection(workingCopy.getComponentToSelectHandle());
		componentsViewer.getSelectionProvider().addSelectionChangedListener(updateEnablementListener);
		// Each edit wraps the working copy's full component set in a new FilteredSetWithListeners
		// using a WildcardFilter on the typed text and makes it the viewer input; the underlying
		// set is never changed, only what the viewer shows.
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				final String newFilterText = filterText.getText();
				if (workingCopy != null && componentsViewer != null) {
					final ISetWithListeners<ComponentEntry> allComponents = workingCopy.getComponents();
					final FilteredSetWithListeners<ComponentEntry> filteredComponents = new FilteredSetWithListeners<ComponentEntry>(allComponents, new WildcardFilter(newFilterText));
					componentsViewer.setInput(filteredComponents);
				}
			}
		});

		// -- Context menu
		final MenuManager menuMgr = new MenuManager();
		// Builds the standard group structure so that contributions registered under this page's
		// id below can place their items.
		ContextMenuHelper.buildStandardContextMenuGroups(menuMgr);
		ContextMenuHelper.addNewSubmenu(menuMgr, false);
		// Actions and contributions see the selection produced by
		// convertComponentSelectionForContextMenus rather than the raw ComponentEntry objects.
		final ConvertingSelectionProvider sp = new ConvertingSelectionProvider(componentsViewer.getSelectionProvider()) {
			protected ISelection convertFrom(ISelection viewerSelection) {
				return convertComponentSelectionForContextMenus((IStructuredSelection) viewerSelection);
			}
		};
		TanActions.addTanActions(null, menuMgr, getSite(), sp, new String[] { "jazz.open" }); //$NON-NLS-1$
		// Registering under the class name plus ".components" lets other plug-ins contribute to
		// this menu, with the converted selection provider as their input.
		getSite().registerContextMenu(getClass().getName()+".components", menuMgr, sp);//$NON-NLS-1$
		final Menu menu = menuMgr.createContextMenu(table);
		table.setMenu(menu);
		// Each time the menu opens, the item whose contribution id is "jazz.open" is made the
		// menu's default item; the loop stops at the first match.
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				MenuItem [] items = menu.getItems();
				for(int i = 0; i < items.length; i++) {
					MenuItem item = items[i];
					if (item.getData() instanceof ActionExtContributionItem) {
						ActionExtContributionItem tanItem = (ActionExtContributionItem) item.getData();
						if ("jazz.open".equals(tanItem.getId())) { //$NON-NLS-1$
							menu.setDefaultItem(items[i]);
							break;
						}
					}
				}
			}
		});
		// Double-click applies the same conversion as the context menu, but when an entry has
		// neither a component in a connected workspace nor a source baseline it passes the entry
		// itself on instead of an empty selection.
		componentsViewer.setDoubleClickHandler(new OpenAction(getSite().getPage()) {
			@Override
			public void run(Object selection, Shell targetShell) {
				Object convertedSelection = selection;
				if (selection instanceof ComponentEntry) {
					ComponentEntry entry = ((ComponentEntry)selection);
					if (workingCopy.getWorkspaceConnection() != null && entry.getComponent() != null) {
						convertedSelection = WorkspaceComponentWrapper.newWrapper(workingCopy.getWorkspaceConnection(), entry.getComponent().getComponent());
					} else if (entry.getSourceBaseline() != null) {
						convertedSelection = entry.getSourceBaseline();
					}
				}
				super.run(convertedSelection, targetShell);
			}
		});

		// Drops of local selections, for example components dragged from other views, add
		// components to this workspace or stream.
		componentsViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DropTargetAdapter() {
			@Override
			public void dragOver(DropTargetEvent event) {
				// The drop is refused first and accepted as a copy only after every dragged
				// element passes the checks below.
				event.detail = DND.DROP_NONE;
				if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
					return;
				}
				final ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				if (!(selection instanceof IStructuredSelection)) {
					return;
				}
				// Only workspaces and streams that already have a workspace connection accept
				// drops; snapshots and items not yet created never do.
				if ((workingCopy.isWorkspace() || workingCopy.isStream()) && (workingCopy.getWorkspaceConnection() != null)) {
					final IStructuredSelection ss = (IStructuredSelection)selection;
					if (ss.size() > 0) {
						final IWorkspace workspace = workingCopy.getWorkspaceConnection().getResolvedWorkspace();
						boolean allValid = true;
						for (Object element : ss.toArray()) {
							if (element instanceof WorkspaceComponentWrapper) {
								final WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)element;
								// A component wrapper from this same workspace is rejected, so a
								// component cannot be dropped back into the place it came from.
								if (workspace.sameItemId(wrapper.getWorkspace())) {
									allValid = false;
									break;
								}
							} else if (element instanceof IComponentSyncContext) {
								final IComponentSyncContext componentSyncContext = (IComponentSyncContext)element;
								final IWorkspaceConnection wc = componentSyncContext.getOutgoingTeamPlace();
								final IComponent component = componentSyncContext.getComponent();
								// A sync context is accepted only if it has an outgoing place
								// other than this workspace and a component; anything else rejects
								// the whole drag.
								if (wc != null && !wc.getResolvedWorkspace().sameItemId(workspace) && component != null) {
									continue;
								}
								allValid = false;
								break;
							} else {
								// Any other element type makes the whole drag invalid; one bad
								// element is enough to refuse it.
								allValid = false;
								break;
							}
						}
						if (allValid) {
							event.detail = DND.DROP_COPY;
						}
					}
				}
			}
			@SuppressWarnings("unchecked")
			@Override
			public void drop(DropTargetEvent event) {
				// The drop re-reads the transfer's selection rather than trusting dragOver's
				// earlier checks, and simply skips elements it cannot use.
				if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
					return;
				}
				final ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				if (!(selection instanceof IStructuredSelection)) {
					return;
				}

				final IStructuredSelection ss = (IStructuredSelection)selection;
				if (ss.size() > 0) {
					// Both maps are keyed by component item id, so the same component dragged
					// twice, or from two sources, is added only once, with the last element seen
					// winning.
					final Map<UUID, WorkspaceComponentWrapper> components = new HashMap<UUID, WorkspaceComponentWrapper>(ss.size());
					final Map<UUID, WorkspaceComponentWrapper> componentsWithSubcomponents = new HashMap<UUID, WorkspaceComponentWrapper>(ss.size());
					for (Object element : ss.toArray()) {
						if (element instanceof WorkspaceComponentWrapper) {
							final WorkspaceComponentWrapper component = (WorkspaceComponentWrapper)element;
							components.put(component.getComponent().getItemId(), component);
							// Only wrappers whose hierarchy node has children go into the second
							// map; sync context elements never count as having subcomponents.
							if (component.getHierarchyData() != null && !component.getHierarchyData().getHierarchyNode().getChildren().isEmpty()) {
								componentsWithSubcomponents.put(component.getComponent().getItemId(), component);
							}
						} else if (element instanceof IComponentSyncContext) {
							final IComponentSyncContext componentSyncContext = (IComponentSyncContext)element;
							final IWorkspaceConnection wc = componentSyncContext.getOutgoingTeamPlace();
							final IComponent component = componentSyncContext.getComponent();
							// Sync contexts without an outgoing place or a component are skipped
							// here.
							if (wc != null && component != null) {
								components.put(component.getItemId(), WorkspaceComponentWrapper.newWrapper(wc, component));
							}
						}
					}
					if (!components.isEmpty()) {
						boolean addHierarchy = false;
						// One prompt covers all dropped components that have subcomponents, and it
						// is skipped entirely when none do.
						if (!componentsWithSubcomponents.isEmpty()) {
							final String dialogTitle = Messages.TeamPlaceOverviewPage_addSubcomponentsDialogTitle;
							final String dialogMessage;
							// With exactly one such component, the message names it; otherwise a
							// generic plural message is used.
							if (componentsWithSubcomponents.size() == 1) {
								final WorkspaceComponentWrapper wrapper = componentsWithSubcomponents.values().iterator().next();
								dialogMessage = NLS.bind(Messages.TeamPlaceOverviewPage_addSubcomponentsDialogMessageSingle, wrapper.getComponent().getName());
							} else {
								dialogMessage = Messages.TeamPlaceOverviewPage_addSubcomponentsDialogMessageMulti;
							}
							int returnCode = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, new String[] {
										Messages.TeamPlaceOverviewPage_YesButtonLabel,
										Messages.TeamPlaceOverviewPage_NoButtonLabel,
										Messages.TeamPlaceOverviewPage_CancelButtonLabel },
									3, 0, null);
							// return code is the index of the pressed button, -1 if the dialog was closed
							switch (returnCode) {
							case -1:
								return;
							case 0:
								addHierarchy = true;
								break;
							case 1:
								addHierarchy = false;
								break;
							case 2:
								return;
							}
						}
						workingCopy.addComponentsFromWorkspace(new ArrayList<WorkspaceComponentWrapper>(components.values()), addHierarchy, true, true);
						// Enablement is re-evaluated because the set of components to add, which
						// drives the Load on Save checkbox, may have changed.
						updateEnablement();
					}
				}
			}
		});

		// -- Buttons
		if (!isSnapshot) {
			newComponentButton = createPushButton(componentsComposite, Messages.TeamPlaceOverviewPage_componentsNew, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doNewComponent();
				}
			});
			addComponentButton = createPushButton(componentsComposite, Messages.TeamPlaceOverviewPage_componentsAdd, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doAddComponent();
				}
			});
			removeComponentsButton = createPushButton(componentsComposite, Messages.TeamPlaceOverviewPage_componentsRemove, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doRemoveComponents();
				}
			});
			// Renames only the first selected entry; the enablement rule requires exactly one
			// editable selection, so in practice that is the only one.
			renameComponentAction = new Action() {
				public void runWithEvent(Event event) {
					List<ComponentEntry> selection = getComponentSelection();
					if (!selection.isEmpty()) {
						doRenameComponent(selection.get(0));
					}
				}
			};
			renameComponentAction.setEnabled(false);
			// Takes over the editor-wide Rename command; dispose releases it only if this action
			// is still the installed handler.
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.RENAME.getId(), renameComponentAction);
			// Focus changes must re-run updateEnablement because rename is enabled only while the
			// table has focus.
			table.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					componentsHasFocus = true;
					updateEnablement();
				}

				public void focusLost(FocusEvent e) {
					componentsHasFocus = false;
					updateEnablement();
				}
			});
			// Replaces only the first selected entry; updateEnablement keeps the button disabled
			// unless exactly one entry with a backing component item is selected.
			replaceComponentButton = createPushButton(componentsComposite, Messages.TeamPlaceOverviewPage_componentsReplaceWith, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					List<ComponentEntry> selection = getComponentSelection();
					if (!selection.isEmpty()) {
						doReplaceComponent(selection.get(0));
					}
				}
			});
		}
		// Available for snapshots too; it opens the repository files view on the namespaces of the
		// selected entries.
		showComponentInRepositoryFilesViewButton = createPushButton(componentsComposite, Messages.TeamPlaceOverviewPage_componentsShowInRFV, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Set<ItemNamespace> namespaces = getSelectedNamespaces();
				if (!namespaces.isEmpty()) {
					// The set's repository is taken from whichever namespace the HashSet iterator
					// yields first, and the set itself is the snapshot of namespaces shown in the
					// view.
					NamespaceSetId snapshotId = NamespaceSetId.create(namespaces.iterator().next().getRepository(), namespaces);
					RepositoryFilesViewInput input = new RepositoryFilesViewInput(snapshotId);
					Parts.openView(getEditorSite().getPage(), input, "com.ibm.team.filesystem.history.FileSystemView"); //$NON-NLS-1$
				}
			}
		});

		// The Load on Save checkbox is offered only for workspaces, not for streams or snapshots.
		if (!isSnapshot && !workingCopy.isStream()) {
			loadOnSaveButton = toolkit.createButton(componentsComposite, Messages.TeamPlaceOverviewPage_componentsLoadOnSave, SWT.CHECK);
			loadOnSaveButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					workingCopy.setLoadOnSave(loadOnSaveButton.getSelection());
				}
			});

			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(loadOnSaveButton);
		}

		return section;
	}

	/**
	 * Collects the distinct namespaces of the selected entries, skipping entries that have none,
	 * so a non-empty selection can still give an empty set.
	 */
	private Set<ItemNamespace> getSelectedNamespaces() {
		final List<ComponentEntry> selection = getComponentSelection();
		if (!selection.isEmpty()) {
			Set<ItemNamespace> namespaces = new HashSet<ItemNamespace>();
			for (ComponentEntry entry : selection) {
				ItemNamespace namespace = entry.getNamespace();
				if (namespace != null) {
					namespaces.add(namespace);
				}
			}
			return namespaces;
		}
		return Collections.emptySet();
	}

	/**
	 * Returns a new list on every call, in selection order, keeping only ComponentEntry elements.
	 */
	public List<ComponentEntry> getComponentSelection() {
		final IStructuredSelection selection = componentsViewer.getSelection();
		final List<ComponentEntry> components = new ArrayList<ComponentEntry>(selection.size());
		for (Iterator elements = selection.iterator(); elements.hasNext();) {
			Object o = elements.next();
			if (o instanceof ComponentEntry) {
				components.add((ComponentEntry) o);
			}

		}
		return components;
	}

	/**
	 * Rather than selecting now, this gives the viewer a criterion that selects the entry whose
	 * component has the same item id as the handle; null clears the criterion. Entries without a
	 * component never match.
	 */
	private void setComponentSelection(final IComponentHandle componentToSelectHandle) {
		if (componentToSelectHandle == null) {
			componentsViewer.setSelectionCriteria(null);
		} else {
			componentsViewer.setSelectionCriteria(new IFilter() {
				public boolean select(Object toTest) {
					if (toTest instanceof ComponentEntry) {
						final ComponentEntry entry = (ComponentEntry)toTest;
						if (entry.getComponent() != null) {
							return entry.getComponent().getComponent().sameItemId(componentToSelectHandle);
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Sections are created in a fixed order on a two-column grid; each one spans both columns,
	 * except that for a snapshot the details and links sections share one row.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		final Composite body = form.getBody();

		GridLayoutFactory.fillDefaults()
			.numColumns(2)
			.extendedMargins(LayoutConstants2.getFormBodyMargins())
			.spacing(LayoutConstants2.getFormBodySpacing())
			.applyTo(body);

		Control infoSection = createInfoSection(body);
		// A snapshot's details section takes one column so the links section can sit beside it;
		// other kinds use the full width.
		int infoSpan = workingCopy.isSnapshot() ? 1 : 2;
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.span(infoSpan, 1)
			.applyTo(infoSection);

		if (workingCopy.isSnapshot()) {
			Control linksSection = createLinksSection(body);
			GridDataFactory.fillDefaults()
				.grab(true, false)
				.applyTo(linksSection);
		}

		Control componentsSection = createComponentsSection(body);
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.span(2,1)
			.applyTo(componentsSection);

		if (!workingCopy.isSnapshot()) {
			Control collabSection = createCollaborationsSection(body);
			GridDataFactory.fillDefaults()
				.grab(true, false)
				.indent(0, 0)
				.span(2,1)
				.applyTo(collabSection);
		}

		if (workingCopy.isStream()) {
			Control autoLockSection = createAutoLockSection(body);
			GridDataFactory.fillDefaults()
				.grab(true, true)
				.span(2,1)
				.minSize(160, MIN_TABLE_HEIGHT)
				.applyTo(autoLockSection);
		}

		if (workingCopy.isStream() || workingCopy.isSnapshot()) {
			final Control customAttributeSection = createCustomAttributeSection(body);
			GridDataFactory.fillDefaults()
				.grab(true, true)
				.span(2,1)
				.applyTo(customAttributeSection);
		}


		// The input is the working copy's component set, not a copy, so the viewer follows later
		// additions and removals through the set's listeners.
		componentsViewer.setInput(workingCopy.getComponents());
		Object [] components = workingCopy.getComponents().toArray();
		if (components.length > 0) {
			// The first element of the set's toArray is selected; this need not be the first row
			// shown after sorting.
			componentsViewer.getSelectionProvider().setSelection(new StructuredSelection(components[0]));
		}
		// The flow target viewer exists only for workspaces and streams, which is why this call is
		// guarded.
		if (collaborationsViewer != null) {
			collaborationsViewer.setInput(workingCopy);
		}
		new TooltipSupport(componentsViewer.getTable(), true, true);

		// Registered only after every section exists, so events from the working copy find the
		// widgets they update.
		workingCopy.addListener(changeListener);

		updateEnablement();
	}

	/**
	 * Called only for streams and snapshots; the snapshot variant is later cast back in
	 * updateSnapshotDetails, so the two must stay matched to the kind.
	 */
	private Control createCustomAttributeSection(Composite parent) {
		FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit) getManagedForm().getToolkit();
		if (workingCopy.isSnapshot()) {
			customAttributeSection = new CustomAttributeSectionForSnapshotEditor(getOperationRunner(), parent, toolkit, workingCopy);
		} else {
			customAttributeSection = new CustomAttributeSectionForStreamEditor(getOperationRunner(), parent, toolkit, workingCopy);
		}
		return customAttributeSection.getControl();
	}

	/**
	 * The details grid has three columns: a label, a value control, and an optional button;
	 * controls without a button span two columns to keep the rows aligned.
	 */
	private Section createInfoSection(Composite parent) {

		FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit) getManagedForm().getToolkit();
		Section infoSection = createSection(toolkit, parent, Section.TITLE_BAR, Messages.TeamPlaceOverviewPage_detailsTitle);
		Composite infoComposite = toolkit.createComposite(infoSection);
		infoSection.setClient(infoComposite);
		// -- Info
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(LayoutConstants.getSpacing()).applyTo(infoComposite);
		// -- Labels
		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_repositoryLabel);
		} else if (workingCopy.isSnapshot()) {
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_creatorLabel);
		}

		// -- Drop down box
		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			// The combo lists the known repositories sorted by label, and the working copy's
			// repository is selected after the listener is attached.
			repositoryViewer = new SimpleComboViewer(infoComposite);
			repositoryViewer.sortByLabel();
			repositoryViewer.setInput(new KnownTeamRepositoryQuery());
			selectionChangedListener = new ISelectionChangedListener() {
				@SuppressWarnings("unchecked")
				public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection sel = (IStructuredSelection) event.getSelection();
					if (!sel.isEmpty()) {
						updateSelectedRepository((ITeamRepository) sel.getFirstElement());
					}
				}
			};
			repositoryViewer.getSelectionProvider().addSelectionChangedListener(selectionChangedListener);
			repositoryViewer.setSelectedElement(workingCopy.getRepository());
			// The 350 pixel width hint keeps the combo from stretching to fit its longest
			// repository name.
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(350, -1).applyTo(repositoryViewer.getControl());
		} else if (workingCopy.isSnapshot()) {
			snapshotCreatorControl = new OwnerOrCreatorControl(getSite(), toolkit, infoComposite, "snapshotCreator");//$NON-NLS-1$
			GridDataFactory.defaultsFor(snapshotCreatorControl).grab(true, false).span(2, 1).applyTo(snapshotCreatorControl);
		}

		// -- Owner/Creator

		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_ownerLabel);
			workspaceOwnerControl = new OwnerOrCreatorControl(getSite(), toolkit, infoComposite, "owner");//$NON-NLS-1$
			GridDataFactory.fillDefaults().grab(true, false).applyTo(workspaceOwnerControl);

			// The owner of a workspace is a contributor chosen through the contributor picker; the
			// owner of a stream is a process area chosen through the team area picker.
			browseOwnerButton = createPushButton(infoComposite, Messages.TeamPlaceOverviewPage_ownerBrowse, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (workingCopy.isWorkspace()) {
						doBrowseContributor();
					} 
					else {// workingCopy.isStream()
						doBrowseProcessArea();
					} 
				}
			});
			// Gives the icon-less browse button an accessible name that differs by kind of item.
			browseOwnerButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if (workingCopy.isStream()) {
						e.result = Messages.TeamPlaceOverviewPage_BrowseOwnerAccessibilityNameForStream;
					} else {
						e.result = Messages.TeamPlaceOverviewPage_BrowseOwnerAccessibilityNameForWorkspace;
					} 
				}
			});
		} else if (workingCopy.isSnapshot()) {
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_ownerLabel);
			snapshotOwnerControl = new OwnerOrCreatorControl(getSite(), toolkit, infoComposite, "snapshotOwner");//$NON-NLS-1$
			GridDataFactory.defaultsFor(snapshotOwnerControl).grab(true, false).span(1, 1).applyTo(snapshotOwnerControl);
			// A snapshot's owner is a workspace or stream; the browse button opens the workspace
			// and stream picker through doBrowseSnapshotOwner.
			browseOwnerButton = createPushButton(infoComposite, Messages.TeamPlaceOverviewPage_ownerBrowse, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (workingCopy.isSnapshot()) {
						doBrowseSnapshotOwner();
					}
				}
			});
			browseOwnerButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.TeamPlaceOverviewPage_BrowseSnapshotOwnerButtonDescription;
				}
			});

			// -- Creation and modification dates
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_createdLabel);
			creationDateLabel = new Text(infoComposite, SWT.READ_ONLY);
			GridDataFactory.defaultsFor(creationDateLabel).grab(true, false).span(2, 1).applyTo(creationDateLabel);
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_ModifiedOn);
			modificationDateLabel = new Text(infoComposite, SWT.READ_ONLY);
			GridDataFactory.defaultsFor(modificationDateLabel).grab(true, false).span(2, 1).applyTo(modificationDateLabel);
		}

		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_VISIBILITY_LABEL);

			visibilityControl = toolkit.createLabel(infoComposite, "", SWT.WRAP); //$NON-NLS-1$
			GridDataFactory.defaultsFor(visibilityControl).align(SWT.BEGINNING, SWT.CENTER).hint(SWT.DEFAULT, -1).applyTo(visibilityControl);

			// Visibility applies only to workspaces and streams; the button opens the visibility
			// picker, and the label beside it shows the current read scope.
			browseVisibilityButton = createPushButton(infoComposite, Messages.TeamPlaceOverviewPage_VISIBILITY_CHANGE_BUTTON, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (workingCopy.isWorkspace() || workingCopy.isStream()) {
						doBrowseVisibility();
					}
				}
			});
			GridDataFactory.defaultsFor(browseVisibilityButton).align(SWT.BEGINNING, SWT.CENTER).applyTo(browseVisibilityButton);
		}

		// Fills the controls just created from the working copy, before any change listener is
		// registered.
		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			updateOwner();
			updateVisibility();
		}
		if (workingCopy.isSnapshot()) {
			updateSnapshotDetails();
		}

		// -- Description
		final Label textLabel = toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_descriptionLabel);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(textLabel);
		descriptionText = toolkit.createText(infoComposite, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
		// The 32768 character cap is applied only for workspaces and streams; snapshot
		// descriptions are left without a limit.
		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			descriptionText.setTextLimit(32768);
		}
		// Height for three lines of text in the field's font, including borders and scroll bar
		// trim.
		int h = calcTextHeight(descriptionText, 3);
		GridDataFactory.fillDefaults().grab(true, true).hint(1, h).span(2, 1).applyTo(descriptionText);
		updateDescription();
		
		// Same detach, store and reattach pattern as the auto-lock text, so the model's change
		// event does not write the text back into the field being typed in.
		descriptionText.addModifyListener(new ModifyListener () {
			public void modifyText (ModifyEvent e) {
				workingCopy.removeListener(changeListener); // ignore change from listener
				workingCopy.setDescription(descriptionText.getText());
				workingCopy.addListener(changeListener);
			}
		});

		return infoSection;
	}

	/**
	 * Measures the font height with a short-lived GC, multiplies it by the row count, and lets
	 * computeTrim add border and scroll bar space; the width of 250 only feeds the trim
	 * calculation, since only the height is returned. For example, a 15 pixel font and 3 rows give
	 * a client height of 45, and the result is 45 plus the vertical trim.
	 */
	private int calcTextHeight(Text text, int numRows) {
		final GC gc = new GC(text);
		final FontMetrics fm = gc.getFontMetrics();
		// The GC holds a native resource and is disposed at once; the FontMetrics value stays
		// usable after that.
		gc.dispose();
		final int h = fm.getHeight() * numRows;
		final Rectangle r = text.computeTrim(0, 0, 250, h);
		return r.height;
	}

	/**
	 * Snapshot-only section of four hyperlinks: new workspace, new stream, compare with a
	 * snapshot, and compare with a workspace; the href strings written here are matched in
	 * linkActivated.
	 */
	private Section createLinksSection(Composite parent) {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		final Section section = createSection(toolkit, parent, Section.TITLE_BAR, Messages.TeamPlaceOverviewPage_linksTitle);
		Composite composite = toolkit.createComposite(section);
		section.setClient(composite);
		GridLayoutFactory.fillDefaults().spacing(LayoutConstants.getSpacing()).applyTo(composite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(composite);

		// The resource manager is tied to the composite, so the three images it creates are
		// released when the composite is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), composite);
		final FormText formText = toolkit.createFormText(composite, true);
		formText.setImage("workspace", resourceManager.createImage(ImagePool.CREATE_WORKSPACE)); //$NON-NLS-1$
		formText.setImage("stream", 	resourceManager.createImage(ImagePool.CREATE_STREAM)); //$NON-NLS-1$
		formText.setImage("compare",resourceManager.createImage(ImagePool.CHANGES_VIEW_ICON)); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(formText);
		String content = "<form>" + //$NON-NLS-1$ 
				"<li style=\"image\" value=\"workspace\"><a href=\"newWorkspace\">" //$NON-NLS-1$
				+ Messages.TeamPlaceOverviewPage_createNewRepositoryWorkspace
				+ "</a></li>" + //$NON-NLS-1$ 
				"<li style=\"image\" value=\"stream\"><a href=\"newStream\">" //$NON-NLS-1$
				+ Messages.TeamPlaceOverviewPage_createNewStream 
				+ "</a></li>" + //$NON-NLS-1$
				"<li style=\"image\" value=\"compare\"><a href=\"compareWithSnapshot\">" //$NON-NLS-1$
				+ Messages.TeamPlaceOverviewPage_compareWithSnapshot 
				+ "</a></li>" + //$NON-NLS-1$ 
				"<li style=\"image\" value=\"compare\"><a href=\"compareWithWorkspace\">" //$NON-NLS-1$
				+ Messages.TeamPlaceOverviewPage_compareWithOr
				+ "</a></li>" + //$NON-NLS-1$ 
				"</form>"; //$NON-NLS-1$
		// Tags are parsed so the list items and links render, while plain URLs in the text are not
		// turned into links.
		formText.setText(content, true, false);


		// Screen readers are given one name for the whole FormText control, the first link's
		// label, when asking about the control itself rather than one of its children.
		formText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.TeamPlaceOverviewPage_createNewRepositoryWorkspace;
				}
			}
		});

		// Hovering a link shows its label in the editor's status line; leaving the link clears the
		// message.
		formText.addHyperlinkListener(new IHyperlinkListener() {
			public void linkExited(HyperlinkEvent e) {
				IStatusLineManager mgr = getEditor().getEditorSite().getActionBars().getStatusLineManager();
				mgr.setMessage(null);
			}
			public void linkEntered(HyperlinkEvent e) {
				IStatusLineManager mgr = getEditor().getEditorSite().getActionBars().getStatusLineManager();
				mgr.setMessage(e.getLabel());
			}
			public void linkActivated(HyperlinkEvent e) {
				final Object href = e.getHref();
				if ("newWorkspace".equals(href)) { //$NON-NLS-1$
					doNewWorkspace();
				} else if ("newStream".equals(href)) { //$NON-NLS-1$
					doNewStream();
				} else if ("compareWithSnapshot".equals(href)) { //$NON-NLS-1$
					doCompareSnapshotWithSnapshot();
				} else if ("compareWithWorkspace".equals(href)) { //$NON-NLS-1$
					doCompareSnapshotWithWorkspaceOrStream();
				} 
			}
		});
		return section;
	}

	private void doCompareSnapshotWithSnapshot() {
		// Opens the compare wizard against the snapshot the editor was opened on.
		CompareWithSnapshotWizard.open(getSite().getShell(), getSite().getPage(), workingCopy.getOriginalSnapshot());
	}

	/**
	 * Lets the user pick one workspace in the snapshot's repository and opens the changes view
	 * comparing the snapshot with it; cancelling the dialog returns null and nothing happens.
	 */
	private void doCompareSnapshotWithWorkspaceOrStream() {
		final IBaselineSet snapshot = workingCopy.getOriginalSnapshot();
		final ITeamRepository repo = ClientRepositoryUtil.getRepository(snapshot);
		final AbstractPlaceWrapper workspace = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(
				getSite().getShell(), repo, 
				null /*headerTitle*/, 
				null /*defaultName*/, 
				WORKSPACES_OR_STREAMS.WORKSPACES, 
				true /*forceRepo*/, 
				null /*target*/, 
				null /*toIgnore*/, 
				false /*allowMultiSelect*/);
		if (workspace != null) {
			ChangesViewConverter.compare(getSite().getPage(), 
					BaselineSetId.create(workingCopy.getRepository(), snapshot), 
					WorkspaceId.create(workspace.getRepository(), workspace.getWorkspace()));
		}
	}

	/**
	 * Creates a push button whose width hint is the larger of its natural width and the platform
	 * minimum button width; for example, a natural width of 60 and a minimum of 75 give a hint of
	 * 75.
	 */
	private Button createPushButton(Composite parent, String text, SelectionListener listener) {
		final FormToolkit toolkit = getManagedForm().getToolkit();
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		button.addSelectionListener(listener);
		int minX = Math.max(button.computeSize(-1, -1, true).x, LayoutConstants.getMinButtonSize().x);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, -1).applyTo(button);
		return button;
	}

	/**
	 * Every section gets LEFT_TEXT_CLIENT_ALIGNMENT added to the requested style.
	 */
	private Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
		final Section section = toolkit.createSection(parent, style | ExpandableComposite.LEFT_TEXT_CLIENT_ALIGNMENT);
		section.setText(title);
		return section;
	}

	
	/**
	 * The working copy listener is removed first so no event reaches widgets that are being torn
	 * down; the rest unhooks listeners and providers and nulls fields so the page holds no
	 * references after disposal.
	 */
	public void dispose() {
		workingCopy.removeListener(changeListener);
		workingCopy = null;
		changeListener = null; 
		
		// The flow target viewer exists only for workspaces and streams, so its cleanup is
		// guarded.
		if (collaborationsViewer != null) {
			ISelectionProvider selectionProvider = collaborationsViewer;
			if (selectionProvider != null) {
				selectionProvider.removeSelectionChangedListener(updateEnablementListener);
				collaborationsViewer.setComparator(null);
				collaborationsViewer.setLabelProvider(null);
				collaborationsViewer.setContentProvider(null);
				collaborationsViewer.removeDoubleClickListener(doubleClickListener);
			}
		}
		collaborationsComparator = null;
		if (collaborationsLabelProvider != null) {
			collaborationsLabelProvider.dispose();
		}
		collaborationsLabelProvider = null;
		if (collaborationsContentProvider != null) {
			collaborationsContentProvider.dispose();
		}
		collaborationsContentProvider = null;
		doubleClickListener = null;
		
		ISelectionProvider selectionProvider = componentsViewer.getSelectionProvider();
		if (selectionProvider != null) {
			selectionProvider.removeSelectionChangedListener(updateEnablementListener);
		}
		updateEnablementListener = null; 
		// The comparator is unset before the column is disposed.
		componentsLabelColumn.setComparator(null);
		componentsComparator = null;
		componentsLabelColumn.dispose();
		componentsLabelColumn = null; 
		componentsLabelProvider = null; 

		if (repositoryViewer != null) {
			selectionProvider = repositoryViewer.getSelectionProvider();
			if (selectionProvider != null) {
				selectionProvider.removeSelectionChangedListener(selectionChangedListener);
			}
		}
		selectionChangedListener = null; 
		// textActionHandler is the one saved by addTextControls; dispose expects that method to
		// have been called first.
		textActionHandler.setDeleteAction(null);
		// The global Rename handler is cleared only if this page's action still owns it.
		if (getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.RENAME.getId()) == renameComponentAction) {
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.RENAME.getId(), null);
		}
		renameComponentAction = null;
		if (openCollaborationAction != null) {
			openCollaborationAction.dispose();
		}
		openCollaborationAction = null;

		workspaceOwnerControl = null; 
		snapshotCreatorControl = null; 
		snapshotOwnerControl = null; 
		runner = null;
		if (customAttributeSection != null) {
			customAttributeSection.dispose();
			customAttributeSection = null;
		}
		
		
		// The page's initial state is reset before the superclass disposes the page.
		initialize(null);
		super.dispose();
	}

	/**
	 * Offers only streams from the working copy's repository, hiding those already added as flow
	 * targets, then adds the chosen one and selects its new row.
	 */
	private void doAddCollaboration() {
		final List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
		for (CollaborationEntry entry : workingCopy.getCollaborations().toCollection()) {
			toIgnore.add(entry.getHandle());
		}

		final ITeamRepository repo = workingCopy.getRepository();
		final AbstractPlaceWrapper pw = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(
				getSite().getShell(), repo, 
				null, 
				null, 
				WORKSPACES_OR_STREAMS.STREAMS, 
				true, 
				null, 
				toIgnore, 
				false);
		if (pw == null) {
			return;
		}

		final CollaborationEntry entry = workingCopy.addCollaboration(pw);

		// The refresh is needed before setSelection, otherwise the viewer has no row for the new
		// entry to select.
		collaborationsViewer.refresh();
		collaborationsViewer.setSelection(new StructuredSelection(entry));
	}

	private void doAddComponent() {
		// The wizard reports each choice through these callbacks; each one adds through the
		// working copy and then re-evaluates enablement, since the components to add have changed.
		final AddComponentWizard.ICallback callback = new AddComponentWizard.ICallback() {
			public void addComponentFromBaseline(BaselineWrapper toAdd, boolean addWithHierarchy) {
				workingCopy.addComponentsFromBaselines(Collections.singletonList(toAdd), addWithHierarchy, true, true);
				updateEnablement();
			}

			public void addComponentsFromSnapshot(SnapshotWrapper toAdd) {
				workingCopy.addComponentsFromSnapshot(toAdd.getSnapshot(), true, true);
				updateEnablement();
			}

			public void addComponentsFromWorkspace(List<WorkspaceComponentWrapper> toAdd, boolean addWithHierarchy) {
				workingCopy.addComponentsFromWorkspace(toAdd, addWithHierarchy, true, true);
				updateEnablement();
			}
		};
		// The workspace being edited, if any, is passed to the wizard as the one to leave out as a
		// source.
		final IWorkspaceHandle toIgnore = workingCopy.getWorkspaceWrapper() == null?null:workingCopy.getWorkspaceWrapper().getWorkspace();
		AddComponentWizard wizard = new AddComponentWizard(workingCopy.getRepository(), toIgnore, callback);
		WizardDialogWithCustomButtons dialog = new WizardDialogWithCustomButtons(getSite().getShell(), wizard, wizard.needsProgressMonitor(), true);
		dialog.open();
	}

	/**
	 * Lets the user pick a workspace or stream in the same repository, excluding the snapshot's
	 * current owner, and stores it as the new snapshot owner; cancelling leaves the owner
	 * unchanged.
	 */
	private void doBrowseSnapshotOwner() {
		final ITeamRepository repo = workingCopy.getRepository();
		final IBaselineSet snapshot = workingCopy.getOriginalSnapshot();
		AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getSite().getShell(), repo,
				new WorkspaceAndStreamSelectionDialogOptions()
					.setShowWorkspaces(WORKSPACES_OR_STREAMS.BOTH)
					.setShowWorkspacesRadio(true)
					.setToIgnore(Collections.singletonList(snapshot.getOwner()))
					.setForceRepo(true)
					.setAllowMultiSelect(false)
					.setTarget(null)
					.setComponents(null)
					.setExactOwnerName(null)
					.setFilter(null));
		if (wrapper != null) {
			final IWorkspace snapshotOwner = wrapper.getWorkspace();
			workingCopy.setSnapshotOwner(snapshotOwner );
		}
	}

	private void doBrowseProcessArea() {
		final ITeamRepository repo = workingCopy.getRepository();
		// Only a non-null pick changes the stream's owner, and doSetOwner also resets the read
		// scope to that process area.
		final IProcessArea result = TeamAreaPicker.selectProcessArea(getSite().getShell(), repo, false, true);
		if (result != null) {
			doSetOwner(result);
		}
	}

	/**
	 * Bring up a dialog allowing the user to choose someone to be the owner
	 */
	private void doBrowseContributor() {
		// The picker runs modally on the UI thread and yields only an id; the full contributor is
		// then fetched by the runner and applied on the display thread through doSetOwner.
		final ITeamRepository repo = workingCopy.getRepository();
		try {
			final UIContext uiContext = UIContext.createShellContext(getSite().getShell());
			final String shellTitle = Messages.OwnerSelectionField_4;
			final String dialogTitle = Messages.OwnerSelectionField_9;
			final String dialogMessage = Messages.OwnerSelectionField_5;
			final ItemId<IContributor> contributor = ContributorPicker.pickContributor(uiContext, shellTitle, dialogTitle, dialogMessage, repo, Collections.<IContributor> emptyList());

			// The display is captured now because repositoryRun executes away from the UI thread,
			// where Display.getCurrent would not return it.
			final Display display = Display.getCurrent();
			final Control c = browseOwnerButton;
			getOperationRunner().enqueue(Messages.TeamPlaceOverviewPage_fetchingContributor, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
					// The fetch uses half of the 100 work units; the rest of the monitor is never
					// consumed.
					final SubMonitor progress = SubMonitor.convert(monitor, 100);
					final IContributor theContributor = RepoFetcher.fetchCurrent(repo, contributor, progress.newChild(50));

					SWTUtil.greedyExec(display, c, new Runnable() { public void run() {
						doSetOwner(theContributor);
					}});
				}
			});
		} catch (OperationCanceledException e) {
			// user cancelled
		}
	}

	/**
	 * The table is refreshed only when the dialog closes with OK; a cancelled dialog leaves it
	 * untouched.
	 */
	private void doEditCollaboration(CollaborationEntry entry) {
		EditCollaborationDialog dialog = new EditCollaborationDialog(getSite().getShell(), workingCopy, entry, getOperationRunner());
		if (dialog.open() == Window.OK) {
			collaborationsViewer.refresh();
		}
	}
	
	/**
	 * For a stream the picker is given the owning process areas: a project area owner is used as
	 * is, while a team area owner also supplies its parent as the project area. Workspaces pass
	 * null for both.
	 */
	private void doBrowseVisibility() {
		IProjectArea projectArea = null;
		ITeamArea teamArea = null;
		if (workingCopy.isStream()) {
			IAuditable owner = workingCopy.getOwner();
			if (owner instanceof IProjectArea) {
				projectArea = (IProjectArea) owner;
			} else if (owner instanceof ITeamArea) {
				teamArea = (ITeamArea) owner;
				projectArea = (IProjectArea) workingCopy.getParentOwner();
			}
		}

		VisibilityPicker picker = new VisibilityPicker(getSite(), workingCopy.getRepository(), workingCopy.getReadScope(),
				workingCopy.isStream() ? VisibilityPicker.PickerMode.STREAM : VisibilityPicker.PickerMode.WORKSPACE, 
				workingCopy.isStream()
					? Messages.TeamPlaceOverviewPage_streamVisibilityPickerDialogDescription
					: Messages.TeamPlaceOverviewPage_VisibilityPickerDialogDescription);
		picker.setProcessAreas(projectArea, teamArea);
		picker.setOwner(workingCopy.getOwner());
		if (picker.open() == Window.OK) {
			// The read scope is written only on OK, and the resulting change event refreshes the
			// visibility label.
			workingCopy.setReadScope(picker.getReadScope());
		}
	}

	/**
	 * Asks for a name checked by the component name validator, adds a new component with that
	 * name, and selects its row.
	 */
	private void doNewComponent() {
		final InputDialog dialog = new InputDialog(getSite().getShell(), 
				Messages.TeamPlaceOverviewPage_componentsNewTitle, 
				Messages.TeamPlaceOverviewPage_componentsNewMsg, 
				"", //$NON-NLS-1$
				WorkspaceUtil.getComponentNameValidator());
		if (dialog.open() != Window.OK) {
			return;
		}

		final String name = dialog.getValue();
		final ComponentEntry component = workingCopy.addComponent(name);

		componentsViewer.getSelectionProvider().setSelection(new StructuredSelection(component));
	}

	/**
	 * Opens a new workspace editor seeded from this snapshot, owned by the logged-in contributor
	 * and with a private read scope.
	 */
	private void doNewWorkspace() {
		final IBaselineSet snapshot = workingCopy.getOriginalSnapshot();
		final ITeamRepository repo = workingCopy.getRepository();
		final ContributorWrapper contributor = new ContributorWrapper(repo.loggedInContributor());

		TeamPlacePart2.open(getSite().getPage(), TeamPlaceEditorInput.newWorkspace()
				.setOwner(contributor)
				.setRepository(repo)
				.setOriginalSnapshot(snapshot)
				.setReadScope(IReadScope.FACTORY.createPrivateScope()));
	}

	/**
	 * Opens a new stream editor seeded from this snapshot; no owner or read scope is preset here.
	 */
	private void doNewStream() {
		final IBaselineSet snapshot = workingCopy.getOriginalSnapshot();
		final ITeamRepository repo = workingCopy.getRepository();

		TeamPlacePart2.open(getSite().getPage(), TeamPlaceEditorInput.newStream()
				.setRepository(repo)
				.setOriginalSnapshot(snapshot));
	}

	/**
	 * Removes the selected flow targets and then selects the row that now sits where the removed
	 * block began, or the last row if the block was at the end.
	 */
	private void doRemoveCollaborations() {
		List<CollaborationEntry> collaborations = getCollaborationSelection();
		if (collaborations.size() > 0) {
			final Table table = collaborationsViewer.getTable();

			int [] selectionIndices = table.getSelectionIndices();
			if (selectionIndices.length > 0) {
				// The start value is the index of the last row left after removal, lowered to the
				// smallest selected index. For 5 rows with rows 1 and 2 selected: 5-2-1=2, lowered
				// to 1, so row 1 is selected afterwards. Selecting all rows gives -1 and nothing
				// is selected.
				int newIndex = table.getItemCount() - selectionIndices.length - 1;
				for (int i = 0; i < selectionIndices.length; i++) {
					if (selectionIndices[i] < newIndex) {
						newIndex = selectionIndices[i];
					}
				}

				workingCopy.removeCollaborations(collaborations);
				// Refresh before reading the table so the row at newIndex is one that still
				// exists.
				collaborationsViewer.refresh();

				if (newIndex > -1  && newIndex <= table.getItemCount()) {
					Object data = table.getItem(newIndex).getData();
					StructuredSelection selection = new StructuredSelection(data);
					collaborationsViewer.setSelection(selection);
				}
			}
		}
	}

	/**
	 * Returns the first CollaborationEntry in the selection, or null when there is none.
	 */
	private CollaborationEntry getFirstCollaborationSelection() {
		ISelection selection = collaborationsViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (element instanceof CollaborationEntry) {
					return (CollaborationEntry) element;
				}

			}
		}
		return null;
	}

	/**
	 * Returns the selected CollaborationEntry objects in selection order, or an empty list.
	 */
	private List<CollaborationEntry> getCollaborationSelection() {
		List<CollaborationEntry> selectedItems = new ArrayList<CollaborationEntry>();
		ISelection selection = collaborationsViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
				final Object element = iter.next();
				if (element instanceof CollaborationEntry) {
					selectedItems.add((CollaborationEntry) element);
				}

			}
			return selectedItems;
		}
		return selectedItems;
	}

	/**
	 * Removes the selected components and reselects by the same index rule as
	 * doRemoveCollaborations: the smallest removed index, or the last remaining row.
	 */
	private void doRemoveComponents() {
		final List<ComponentEntry> components = getComponentSelection();
		if (components.isEmpty()) {
			return;
		}

		final Table table = componentsViewer.getTable();
		final int [] selectionIndices = table.getSelectionIndices();
		if (selectionIndices.length > 0) {
			int newIndex = table.getItemCount() - selectionIndices.length - 1;
			for (int i = 0; i < selectionIndices.length; i++) {
				if (selectionIndices[i] < newIndex) {
					newIndex = selectionIndices[i];
				}
			}

			workingCopy.removeComponents(components);

			if (newIndex > -1  && newIndex <= table.getItemCount()) {
				Object data = table.getItem(newIndex).getData();
				StructuredSelection selection = new StructuredSelection(data);
				componentsViewer.getSelectionProvider().setSelection(selection);
			}
		}
	}

	/**
	 * The dialog is pre-filled with the current name and checked by the component name validator;
	 * labels are refreshed so the row shows the new name.
	 */
	private void doRenameComponent(ComponentEntry entry) {
		final InputDialog dialog = new InputDialog(getSite().getShell(), 
				Messages.TeamPlaceOverviewPage_componentsRenameTitle, 
				Messages.TeamPlaceOverviewPage_componentsRenameMsg, 
				entry.getName(), WorkspaceUtil.getComponentNameValidator());
		if (dialog.open() != Window.OK) {
			return;
		}

		final String name = dialog.getValue();
		workingCopy.setComponentName(entry, name);
		updateComponentLabels();
	}

	/**
	 * Replaces the component behind an entry with a configuration chosen in a wizard; entries
	 * without a backing component do nothing.
	 */
	private void doReplaceComponent(final ComponentEntry toReplace) {
		final ComponentWrapper backingComponent = toReplace.getBackingComponent();
		if (backingComponent != null) {
			final IPartResult<ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult> callback = new IPartResult<ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult>() {
				// A null result means the wizard was cancelled.
				public void setResult(final ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult result) {
					if (result == null) {
						return;
					}

					final Display d = Display.getCurrent();
					getOperationRunner().enqueue(Messages.TeamPlaceOverviewPage_replacingComponent, new RepositoryOperation() {
						// Turning the chosen namespace into a wrapper needs the repository, so it
						// runs on the runner; the replacement is then applied on the display
						// thread.
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
							final SubMonitor progress = SubMonitor.convert(monitor, 100);
							try {
								final Object wrapper = WrapperUtil.createWrapperFromNamespace(result.getItemNamespace(), progress.newChild(20));

								SWTUtil.greedyExec(d, new Runnable() { public void run() {
									if (workingCopy != null) { // page may have been disposed meanwhile
										// Baselines and workspace components take different
										// replace calls; any other wrapper type is ignored.
										if (wrapper instanceof BaselineWrapper) {
											final BaselineWrapper replacement = (BaselineWrapper)wrapper;
											workingCopy.replaceComponentFromBaseline(toReplace, result.isReplaceWithHierarchy(), replacement);
										} else if (wrapper instanceof WorkspaceComponentWrapper) {
											final WorkspaceComponentWrapper replacement = (WorkspaceComponentWrapper)wrapper;
											workingCopy.replaceComponentFromWorkspace(toReplace, result.isReplaceWithHierarchy(), replacement);
										}
									}
								}});
							} finally {
								// The monitor is finished even if creating the wrapper throws.
								progress.done();
							}
						}
					});
				}
			};
			// The wizard is told whether the repository has hierarchical components enabled, and
			// its search is scoped to the edited workspace plus the current incoming flow target
			// when that one is not deleted.
			final boolean hierarchyAware = FileSystemCore.getComponentHierarchyManager().isHierarchicalComponentsEnabled(workingCopy.getRepository());
			final IWorkspaceHandle sourceWorkspace = workingCopy.getWorkspaceWrapper() == null?null:workingCopy.getWorkspaceWrapper().getWorkspace();
			final CollaborationEntry collab = workingCopy.getCurrentIncomingCollaboration();
			final IWorkspaceHandle additionalScope = collab != null && !collab.isDeleted() ? collab.getHandle() : null;
			final ComponentConfigurationPickerWizard wizard = new ComponentConfigurationPickerWizard(
					new ComponentConfigurationPickerWizard.ConfigurationPickerInput(ComponentConfigurationPickerWizard.ConfigurationPickerInput.ConfigurationPickerMode.REPLACE_COMPONENT, hierarchyAware),
					backingComponent, sourceWorkspace, additionalScope, true, false, callback);
			wizard.setDescription(Messages.TeamPlaceOverviewPage_ReplaceComponentDescription);
			wizard.setWindowTitle(Messages.TeamPlaceOverviewPage_ReplaceComponentTitle);
			WizardDialogWithCustomButtons dialog = new WizardDialogWithCustomButtons(getSite().getShell(), wizard, wizard.needsProgressMonitor(), true);
			dialog.open();
		}
	}

	// flow direction bits: 1 is incoming, 2 is outgoing
	private void doSetDefaultCollaboration(CollaborationEntry entry) {
		// With one direction, that direction's default is set to the entry at once. With both bits
		// set, a dialog starts from the directions for which the entry is already default, or from
		// both if none, and only directions whose bit changed are applied: set when turned on,
		// cleared to null when turned off. For example, if the entry is default incoming only (old
		// 1) and the user picks 3, only the outgoing default is set.
		int flowDirection = entry.getFlowDirection();
		boolean setDefaultIncoming = (flowDirection & 1) != 0;
		boolean setDefaultOutgoing = (flowDirection & 2) != 0;
		
		if ((flowDirection & 1) != 0 &&
				(flowDirection & 2) != 0) {
			CollaborationEntry defaultIncoming = workingCopy.getDefaultIncomingCollaboration();
			CollaborationEntry defaultOutgoing = workingCopy.getDefaultOutgoingCollaboration();
			int showFlowDirection = 0;
			if (defaultIncoming != null && defaultIncoming == entry) {
				showFlowDirection = 1;
			} 
			if (defaultOutgoing != null && defaultOutgoing == entry) {
				showFlowDirection |= 2;
			}
			int oldFlowDirection = showFlowDirection;
			// If the entry is not yet default for either direction, the dialog starts with both
			// directions ticked, while oldFlowDirection stays 0, so both count as changed when
			// confirmed.
			if (showFlowDirection == 0) {
				showFlowDirection = flowDirection;
			}
			
			SetFlowTargetDirectionDialog dialog = new SetFlowTargetDirectionDialog(getSite().getShell(), 
					Messages.TeamPlaceOverviewPage_SetDefaultFlowTitle, 
					Messages.TeamPlaceOverviewPage_SetDefaultFlowMessage,
					showFlowDirection);
			if (dialog.open() != Window.OK) {
				return;
			}
	
			flowDirection = dialog.getFlowDirection();
			setDefaultIncoming = ((oldFlowDirection & 1) != (flowDirection & 1));
			setDefaultOutgoing = ((oldFlowDirection & 2) != (flowDirection & 2));
		}

		if (setDefaultIncoming) {
			// Turning a direction off clears that default altogether rather than moving it to
			// another flow target.
			workingCopy.setDefaultIncomingCollaboration((flowDirection & 1) != 0 ? entry : null);
		}
		if (setDefaultOutgoing) {
			workingCopy.setDefaultOutgoingCollaboration((flowDirection & 2) != 0 ? entry : null);
		}
		collaborationsViewer.refresh();
	}

	private void doSetCurrentCollaboration(CollaborationEntry entry) {
		// Same rules as doSetDefaultCollaboration, applied to the current incoming and outgoing
		// flow targets; the setDefault variables here drive the current settings.
		int flowDirection = entry.getFlowDirection();
		boolean setDefaultIncoming = (flowDirection & 1) != 0;
		boolean setDefaultOutgoing = (flowDirection & 2) != 0;
		
		if ((flowDirection & 1) != 0 &&
				(flowDirection & 2) != 0) {
			CollaborationEntry currentIncoming = workingCopy.getCurrentIncomingCollaboration();
			CollaborationEntry currentOutgoing = workingCopy.getCurrentOutgoingCollaboration();
			int showFlowDirection = 0;
			if (currentIncoming != null && currentIncoming == entry) {
				showFlowDirection = 1;
			} 
			if (currentOutgoing != null && currentOutgoing == entry) {
				showFlowDirection |= 2;
			}
			int oldFlowDirection = showFlowDirection;
			if (showFlowDirection == 0) {
				showFlowDirection = flowDirection;
			}
			
			SetFlowTargetDirectionDialog dialog = new SetFlowTargetDirectionDialog(getSite().getShell(), 
					Messages.TeamPlaceOverviewPage_SetCurrentFlowTitle, 
					Messages.TeamPlaceOverviewPage_SetCurrentFlowMessage,
					showFlowDirection);
			if (dialog.open() != Window.OK) {
				return;
			}
	
			flowDirection = dialog.getFlowDirection();
			setDefaultIncoming = ((oldFlowDirection & 1) != (flowDirection & 1));
			setDefaultOutgoing = ((oldFlowDirection & 2) != (flowDirection & 2));
		}

		if (setDefaultIncoming) {
			workingCopy.setCurrentIncomingCollaboration((flowDirection & 1) != 0 ? entry : null);
		}
		if (setDefaultOutgoing) {
			workingCopy.setCurrentOutgoingCollaboration((flowDirection & 2) != 0 ? entry : null);
		}
		collaborationsViewer.refresh();
	}

	/**
	 * After the user picks new flow directions, any default or current role the entry holds for a
	 * direction it no longer has is cleared. If this is the only flow target, roles that were
	 * empty for its new directions are given to it, and only then is the flow itself stored.
	 */
	private void doSetCollaborationFlow(CollaborationEntry entry) {
		// We are setting the flow direction of the entry
		final SetFlowTargetDirectionDialog dialog = new SetFlowTargetDirectionDialog(getSite().getShell(), 
				Messages.TeamPlaceOverviewPage_ChangeFlowTitle, 
				Messages.TeamPlaceOverviewPage_ChangeFlowMessage,
				entry.getFlowDirection());
		if (dialog.open() != Window.OK) {
			return;
		}

		final int flowDirection = dialog.getFlowDirection();
		// The four roles are read before any are cleared, so the null checks below use the values
		// from before this change.
		final CollaborationEntry defaultIncoming = workingCopy.getDefaultIncomingCollaboration();
		final CollaborationEntry defaultOutgoing = workingCopy.getDefaultOutgoingCollaboration();
		final CollaborationEntry currentIncoming = workingCopy.getCurrentIncomingCollaboration();
		final CollaborationEntry currentOutgoing = workingCopy.getCurrentOutgoingCollaboration();
		if (defaultIncoming != null && defaultIncoming == entry && (flowDirection & 1) == 0) {
			workingCopy.setDefaultIncomingCollaboration(null);
		}
		if (defaultOutgoing != null && defaultOutgoing == entry && (flowDirection & 2) == 0) {
			workingCopy.setDefaultOutgoingCollaboration(null);
		}
		if (currentIncoming != null && currentIncoming == entry && (flowDirection & 1) == 0) {
			workingCopy.setCurrentIncomingCollaboration(null);
		}
		if (currentOutgoing != null && currentOutgoing == entry && (flowDirection & 2) == 0) {
			workingCopy.setCurrentOutgoingCollaboration(null);
		}

		// Example: the single entry goes from incoming (1) to outgoing (2); its incoming roles are
		// cleared above, and since no outgoing default or current existed, it becomes both here.
		if (workingCopy.getCollaborations().size() == 1) {
			if ((flowDirection & 1) == 1) {
				if (defaultIncoming == null) {
					workingCopy.setDefaultIncomingCollaboration(entry);
				}
				if (currentIncoming == null) {
					workingCopy.setCurrentIncomingCollaboration(entry);
				}
			}
			if ((flowDirection & 2) == 2) {
				if (defaultOutgoing == null) {
					workingCopy.setDefaultOutgoingCollaboration(entry);
				}
				if (currentOutgoing == null) {
					workingCopy.setCurrentOutgoingCollaboration(entry);
				}
			}
		}

		workingCopy.setCollaborationFlow(entry, flowDirection);
		
		collaborationsViewer.refresh();
	}

	/**
	 * A null owner is allowed and is only stored. A team area owner also triggers a fetch of its
	 * project area, and for a stream the read scope is reset to the owner's process area; that
	 * cast means a stream's owner must be a process area handle.
	 */
	private void doSetOwner(IAuditable owner) {
		if (workingCopy != null) {
			workingCopy.setOwner(owner);
			if (owner != null) {
				if (owner instanceof ITeamArea) {
					doSetParentOwner((ITeamArea) owner);
				}
				if (workingCopy.isStream()) {
					workingCopy.setReadScope(IReadScope.FACTORY.createProcessAreaScope((IProcessAreaHandle) owner));
				}
			}
		}
	}

	/**
	 * Fetches the team area's project area through the runner and stores it as the parent owner on
	 * the display thread; both steps return early if the page has been disposed in the meantime.
	 */
	private void doSetParentOwner(final ITeamArea owner) {
		final Display d = Display.getCurrent();
		getOperationRunner().enqueue(Messages.TeamPlaceOverviewPage_FetchingProjectAreaJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				if (workingCopy == null || owner == null) {
					return;
				}
				final IProjectAreaHandle projectArea = owner.getProjectArea();
				final IItemManager itemManager = workingCopy.getRepository().itemManager();
				final IAuditable fetchedProjectArea = (IAuditable) itemManager.fetchCompleteItem(projectArea, IItemManager.DEFAULT, monitor);

				SWTUtil.greedyExec(d, new Runnable() { public void run() {
					if (workingCopy != null) {
						workingCopy.setParentOwner(fetchedProjectArea);
					}
				}});
			}
		});
	}

	/**
	 * Pushes the owner into the control that exists for this kind of item; for a team area owner
	 * whose parent is still unknown, it starts the parent fetch.
	 */
	private void updateOwner() {
		if (workingCopy.isSnapshot() && snapshotOwnerControl != null) {
			final IWorkspace snapshotOwner = workingCopy.getSnapshotOwner();
			if (snapshotOwner == null) {
				snapshotOwnerControl.setOwner(null, false);
			} else {
				snapshotOwnerControl.setOwner(snapshotOwner, workingCopy.isOwnerInaccessible());
			}
		}
		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			if (workspaceOwnerControl != null) {
				final IAuditable owner = workingCopy.getOwner();
				workspaceOwnerControl.setOwner(owner, workingCopy.isOwnerInaccessible());
				if (workingCopy.getParentOwner() == null && owner instanceof ITeamArea) {
					doSetParentOwner((ITeamArea) owner);
				}
			}
		}
	}

	/**
	 * Refreshes the snapshot creator control, using the working copy's owner-inaccessible flag.
	 */
	private void updateCreator() {
		if (workingCopy.isSnapshot()) {
			if (snapshotCreatorControl != null) {
				snapshotCreatorControl.setOwner(workingCopy.getSnapshotCreator(), workingCopy.isOwnerInaccessible());
			}
		}
	}

	/**
	 * Sets the label immediately from the read scope's short description, adding the process
	 * area's name when the scope already holds a full process area. For an unresolved process area
	 * handle or an access group, the name is fetched on the runner and the label is rewritten
	 * later; a null read scope leaves the label unchanged.
	 */
	private void updateVisibility() {
		if (visibilityControl != null && !visibilityControl.isDisposed()) {
			final IReadScope readScope = workingCopy.getReadScope();
			if (readScope == null) {
				return;
			}
			final String shortDescription = IReadScopeDescriber.FACTORY.shortDescription(readScope);
			String labelText = shortDescription;

			// Make sure the name is accurate, fetch it from the repository if necessary.
			if (readScope instanceof IContributorDeferringScope) {
				final IContributorDeferringScope de = (IContributorDeferringScope) readScope;
				final IAuditableHandle scope = de.getScope();
				if (scope instanceof IProcessArea) {
					labelText = NLS.bind(Messages.TeamPlaceOverviewPage_VISIBILITY_TYPE_AND_NAME, shortDescription, ((IProcessArea) scope).getName());
				} else if (scope instanceof IProcessAreaHandle) {
					final IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) scope;
					runner.enqueue(Messages.TeamPlaceOverviewPage_FETCHING_PROJECT_AREA, new RepositoryOperation() {
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
							final ITeamRepository repo = workingCopy.getRepository();

							IItem item = null;

							// A failed fetch is logged and the label keeps the plain short
							// description.
							try {
								item = repo.itemManager().fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, monitor);
							} catch (Exception e) {
								StatusUtil.log(this, e);
							}

							if (item != null && item instanceof IProcessArea) {
								final IProcessArea processArea = (IProcessArea) item;
								Display display = visibilityControl.getDisplay();
								// The display may have been disposed while the fetch ran, and
								// posting to it would then fail.
								if (!display.isDisposed()) {
									SWTUtil.greedyExec(visibilityControl.getDisplay(), new Runnable() {
										public void run() {
											// The control is checked again inside the runnable
											// because it can be disposed between posting and
											// running.
											if (!visibilityControl.isDisposed()) {
												visibilityControl.setText(NLS.bind(Messages.TeamPlaceOverviewPage_VISIBILITY_TYPE_AND_NAME, shortDescription, processArea.getName()));
												visibilityControl.getParent().layout();
											}
										}
									});
								}
							}
						}
					});
				}
			} else if (readScope instanceof IAccessGroupScope) {
				final IAccessGroupScope accessGroupScope = (IAccessGroupScope)readScope;
				runner.enqueue(Messages.TeamPlaceOverviewPage_FetchingAccessGroupJobName, new RepositoryOperation() {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
						final IAccessGroupClientService accessGroupService = 
								(IAccessGroupClientService) workingCopy.getRepository().getClientLibrary(IAccessGroupClientService.class);
						IAccessGroup accessGroup = accessGroupService.getAccessGroupForGroupContextId(accessGroupScope.getAccessGroupId(), monitor);
						// A missing access group or group name leaves the short description in
						// place.
						if (accessGroup != null) {
							final String name = accessGroup.getName();
							final Display display = visibilityControl.getDisplay();
							if (name != null && !display.isDisposed()) {
								SWTUtil.greedyExec(visibilityControl.getDisplay(), new Runnable() {
									public void run() {
										if (!visibilityControl.isDisposed()) {
											visibilityControl.setText(NLS.bind(Messages.TeamPlaceOverviewPage_VISIBILITY_TYPE_AND_NAME, shortDescription, name));
											visibilityControl.getParent().layout();
										}
									}
								});
							}
						}
					}
				});
			}

			// Set label text
			visibilityControl.setText(labelText);
			// The label wraps, so its parent is laid out again to fit the new text.
			visibilityControl.getParent().layout();
		}
	}

	/**
	 * Refreshes owner, creator and dates for snapshots, and enables the custom attribute widgets
	 * only when the snapshot is owned by a stream; it returns at once for other kinds.
	 */
	private void updateSnapshotDetails() {
		if (!workingCopy.isSnapshot()) {
			return;
		}

		updateOwner();
		updateCreator();

		if (creationDateLabel != null) {
			final IBaselineSet snapshot = workingCopy.getOriginalSnapshot();
			if (snapshot != null) {
				// Dates are written only when the original snapshot is known.
				creationDateLabel.setText(BaselineLabelProvider.getDate(snapshot.getCreationDate()));
				modificationDateLabel.setText(BaselineLabelProvider.getDate(snapshot.modified()));
			}
		}
		
		// enable/disable composite if the snapshot is owned by a stream or workspace respectively
		if (customAttributeSection != null) {
			// Widgets are disabled when the owner is known and is not a stream, meaning a
			// workspace owns the snapshot; with no owner set they stay enabled.
			boolean disableActions = workingCopy.isSnapshot() &&
										workingCopy.getSnapshotOwner() != null &&
										!workingCopy.getSnapshotOwner().isStream();
		
			customAttributeSection.setDisableAllWidgets(disableActions);
			// The cast holds because createCustomAttributeSection builds the snapshot variant
			// whenever the item is a snapshot.
			final Label snapshotCustomAttributeEnablementMessage = ((CustomAttributeSectionForSnapshotEditor) customAttributeSection).getSnapshotOwnedByWorkspaceMessage();
			if (snapshotCustomAttributeEnablementMessage != null) {
				snapshotCustomAttributeEnablementMessage.setVisible(disableActions);
				// hide it from the UI if not needed
				GridData gd = (GridData) snapshotCustomAttributeEnablementMessage.getLayoutData();
				// exclude should be the opposite of disableActions; when the two are equal the
				// layout is out of date, so exclude is flipped and the form reflowed. Reflow runs
				// only on that change.
				if (gd.exclude == disableActions) {
					gd.exclude = !disableActions;
					getManagedForm().reflow(true);
				}
			}			
		}
	}

	private void updateDescription() {
		if (descriptionText != null) {
			descriptionText.setText(workingCopy.getDescription());
		}
		
	}

	private void updateAutoLockPatterns() {
		if (autoLockText != null) {
			autoLockText.setText(workingCopy.getAutoLockPatterns());
		}
	}

	/**
	 * Focus returns to the last active form part, or to the editor header when none has been
	 * active.
	 */
	public void setFocus() {
		if (getLastActivePart() != null) {
			getLastActivePart().setFocus();
		} else {
			ScmItemEditorHeader formPart = ((TeamPlacePart2)getEditor()).getEditorHeader();
			formPart.setFocus();
		}
	}

	/**
	 * Refreshes every component label, for example after a rename or a background operation.
	 */
	private void updateComponentLabels() {
		if (componentsLabelProvider != null) {
			componentsLabelProvider.updateAll();
		}
	}

	/**
	 * Recomputes the enabled state of the page's buttons and editors from the busy flag, the kind
	 * of item and the two selections; it is called after nearly every change.
	 */
	private void updateEnablement() {
		// make sure the UI is initialized
		Control first = null;
		if (repositoryViewer != null) {
			first = repositoryViewer.getControl();
		} else if (workingCopy.isSnapshot()) {
			first = snapshotCreatorControl;
		} else {
			first = workspaceOwnerControl;
		}
		// A disposed first control means the page is gone, so nothing is touched; a null control,
		// before the page is built, does not stop the method.
		if (first != null && first.isDisposed()) return;

		// get relevant values
		final boolean isCreation = workingCopy.isCreation();
		final boolean isBusy = workingCopy.isBusy();
		final boolean isWorkspace = workingCopy.isWorkspace();
		final boolean isStream = workingCopy.isStream();
		final boolean isSnapshot = workingCopy.isSnapshot();

		final List<ComponentEntry> selectedComponents = getComponentSelection();
		final int numComponentsSelected = selectedComponents.size();
		
		final ComponentEntry selectedComponent = (numComponentsSelected == 1) ? selectedComponents.get(0) : null;

		final boolean areComponentsEditable = isWorkspace || isStream;

		// enable/disable widgets based on values
		if (repositoryViewer != null) {
			// The repository can be changed only while the item is being created.
			repositoryViewer.getControl().setEnabled(isCreation && !isBusy);
		}
		if (browseOwnerButton != null) {
			browseOwnerButton.setEnabled(!isBusy);
		}
		if (browseVisibilityButton != null) {
			browseVisibilityButton.setEnabled(!isBusy);
		}
		if (workspaceOwnerControl != null) {
			workspaceOwnerControl.setEnabled(!isBusy);
		}
		if (snapshotCreatorControl != null) {
			snapshotCreatorControl.setEnabled(!isBusy);
		}
		if (snapshotOwnerControl != null) {
			snapshotOwnerControl.setEnabled(!isBusy);
		}
		if (descriptionText != null) {
			descriptionText.setEnabled(!isBusy);
		}

		// components section
		if (!isSnapshot) {
			// These buttons are created only for workspaces and streams, so this block runs only
			// when the item is not a snapshot.
			newComponentButton.setEnabled(areComponentsEditable && !isBusy);
			addComponentButton.setEnabled(areComponentsEditable && !isBusy && workingCopy.getRepository() != null);
			// Replace needs exactly one selected entry whose backing component item is known.
			replaceComponentButton.setEnabled(areComponentsEditable && !isBusy && selectedComponent != null && selectedComponent.getBackingComponentItem() != null);
			final boolean enableRemove = areComponentsEditable && !isBusy && numComponentsSelected > 0;
			removeComponentsButton.setEnabled(enableRemove);
			final boolean enableRename = areComponentsEditable && selectedComponent != null && selectedComponent.isEditable() && !isBusy;
			// Rename also needs the table to have focus, since the action is the editor's global
			// Rename handler.
			renameComponentAction.setEnabled(enableRename && componentsHasFocus);

			// flows section
			final List<CollaborationEntry> selectedCollaborations = getCollaborationSelection();
			final int numCollaborationsSelected = selectedCollaborations.size();

			final CollaborationEntry selectedCollaboration = (numCollaborationsSelected == 1) ? selectedCollaborations.get(0) : null;
			addCollaborationButton.setEnabled(!isBusy && workingCopy.getRepository() != null);
			removeCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected > 0);
			
			// Needs exactly one non-deleted flow target. It is enabled when the low four bits
			// equal 3, meaning both directions, or when the entry has a direction for which it is
			// not already the default. For example, an incoming-only entry that is already the
			// default incoming leaves the button disabled.
			setDefaultCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected == 1 && !selectedCollaboration.isDeleted() &&  // must be in selection, added, and not deleted
					(((selectedCollaboration.getFlowDirection() & 0xf) == 3)    || // either bidirectional
			 ((((selectedCollaboration.getFlowDirection() & 1) == 1) &&				// or incoming and different than the default incoming
			   ((workingCopy.getDefaultIncomingCollaboration() == null) || (workingCopy.getDefaultIncomingCollaboration() != selectedCollaboration))) || 
			 (((selectedCollaboration.getFlowDirection() & 2) == 2) &&				// or outgoing and different than the default outgoing
			   ((workingCopy.getDefaultOutgoingCollaboration() == null) || (workingCopy.getDefaultOutgoingCollaboration() != selectedCollaboration))))));
			
			// Same rule as the default button, checked against the current incoming and outgoing
			// flow targets.
			setCurrentCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected == 1 && !selectedCollaboration.isDeleted() &&  // must be in selection, added, and not deleted 
					(((selectedCollaboration.getFlowDirection() & 0xf) == 3)    || // either bidirectional
					 ((((selectedCollaboration.getFlowDirection() & 1) == 1) &&				// or incoming and different than the current incoming
							((workingCopy.getCurrentIncomingCollaboration() == null) || (workingCopy.getCurrentIncomingCollaboration() != selectedCollaboration))) || 
					   (((selectedCollaboration.getFlowDirection() & 2) == 2) &&				// or outgoing and different than the current outgoing
						((workingCopy.getCurrentOutgoingCollaboration() == null) || (workingCopy.getCurrentOutgoingCollaboration() != selectedCollaboration))))));
			
			setCollaborationFlowButton.setEnabled(!isBusy && numCollaborationsSelected == 1 && !selectedCollaboration.isDeleted());
			editCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected == 1 && !selectedCollaboration.isDeleted());

			if (loadOnSaveButton != null) {
				// Load on Save is offered only while there are components waiting to be added.
				loadOnSaveButton.setEnabled(workingCopy.getComponentsToAdd().size() > 0);
			}
		}
		// Works for snapshots too, for any non-empty component selection.
		showComponentInRepositoryFilesViewButton.setEnabled(!isBusy && selectedComponents.size() > 0);

		if (isStream && autoLockText != null) {
			autoLockText.setEnabled(!isBusy);
		}
	}

	/**
	 * Stores the newly chosen repository. A new workspace then gets the logged-in contributor as
	 * owner; otherwise the owner is kept only if it comes from the same repository and is cleared
	 * if not. A missing owner compares against null and is also cleared.
	 */
	private void updateSelectedRepository(ITeamRepository repo) {
		workingCopy.setRepository(repo);
		
		if (workingCopy.isCreation() && workingCopy.isWorkspace()) {
			doSetOwner(repo.loggedInContributor());
		} else if (!repo.equals(workingCopy.getOwner() == null ? null : workingCopy.getOwner().getOrigin())) {
			doSetOwner(null);
		}
	}

	/**
	 * Hooks the description field into the editor's cut, copy and paste handling; the handler is
	 * kept because dispose calls it.
	 */
	public void addTextControls(TextActionHandler textActionHandler) {
		this.textActionHandler = textActionHandler; // save for dispose
		if (descriptionText != null){
			textActionHandler.addText(descriptionText);
		}
	}

	/**
	 * When the editor is shown a new input naming a component, that component becomes the
	 * selection criterion; other inputs leave the current criterion alone.
	 */
	public void showEditorInput(IEditorInput editorInput) {
		if (editorInput instanceof TeamPlaceEditorInput) {
			TeamPlaceEditorInput input = (TeamPlaceEditorInput)editorInput;
			if (input.getComponentToSelect() != null) {
				setComponentSelection(input.getComponentToSelect().getComponent());
			}
		}
	}

}
