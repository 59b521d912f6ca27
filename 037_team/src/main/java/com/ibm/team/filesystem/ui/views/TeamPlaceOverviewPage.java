/*
 * Builds the overview form page of the editor for a workspace, stream or snapshot, showing its
 * details, components and collaborations, and passes each user edit on to the shared
 * TeamPlaceWorkingCopy. createFormContent lays out sections according to whether the working copy
 * is a snapshot, fills the component and collaboration tables, and then registers changeListener
 * so that working-copy property changes flow back into the owner, visibility, description and
 * label controls. Button, menu and hyperlink handlers call the do* methods, which change the
 * working copy; slow repository fetches run through the IOperationRunner, and their results are
 * applied back on the UI thread through SWTUtil.greedyExec. updateEnablement recomputes most
 * control enablement and runs after selection changes, focus changes and every working-copy
 * change. dispose detaches listeners and nulls fields, so the asynchronous callbacks check
 * workingCopy for null before using it.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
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
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.labelproviders.BaselineLabelProvider;
import com.ibm.team.internal.filesystem.ui.picker.ContributorPicker;
import com.ibm.team.internal.filesystem.ui.picker.TeamAreaPicker;
import com.ibm.team.internal.filesystem.ui.picker.VisibilityPicker;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.wizards.component.AddComponentWizard;
import com.ibm.team.internal.filesystem.ui.wizards.component.ReplaceComponentWizard;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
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
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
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
import com.ibm.team.scm.client.IReadScopeDescriber;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor page with input fields for the basic attributes of a workspace/stream/snapshot: repository,
 * owner, visibility and description. Also a table that displays the components and for a workspace
 * or stream, collaborations, and for a snapshot, links to launch compare related dialogs and wizards.
 */
public class TeamPlaceOverviewPage extends TeamFormPage {

	/**
	 * Minimum pixel width given to both tables and to the owner hyperlink, so they keep a usable
	 * width when the form is narrow.
	 */
	private static final int MIN_TABLE_WIDTH= 100;
	/**
	 * Used as the minimum height; -1 equals SWT.DEFAULT, so the grid layout takes the minimum
	 * height from the table's computed size rather than from a fixed pixel count.
	 */
	private static final int MIN_TABLE_HEIGHT= -1;
	
	/**
	 * Identifier handed to the FormEditor page constructor, under which the editor registers this
	 * page.
	 */
	public static final String PAGE_ID= "com.ibm.team.filesystem.ide.ui.TeamPlacePart.overview"; //$NON-NLS-1$

	/**
	 * The working copy of the workspace being created or edited
	 */
	private TeamPlaceWorkingCopy workingCopy;
	
	// Runs operations in response to events
	private IOperationRunner runner;

	/*
	 * SWT CONTROLS 
	 */
	
	private SimpleComboViewer repositoryViewer;

	/**
	 * Both date fields exist only for snapshots and stay null otherwise, which is why
	 * updateSnapshotDetails tests creationDateLabel before writing. They are read-only Text rather
	 * than Label, so the user can still select and copy the dates.
	 */
	private Text creationDateLabel;
	private Text modificationDateLabel;
	
	/**
	 * Shows the owner for a workspace or stream and the creator for a snapshot; createInfoSection
	 * creates it only in those branches, so updateOwner and updateEnablement guard against null.
	 */
	private OwnerControl ownerControl;
	/**
	 * Created only for workspaces; streams use visibilityCombo instead, and updateVisibility picks
	 * its branch by which of the two is non-null.
	 */
	private Label visibilityControl;
	private Button browseVisibilityButton;
	
	/**
	 * Opens the contributor picker for a workspace or the process-area picker for a stream;
	 * setFocus also falls back to it. It stays null for snapshots.
	 */
	private Button browseButton;
	/**
	 * Every modification is written straight into the working copy by the ModifyListener set up in
	 * createInfoSection.
	 */
	private Text descriptionText;

	private SimpleTableViewer<ComponentEntry> componentsViewer;
	private ComponentsLabelProvider componentsLabelProvider;
	
	/**
	 * True only while the component table holds keyboard focus. The global Rename handler is
	 * enabled only when this is set, so Rename in another control of the editor is not routed to a
	 * component.
	 */
	private boolean componentsHasFocus;
	
	/**
	 * Context-menu action and double-click target of the collaboration table. It opens a separate
	 * editor for each selected collaboration that is not marked deleted.
	 */
	private class OpenCollaborationAction extends SelectionProviderAction {
		
		public OpenCollaborationAction() {
			// Reads collaborationsViewer in the constructor, so the viewer must exist before the
			// action is built; createCollaborationsSection creates the viewer first for that
			// reason.
			super(collaborationsViewer.getSelectionProvider(), Messages.TeamPlaceOverviewPage_flowsOpen);
		}
		
		public void run() {
			// Every selected entry is visited, not just the first. Deleted entries are skipped
			// without notice, so a mixed selection opens only the live collaborations.
			IStructuredSelection sel= getStructuredSelection();
			Iterator<CollaborationEntry> i= sel.iterator();
			while (i.hasNext()) {
				CollaborationEntry entry= i.next();
				if (!entry.isDeleted()) {
					TeamPlacePart2.open(getSite().getPage(), TeamPlaceEditorInput
							.newForEdit(entry.getCollaboration()));
				}
			}
		}

		/**
		 * Enablement looks only at the first selected element. Example: for a selection of
		 * [deleted, live] the action is disabled, although run would open the live entry; for
		 * [live, deleted] it is enabled.
		 */
		public void selectionChanged(IStructuredSelection selection) {
			boolean enabled= false;
			Object obj= selection.getFirstElement();
			// The instanceof test alone already rejects null; the explicit null check adds
			// nothing.
			if (obj != null && obj instanceof CollaborationEntry) {
				CollaborationEntry entry= (CollaborationEntry)obj;
				if (!entry.isDeleted()) {
					enabled= true;
				}
			}
			setEnabled(enabled);
		}
	}
	
	/**
	 * Holds a "None" label and a decorated hyperlink in one cell; setOwner keeps exactly one of
	 * them visible and included in the layout.
	 */
	private class OwnerControl extends Composite {
		
		// If no owner, a label with "None" is displayed
		private Label missingLabel;
		// If there is an owner, a label with that owner's name is displayed
		private StandardControlLabelProvider labelProvider; 
		
		public OwnerControl(FileSystemEditorToolkit toolkit, Composite parent, String id) {
			super(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(this);
			
			this.missingLabel = new Label(this, SWT.NONE);
			this.missingLabel.setText(Messages.TeamPlaceOverviewPage_ownerNone);
			GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, true)
				.applyTo(missingLabel);
			
			// The hyperlink id is the site id with the caller's suffix ("owner" or "creator")
			// appended, so each use of the control gets its own id.
			this.labelProvider= toolkit.createDecoratedImageHyperlink(this, getSite(), getSite().getId() + "." + id); //$NON-NLS-1$
			GridDataFactory.fillDefaults()
				.minSize(MIN_TABLE_WIDTH, 0)
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, true)
				.applyTo(labelProvider.getControl());
		}
		
		public void setOwner(IAuditable owner) {
			// Reset to true on every call before the team-area check may turn it off. This way a
			// change from a team-area owner to a contributor brings the link behaviour back.
			this.labelProvider.setTextAware(true);
			this.labelProvider.setElement(owner);
			
			Control labelControl = this.labelProvider.getControl();
			//set a11y label for the creator hyperlink
			if (labelControl instanceof ImageHyperlink)
			{
				// The hyperlink text is read once, at this call, and bound into the accessible
				// name. A listener is added on every setOwner call.
				final String ownerText = ((ImageHyperlink) labelControl).getText();
				this.labelProvider.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e)
					{
						e.result = NLS.bind(Messages.TeamPlaceOverviewPage_creatorAccessibleLabel, ownerText);
					}	
				});
				
			}
			
			// team areas are shown without link behavior
			if (owner instanceof ITeamArea) {
				this.labelProvider.setTextAware(false);
			}
			
			// swap "None" text label and Owner hyperlink visibilities
			boolean hasOwner = (owner != null);
			// Example: owner null gives hasOwner false, so the "None" label is shown and laid out
			// and the hyperlink is hidden and excluded. Excluding the hidden control removes the
			// space it would hold in the grid, and layout() applies the change.
			Control c1 = this.missingLabel;
			Control c2 = this.labelProvider.getControl();
			c1.setVisible(!hasOwner);
			c2.setVisible(hasOwner);
			((GridData)c1.getLayoutData()).exclude = hasOwner;
			((GridData)c2.getLayoutData()).exclude = !hasOwner;
			layout();
		}

		/**
		 * Overrides Composite.setEnabled without calling super, so only the hyperlink is enabled
		 * or disabled and the composite itself keeps its state. The comparison avoids needless
		 * setEnabled calls on the control.
		 */
		public void setEnabled(boolean enabled) {
			if (enabled != this.labelProvider.getControl().getEnabled()) {
				this.labelProvider.getControl().setEnabled(enabled);
			}
		}
	}
	
	/**
	 * One listener instance is shared by the component and collaboration viewers; dispose removes
	 * it from both before setting it to null.
	 */
	private ISelectionChangedListener updateEnablementListener= new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			updateEnablement();
		}
	};
	/**
	 * The component editing controls are created only for workspaces and streams and stay null for
	 * snapshots. updateEnablement touches them only inside its non-snapshot branch.
	 */
	private Button newComponentButton;
	private Button replaceComponentButton;
	/**
	 * Created only for workspaces (neither snapshot nor stream), so updateEnablement checks it for
	 * null even inside the non-snapshot branch.
	 */
	private Button loadOnSaveButton;
	private Button addComponentButton;
	private Button removeComponentsButton;
	/**
	 * Installed as the editor's global Rename handler in createComponentsSection. dispose removes
	 * it only while it is still the registered handler.
	 */
	private Action renameComponentAction;
	private Button showComponentInRepositoryFilesViewButton;

	/**
	 * Stays null for snapshots, because createCollaborationsSection is not called for them;
	 * createFormContent and dispose test for this.
	 */
	private SimpleTableViewer<CollaborationEntry> collaborationsViewer;
	private Button addCollaborationButton;
	private Button removeCollaborationButton;
	private Button setDefaultCollaborationButton;
	private Button setCurrentCollaborationButton;
	private Button editCollaborationButton;
	private CollaborationsLabelProvider collaborationsLabelProvider;
	private OpenCollaborationAction openCollaborationAction;
	
	/**
	 * Runs for every working-copy property change: enablement is recomputed first, and then the
	 * control tied to that property is refreshed.
	 */
	private IChangeListener changeListener= new IChangeListener() {
		public void changed(Object source, Object property) {
			updateEnablement();
			if (property == TeamPlaceWorkingCopy.PROPERTY.BUSY) {
				// Component labels and snapshot details are refreshed only when BUSY turns false,
				// that is after the working copy finishes an operation, not when one starts.
				if (!workingCopy.isBusy()) {
					updateComponentLabels();
					if (workingCopy.isSnapshot()) {
						updateSnapshotDetails();
					}
				}
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.OWNER) {
				updateOwner();
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.SNAPSHOT_CREATOR) {
				updateSnapshotDetails();
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.DESCRIPTION) {
				updateDescription();
			} else if (property == TeamPlaceWorkingCopy.PROPERTY.VISIBILITY) {
				updateVisibility();
			}
		}
	};
	/**
	 * Kept in fields so that dispose can clear comparators and detach handlers; the collaboration
	 * ones stay null for snapshots.
	 */
	private LabelColumn collaborationsLabelColumn;
	private Comparator collaborationsComparator;
	private LabelColumn componentsLabelColumn;
	private Comparator componentsComparator;
	private ISelectionChangedListener selectionChangedListener;
	private TextActionHandler textActionHandler;
	private IRunnableWithSelection collaborationsDoubleClickHandler;
	
	/**
	 * Index-aligned with visibilityOptions: combo item i shows the name of visibilityOptions[i],
	 * and the selection listener depends on this to map the selected index back to a process area.
	 */
	private Combo visibilityCombo;
	private IProcessArea[] visibilityOptions;
	
	/**
	 * Creates the overview page.
	 * @param editor the editor containing this page
	 * @param workingCopy the working copy of the workspace being created or edited
	 * @param runner a delegate that runs operations for this page
	 */
	public TeamPlaceOverviewPage(FormEditor editor, TeamPlaceWorkingCopy workingCopy, IOperationRunner runner) {
		// Only stores the collaborators; controls are created later, when the form framework calls
		// createFormContent.
		super(editor, PAGE_ID, Messages.TeamPlaceOverviewPage_pageTitle);
		this.workingCopy= workingCopy;
		this.runner= runner;
	}

	private IOperationRunner getOperationRunner() {
		return runner;
	}

	/**
	 * Always returns true, so the guards that call it in the component operations never cancel
	 * them.
	 */
	private boolean confirmComponentOperation() {
		return true;
	}
	
	/**
	 * Maps each selected component entry to the object that contributed menu actions act on. A
	 * workspace component wrapper is used when the working copy has a workspace connection and the
	 * entry has a component; otherwise the entry's source baseline is used. If any entry has
	 * neither, the whole selection becomes empty, so no action sees a partial selection. Elements
	 * that are not ComponentEntry are dropped.
	 */
	private IStructuredSelection convertComponentSelectionForContextMenus(IStructuredSelection viewerSelection) {
		List<AbstractWrapper> wrappers= new ArrayList<AbstractWrapper>();
		Iterator i= viewerSelection.iterator();
		while (i.hasNext()) {
			Object next= i.next();
			if (next instanceof ComponentEntry) {
				ComponentEntry entry= (ComponentEntry)next;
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

	/**
	 * Displays the list of collaborations and the buttons that manage them.
	 */
	private Control createCollaborationsSection(Composite parent) {
		FormToolkit toolkit= getManagedForm().getToolkit();
		Section section= createSection(toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION, Messages.TeamPlaceOverviewPage_flowsTitle);
		// The section description comes from the working copy's mode type, so it reads differently
		// for a workspace and a stream.
		section.setDescription(workingCopy.getMode().getType().getCollaborationDescription());
		
		Composite composite= toolkit.createComposite(section, SWT.NONE);
		section.setClient(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		Table table= toolkit.createTable(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The table spans five rows to sit beside the five stacked push buttons. hint(1,1) keeps
		// its preferred size tiny, so its size comes from grab and minSize rather than from its
		// content.
		GridDataFactory.fillDefaults().grab(true,true).span(1,5).hint(1,1).minSize(MIN_TABLE_WIDTH, MIN_TABLE_HEIGHT).applyTo(table);
		table.setHeaderVisible(false);
		table.setLinesVisible(false);
		// The Delete key does the same as the Remove button. The removal routine itself returns
		// early when nothing is selected.
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					doRemoveCollaborations();
				}
			}
		});

		collaborationsViewer= new SimpleTableViewer<CollaborationEntry>(table, null, null);
		collaborationsLabelProvider= new CollaborationsLabelProvider(workingCopy);
		// Sorts collaborations by name, ignoring case; the comparator casts without checking, so
		// the table must hold only CollaborationEntry objects.
		collaborationsComparator= new Comparator() {
			public int compare(Object o1, Object o2) {
				CollaborationEntry e1= (CollaborationEntry)o1;
				CollaborationEntry e2= (CollaborationEntry)o2;
				return e1.getName().compareToIgnoreCase(e2.getName());
			}
		};
		// One unnamed column; the header is hidden, so the empty title never shows.
		collaborationsLabelColumn= new LabelColumn(collaborationsViewer, "", SWT.DEFAULT, collaborationsLabelProvider).setComparator(collaborationsComparator); //$NON-NLS-1$

		// Listen to selection changes in order to enable the Edit, Remove, etc. buttons
		collaborationsViewer.getSelectionProvider().addSelectionChangedListener(updateEnablementListener);

		// Make double clicking open the collaboration
		MenuManager menuMgr= new MenuManager();
		openCollaborationAction= new OpenCollaborationAction();
		menuMgr.add(openCollaborationAction);
		table.setMenu(menuMgr.createContextMenu(table));
		// Double-click ignores the object passed in and runs the context-menu action, which reads
		// the viewer's whole selection itself.
		collaborationsDoubleClickHandler= new IRunnableWithSelection() {
			public void run(Object selectedObject, Shell targetShell) {
				openCollaborationAction.run();
			}
		};
		collaborationsViewer.setDoubleClickHandler(collaborationsDoubleClickHandler);
		
		// Add the push buttons to manipulate the table
		addCollaborationButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsAdd, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doAddCollaboration();
			}
		});
		removeCollaborationButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsRemove, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doRemoveCollaborations();
			}
		});
		editCollaborationButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsEdit, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The first selected element is cast and passed on directly. This relies on
				// updateEnablement enabling Edit, Set Default and Set Current only when exactly
				// one non-deleted collaboration is selected.
				doEditCollaboration((CollaborationEntry)collaborationsViewer.getSelection().getFirstElement());
			}
		});
		setDefaultCollaborationButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsSetDefault, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSetDefaultCollaboration((CollaborationEntry)collaborationsViewer.getSelection().getFirstElement());
			}
		});
		setCurrentCollaborationButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_flowsSetCurrent, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSetCurrentCollaboration((CollaborationEntry)collaborationsViewer.getSelection().getFirstElement());
			}
		});
		
		return section;
	}

	/**
	 * Displays the components of a workspace, stream or snapshot and the buttons that manage them.
	 */
	private Control createComponentsSection(Composite parent) {
		FormToolkit toolkit= getManagedForm().getToolkit();
		Section section= createSection(toolkit, parent, Section.TITLE_BAR | Section.DESCRIPTION, Messages.TeamPlaceOverviewPage_componentsTitle);
		// Some mode types give no component description; in that case the section keeps no
		// description text.
		String componentDescription = workingCopy.getMode().getType().getComponentDescription();
		if (componentDescription != null) {
			section.setDescription(componentDescription);
		}
		boolean isSnapshot = workingCopy.isSnapshot();
		Composite composite= toolkit.createComposite(section, SWT.NONE);
		section.setClient(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		Table table= toolkit.createTable(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					doRemoveComponents();
				}
			}
		});
		// The table spans seven rows, leaving room for the button column on its right.
		GridDataFactory.fillDefaults().grab(true,true).span(1,7).hint(1,1).minSize(MIN_TABLE_WIDTH, MIN_TABLE_HEIGHT).applyTo(table);

		componentsViewer= new SimpleTableViewer<ComponentEntry>(table, null, null);

		componentsLabelProvider= new ComponentsLabelProvider(componentsViewer, getOperationRunner(), workingCopy);
		componentsComparator= new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((ComponentEntry)o1).getName().compareToIgnoreCase(((ComponentEntry)o2).getName());
			}
		};
		componentsLabelColumn= new LabelColumn(componentsViewer, "", SWT.DEFAULT, componentsLabelProvider).setComparator(componentsComparator); //$NON-NLS-1$
		
		// Installs the selection criterion for the component the working copy asks to have
		// selected; a null handle clears any criterion.
		setComponentSelection(workingCopy.getComponentToSelectHandle());

		// Listen to selection changes in order to enable the remove button
		componentsViewer.getSelectionProvider().addSelectionChangedListener(updateEnablementListener);
		
		// Create the context menu for components
		MenuManager menuMgr= new MenuManager();
		// Standard context-menu groups are created first, so that the actions and menu
		// contributions added below have named places to go.
		ContextMenuHelper.buildStandardContextMenuGroups(menuMgr);
		ContextMenuHelper.addNewSubmenu(menuMgr, false);
		
		// This hack is so that the namespace contributors see instances of AbstractWrapper in the
		// viewer's selection.
		ConvertingSelectionProvider sp= new ConvertingSelectionProvider(componentsViewer.getSelectionProvider()) {
			protected ISelection convertFrom(ISelection viewerSelection) {
				return convertComponentSelectionForContextMenus((IStructuredSelection)viewerSelection);
			}
		};
		// The built-in actions are added under the "jazz.open" id; the menu listener below
		// searches for that id to choose the default item.
		TanActions.addTanActions(null, menuMgr, getSite(), sp, new String[] {"jazz.open"}); //$NON-NLS-1$
		// Registers the menu under the page class name plus ".components", so that other plug-ins
		// can contribute to it by that id.
		getSite().registerContextMenu(this.getClass().getName() + ".components", menuMgr, sp); //$NON-NLS-1$
		
		final Menu menu = menuMgr.createContextMenu(table);
		table.setMenu(menu);
		// Make the open action the default item of the context menu
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				MenuItem[] items = menu.getItems();
				for (int i = 0 ; i < items.length; ++i) {
					MenuItem item = items[i];
					Object data = item.getData();
					if (data instanceof ActionExtContributionItem) {
						ActionExtContributionItem tanItem = (ActionExtContributionItem)data;
						if ("jazz.open".equals(tanItem.getId())) { //$NON-NLS-1$
							menu.setDefaultItem(items[i]);
							return;
						} 
					}
				}
			}
		});

		// Make double clicking open the selected component.
		componentsViewer.setDoubleClickHandler(new OpenAction(getSite().getPage()) {
			public void run(Object selection, Shell targetShell) {
				Object convertedSelection = selection;
				// Convert the ComponentEntry objects returned by the table viewer's selection
				// provider into AbstractWrapper objects before asking the parent class to
				// compute possible actions
				if (selection instanceof ComponentEntry) {
					ComponentEntry entry = (ComponentEntry) selection;
					if (workingCopy.getWorkspaceConnection() != null && entry.getComponent() != null) {
						convertedSelection= WorkspaceComponentWrapper.newWrapper(workingCopy.getWorkspaceConnection(), entry.getComponent().getComponent());
					} else if (entry.getSourceBaseline() != null) {
						convertedSelection= entry.getSourceBaseline();
					}
				} 

				super.run(convertedSelection, targetShell);
			}
		});

		// Components can be created, added, removed, renamed or replaced only for workspaces and
		// streams; a snapshot table gets only the Show in Repository Files button.
		if (!isSnapshot) {
			// Buttons to manipulate the component table
			newComponentButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_componentsNew, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doNewComponent();
				}
			});

			addComponentButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_componentsAdd, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doAddComponent();
				}
			});
			removeComponentsButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_componentsRemove, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doRemoveComponents();
				}
			});
			// Renames only the first selected entry; updateEnablement enables the action only when
			// exactly one editable component is selected and the table has focus.
			renameComponentAction= new Action() {
				public void runWithEvent(Event event) {
					List<ComponentEntry> selection= getComponentSelection();
					if (!selection.isEmpty()) {
						doRenameComponent(selection.get(0));
					}
				}
			};
			renameComponentAction.setEnabled(false);
			// Routes the workbench's Rename command for this editor to the action above.
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.RENAME.getId(), renameComponentAction);
			// Focus changes recompute enablement, because componentsHasFocus is one of the inputs
			// for the Rename action.
			table.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					componentsHasFocus= true;
					updateEnablement();
				}
	
				public void focusLost(FocusEvent e) {
					componentsHasFocus= false;
					updateEnablement();
				}
			});
			replaceComponentButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_componentsReplaceWith, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					List<ComponentEntry> selection= getComponentSelection();
					if (!selection.isEmpty()) {
						doReplaceComponent(selection.get(0));
					}
				}
			});
		}
		
		// Combines the namespaces of all selected components into one namespace set and opens the
		// repository files view on it. The repository is taken from whichever namespace the set's
		// iterator yields first; entries with no namespace are left out, and if none remain,
		// nothing opens.
		showComponentInRepositoryFilesViewButton= createPushButton(composite, Messages.TeamPlaceOverviewPage_componentsShowInRFV, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Set<ItemNamespace> namespaces= getSelectedNamespaces();
				if (!namespaces.isEmpty()) {
					NamespaceSetId snapshotId= NamespaceSetId.create(namespaces.iterator().next().getRepository(), namespaces);
					RepositoryFilesViewInput input= new RepositoryFilesViewInput(snapshotId);
					Parts.openView(getEditorSite().getPage(), input, "com.ibm.team.filesystem.history.FileSystemView"); //$NON-NLS-1$
				}
			}
		});
		// Load on Save exists only for workspaces; the check box writes its state straight into
		// the working copy.
		if (!isSnapshot && !workingCopy.isStream()) {
			loadOnSaveButton= toolkit.createButton(composite, Messages.TeamPlaceOverviewPage_componentsLoadOnSave, SWT.CHECK);
			loadOnSaveButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					workingCopy.setLoadOnSave(loadOnSaveButton.getSelection());
				}
			});
			// Spans both columns, so the check box sits under the table rather than in the button
			// column.
			GridDataFactory.fillDefaults().grab(true,  false).span(2,1).applyTo(loadOnSaveButton);
		}

		return section;
	}

	/**
	 * Returns the immutable Collections.EMPTY_SET when nothing is selected; otherwise a new
	 * HashSet, which can still be empty if no selected entry has a namespace.
	 */
	private Set<ItemNamespace> getSelectedNamespaces() {
		List<ComponentEntry> selection= getComponentSelection();
		if (!selection.isEmpty()) {
			Set<ItemNamespace> namespaces= new HashSet<ItemNamespace>();
			for (ComponentEntry entry : selection) {
				ItemNamespace namespace= entry.getNamespace();
				if (namespace != null) {
					namespaces.add(namespace);
				}
			}
			return namespaces;
		}
		return Collections.EMPTY_SET;
	}

	public List<ComponentEntry> getComponentSelection() {
		return componentsViewer.getSelection().toList();
	}

	/**
	 * A null handle clears the criterion. Otherwise an entry matches only if it has a component
	 * whose item id equals the given handle's, so entries without a component never match.
	 */
	private void setComponentSelection(final IComponentHandle componentToSelectHandle) {
		if (componentToSelectHandle == null) {
			componentsViewer.setSelectionCriteria(null);
		} else {
			componentsViewer.setSelectionCriteria(new IFilter() {
				public boolean select(Object toTest) {
					if (toTest instanceof ComponentEntry) {
						ComponentEntry entry= (ComponentEntry)toTest;
						if (entry.getComponent() != null) {
							return entry.getComponent().getComponent().sameItemId(componentToSelectHandle);
						}
					}
					return false;
				}
			});
		}
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form= managedForm.getForm();
		Composite body= form.getBody();
		
		// Two-column body: for workspaces and streams the details span both columns; for snapshots
		// the details and the links section sit side by side.
		GridLayoutFactory.fillDefaults().numColumns(2)
			.extendedMargins(LayoutConstants2.getFormBodyMargins())
			.spacing(LayoutConstants2.getFormBodySpacing())
			.applyTo(body);

		Control infoSection= createInfoSection(body);
		int infoSpan= workingCopy.isSnapshot() ? 1 : 2;
		GridDataFactory.fillDefaults().grab(true,false).span(infoSpan, 1).applyTo(infoSection);

		if (workingCopy.isSnapshot()) {
			Control linksSection= createLinksSection(body);
			GridDataFactory.fillDefaults().grab(true,false).applyTo(linksSection);
		}

		Control componentsSection= createComponentsSection(body);
		// Only the component section grabs vertical space, so it takes any extra height of the
		// form.
		GridDataFactory.fillDefaults().grab(true,true).span(2,1).applyTo(componentsSection);

		if (!workingCopy.isSnapshot()) {
			Control collabSection= createCollaborationsSection(body);
			GridDataFactory.fillDefaults().grab(true,false).indent(0,0).span(2,1).applyTo(collabSection);
		}

		// Fill the components table with data
		componentsViewer.setInput(workingCopy.getComponents());
		// Select the first component
		Object[] components= workingCopy.getComponents().toArray();
		// components[0] is the first in the working copy's collection, which need not be the top
		// row, because the table sorts by name.
		if (components.length > 0) {
			componentsViewer.getSelectionProvider().setSelection(new StructuredSelection(components[0]));
		}

		// Collaborations viewer is not created for snapshots
		if (collaborationsViewer != null) {
			collaborationsViewer.setInput(workingCopy.getCollaborations());
		}

		// Add tooltips to table viewers
		new TooltipSupport(componentsViewer.getTable(), true, true);
		
		// The listener is added only after every control exists, because its callbacks write to
		// those controls. The final updateEnablement sets the initial enabled state.
		workingCopy.addListener(changeListener);
		updateEnablement();
	}

	/**
	 * Displays repository, owner, description, and for snapshots, dates
	 */
	private Section createInfoSection(Composite parent) {
		// The cast requires the managed form's toolkit to be a FileSystemEditorToolkit, which
		// OwnerControl needs to build its decorated hyperlink.
		FileSystemEditorToolkit toolkit= (FileSystemEditorToolkit)getManagedForm().getToolkit();

		Section infoSection= createSection(toolkit, parent, Section.TITLE_BAR, Messages.TeamPlaceOverviewPage_detailsTitle);
		Composite infoComposite= toolkit.createComposite(infoSection);
		infoSection.setClient(infoComposite);
		// Three columns: label, value and an optional button. Rows without a button span the value
		// over the last two columns.
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(LayoutConstants.getSpacing()).applyTo(infoComposite);
		
		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_repositoryLabel);
			repositoryViewer= new SimpleComboViewer(infoComposite);
			repositoryViewer.sortByLabel();
			// Repositories are offered from KnownTeamRepositoryQuery and sorted by label.
			repositoryViewer.setInput(new KnownTeamRepositoryQuery());
			selectionChangedListener= new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection sel= (IStructuredSelection)event.getSelection();
					if (!sel.isEmpty()) {
						updateSelectedRepository((ITeamRepository)sel.getFirstElement());
					}
				}
			};
			// The listener is attached before the initial selection is set, so any selection event
			// raised by setSelectedElement also reaches updateSelectedRepository.
			repositoryViewer.getSelectionProvider().addSelectionChangedListener(selectionChangedListener);
			repositoryViewer.setSelectedElement(workingCopy.getRepository());
			
			GridDataFactory.fillDefaults().grab(true, false).span(2,1).hint(350, SWT.DEFAULT).applyTo(repositoryViewer.getControl());
			
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_ownerLabel);
			ownerControl= new OwnerControl(toolkit, infoComposite, "owner"); //$NON-NLS-1$
			GridDataFactory.fillDefaults().grab(true, false).applyTo(ownerControl);
			// The picker depends on the type: a workspace is owned by a contributor, a stream by a
			// process area.
			browseButton= createPushButton(infoComposite, Messages.TeamPlaceOverviewPage_ownerBrowse, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (workingCopy.isWorkspace()) {
						doBrowseContributor();
					} else {
						doBrowseProcessArea();
					}
				}
			});
			
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_VISIBILITY_LABEL);
			// Workspaces show the current read scope as text with a Change button that opens
			// VisibilityPicker; streams get a read-only combo of process areas instead.
			if (workingCopy.isWorkspace()) {
				visibilityControl = toolkit.createLabel(infoComposite, "", SWT.WRAP); //$NON-NLS-1$
				GridDataFactory.defaultsFor(visibilityControl).align(SWT.BEGINNING,SWT.CENTER).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(visibilityControl);
				browseVisibilityButton = createPushButton(infoComposite, Messages.TeamPlaceOverviewPage_VISIBILITY_CHANGE_BUTTON, new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (workingCopy.isWorkspace()) {
							doBrowseVisibility();
						}
					}
				});
				GridDataFactory.defaultsFor(browseVisibilityButton).align(SWT.BEGINNING,SWT.CENTER).applyTo(browseVisibilityButton);
			} else if (workingCopy.isStream()) {
				visibilityCombo = new Combo(infoComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
				GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).span(2, 1).applyTo(visibilityCombo);
				visibilityCombo.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						if (workingCopy.isStream()) {
							// Maps the chosen index back through visibilityOptions. A project area
							// produces a process-area scope and a team area a team-area-private
							// scope. Example: a team-area owner T with parent project P gives
							// options [T, P]; choosing P writes a process-area scope, choosing T a
							// team-area-private scope.
							int i = visibilityCombo.getSelectionIndex();
							IProcessArea processArea = visibilityOptions[i];
							Object o = null;
							if (processArea instanceof IProjectArea) {
								IProcessAreaScope paScope = IReadScope.FACTORY.createProcessAreaScope();
								o = paScope;
							} else if (processArea instanceof ITeamArea) {
								o = IReadScope.FACTORY.createTeamAreaPrivateScope();
							}
							workingCopy.setReadScope((IReadScope) o);
						}
					}
					// Default selection, such as Enter on the combo, is handled the same as a
					// normal selection.
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
			}
			// Fills the owner and visibility controls from the working copy once here; later
			// changes arrive through changeListener.
			updateOwner();
			updateVisibility();
		} else if (workingCopy.isSnapshot()) {
			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_creatorLabel);
			ownerControl= new OwnerControl(toolkit, infoComposite, "creator"); //$NON-NLS-1$
			GridDataFactory.defaultsFor(ownerControl).grab(true, false).span(2,1).applyTo(ownerControl);

			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_createdLabel);
			creationDateLabel= new Text(infoComposite, SWT.READ_ONLY);
			GridDataFactory.defaultsFor(creationDateLabel).grab(true, false).span(2,1).applyTo(creationDateLabel);

			toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_ModifiedOn);
			modificationDateLabel= new Text(infoComposite, SWT.READ_ONLY);
			GridDataFactory.defaultsFor(modificationDateLabel).grab(true, false).span(2,1).applyTo(modificationDateLabel);

			updateSnapshotDetails();
		}

		// Display the description for the workspace in a text control.
		Label textLabel= toolkit.createLabel(infoComposite, Messages.TeamPlaceOverviewPage_descriptionLabel);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(textLabel);

		descriptionText= toolkit.createText(infoComposite, "", SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);  //$NON-NLS-1$
		if (workingCopy.isWorkspace() || workingCopy.isStream()) {
			// Descriptions of workspaces and streams are limited to 4 * 8192 = 32768 characters;
			// snapshot descriptions get no limit in this control.
			descriptionText.setTextLimit(4 * 8192);
		}
		
		// Compute the preferred size for three lines of text
	    int h = calcTextHeight(descriptionText, 3);
		// hint(1, h) gives the text a preferred width of 1, so its width comes from grab, and a
		// preferred height of about three lines.
		GridDataFactory.fillDefaults().grab(true, true).hint(1, h).span(2,1).applyTo(descriptionText);
		updateDescription();
		descriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The listener is taken off while the description is written. Otherwise the
				// DESCRIPTION notification would call updateDescription, which would set the text
				// of this control again and fire this ModifyListener once more.
				workingCopy.removeListener(changeListener);
				workingCopy.setDescription(descriptionText.getText());
				workingCopy.addListener(changeListener);
			}});

		return infoSection;
	}

	/**
	 * Height is the font's line height times numRows plus the control's trim. Example: a 15-pixel
	 * line and 3 rows give 45 pixels, and computeTrim then adds the border and scroll bar. The GC
	 * is disposed right after reading the metrics, because only the FontMetrics values are needed.
	 */
	private int calcTextHeight(Text text, int numRows) {
	    GC gc = new GC(text);
	    FontMetrics fm = gc.getFontMetrics();
	    gc.dispose();
	    int h = fm.getHeight() * numRows;
	    Rectangle r = text.computeTrim(0, 0, 250, h);
	    return r.height;
	}
	
	/**
	 * For snapshots, there is a list of links to create a workspace or stream from this snapshot and
	 * to compare the "before" (original) snapshot of this snapshot with another snapshot or a workspace
	 */
	private Section createLinksSection(Composite parent) {
		FormToolkit toolkit= getManagedForm().getToolkit();
		Section section= createSection(toolkit, parent, Section.TITLE_BAR, Messages.TeamPlaceOverviewPage_linksTitle);
		Composite composite= toolkit.createComposite(section);
		section.setClient(composite);
		GridLayoutFactory.fillDefaults().spacing(LayoutConstants.getSpacing()).applyTo(composite);
		
		// The resource manager is tied to the composite, so the images created here are released
		// when the composite is disposed.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), composite);

		final FormText formText= toolkit.createFormText(composite, true);
		formText.setImage("workspace", resourceManager.createImage(ImagePool.CREATE_WORKSPACE)); //$NON-NLS-1$
		formText.setImage("stream", resourceManager.createImage(ImagePool.CREATE_STREAM)); //$NON-NLS-1$
		formText.setImage("compare", resourceManager.createImage(ImagePool.CHANGES_VIEW_ICON)); //$NON-NLS-1$
		
		String content= "<form>" + //$NON-NLS-1$
			"<li style=\"image\" value=\"workspace\"><a href=\"newWorkspace\">" +  //$NON-NLS-1$
			Messages.TeamPlaceOverviewPage_createNewRepositoryWorkspace +
			"</a></li>" + //$NON-NLS-1$
			"<li style=\"image\" value=\"stream\"><a href=\"newStream\">" +  //$NON-NLS-1$
			Messages.TeamPlaceOverviewPage_createNewStream +
			"</a></li>" + //$NON-NLS-1$
			"<li style=\"image\" value=\"compare\"><a href=\"compareWithSnapshot\">" +   //$NON-NLS-1$
				Messages.TeamPlaceOverviewPage_compareWithSnapshot +
			"</a></li>" +  //$NON-NLS-1$
			"<li style=\"image\" value=\"compare\"><a href=\"compareWithWorkspace\">" + //$NON-NLS-1$
				Messages.TeamPlaceOverviewPage_compareWithOr + 
			"</a></li>" +  //$NON-NLS-1$
			"</form>"; //$NON-NLS-1$
		// Tags are parsed so the list items and links render, and plain URLs are not turned into
		// links.
		formText.setText(content, true, false);
		// Screen readers get the first link's text as the name of the whole FormText control.
		formText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result= Messages.TeamPlaceOverviewPage_createNewRepositoryWorkspace;
				}
			}
		});
		// Hovering over a link shows its label in the editor's status line, and leaving the link
		// clears it.
		formText.addHyperlinkListener(new IHyperlinkListener() {
			public void linkExited(HyperlinkEvent e) {
				IStatusLineManager mgr= getEditor().getEditorSite().getActionBars().getStatusLineManager();
				mgr.setMessage(null);
			}
			
			public void linkEntered(HyperlinkEvent e) {
				IStatusLineManager mgr= getEditor().getEditorSite().getActionBars().getStatusLineManager();
				mgr.setMessage(e.getLabel());
			}
			
			public void linkActivated(HyperlinkEvent e) {
				Object href = e.getHref();
				// The href keys must match the href values in the markup above; an unknown href
				// does nothing.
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
		// The comparison starts from the working copy's original snapshot, not from any unsaved
		// edits.
		CompareWithSnapshotWizard.open(getSite().getShell(), getSite().getPage(), workingCopy.getOriginalSnapshot());
	}
	
	private void doCompareSnapshotWithWorkspaceOrStream() {
		IBaselineSet snapshot= workingCopy.getOriginalSnapshot();
		ITeamRepository repo= ClientRepositoryUtil.getRepository(snapshot);;
		// Asks the user for a workspace; cancelling returns null, and then no comparison opens.
		AbstractPlaceWrapper workspace= WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getSite().getShell(), repo, null,
			null, WORKSPACES_OR_STREAMS.WORKSPACES, true, null, 
			null, false);
		if (workspace != null) {
			// The snapshot id uses the working copy's repository, and the workspace id uses the
			// repository of the chosen wrapper.
			ChangesViewConverter.compare(getSite().getPage(), BaselineSetId.create(workingCopy.getRepository(), snapshot), 
					WorkspaceId.create(workspace.getRepository(), workspace.getWorkspace()));
		}
	}
	
	/**
	 * Manages creation, stylizing, and initialization of <code>Button</code> 
	 * controls so that they have the correct layout behaviour in the column.
	 * 
	 * @param parent the parent within which creation should occur
	 * @param text the push button text
	 * @param listener the listener for selection events
	 * 
	 * @return <code>Button</code>
	 */
	private Button createPushButton(Composite parent, String text, SelectionListener listener) {
		// Button width is the larger of its natural width and the platform's minimum button width,
		// so short labels such as "Add" still give full-size buttons; top alignment keeps buttons
		// from stretching to the height of the table.
		FormToolkit toolkit= getManagedForm().getToolkit();
		Button button= toolkit.createButton(parent, text, SWT.PUSH);
		button.addSelectionListener(listener);
	    int minX= Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
	    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, SWT.DEFAULT).applyTo(button);
		return button;
	}

	private Section createSection(FormToolkit toolkit, Composite parent, int sectionStyles, String title) {
		// Every section gets LEFT_TEXT_CLIENT_ALIGNMENT added to the styles the caller passes.
		Section section= toolkit.createSection(parent, sectionStyles | Section.LEFT_TEXT_CLIENT_ALIGNMENT);
		section.setText(title);
		return section;
	}

	@Override
	public void dispose() {
		// Detaches from the working copy first, then nulls it; asynchronous callbacks still queued
		// check workingCopy for null and then do nothing.
		workingCopy.removeListener(changeListener);
		workingCopy= null;
		changeListener= null;
		collaborationsDoubleClickHandler= null;
		// The collaboration viewer and its column exist only for non-snapshots, so they are
		// guarded; the component viewer and column are always created and are not.
		if (collaborationsViewer != null) {
			collaborationsViewer.setDoubleClickHandler(null);
			ISelectionProvider selectionProvider= collaborationsViewer.getSelectionProvider();
			if (selectionProvider != null) {
				selectionProvider.removeSelectionChangedListener(updateEnablementListener);
			}
		}
		ISelectionProvider selectionProvider= componentsViewer.getSelectionProvider();
		if (selectionProvider != null) {
			selectionProvider.removeSelectionChangedListener(updateEnablementListener);
		}
		updateEnablementListener= null;
		if (collaborationsLabelColumn != null) {
			collaborationsLabelColumn.setComparator(null);
			collaborationsLabelColumn.dispose();
			collaborationsLabelColumn= null;
		}
		collaborationsComparator= null;
		componentsLabelColumn.setComparator(null);
		componentsComparator= null;
		componentsLabelColumn.dispose();
		componentsLabelColumn= null;
		if (repositoryViewer != null) {
			selectionProvider= repositoryViewer.getSelectionProvider();
			if (selectionProvider != null) {
				selectionProvider.removeSelectionChangedListener(selectionChangedListener);
			}
		}
		selectionChangedListener= null;
		// Relies on addTextControls having supplied textActionHandler before disposal.
		textActionHandler.setDeleteAction(null);
		// The global Rename handler is cleared only if it is still this page's action, so a
		// handler installed by someone else is kept.
		if (getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.RENAME.getId()) == renameComponentAction) {
			getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.RENAME.getId(), null);
		}
		renameComponentAction= null;
		collaborationsLabelProvider= null;
		componentsLabelProvider= null;
		if (openCollaborationAction != null) {
			openCollaborationAction.dispose();
		}
		openCollaborationAction= null;
		ownerControl= null;
		runner= null;
		initialize(null);
		super.dispose();
	}
	
	private void doAddCollaboration() {
		// Existing collaborations and the working copy's own workspace are passed as handles to
		// leave out, so the dialog offers neither duplicates nor the workspace itself.
		List<IWorkspaceHandle> toIgnore= new ArrayList<IWorkspaceHandle>();
		for (CollaborationEntry entry: workingCopy.getCollaborations().toCollection()) {
			toIgnore.add(entry.getHandle());
		}
		if (workingCopy.getWorkspaceWrapper() != null) {
			toIgnore.add(workingCopy.getWorkspaceWrapper().getWorkspace());
		}
		ITeamRepository repo= workingCopy.getRepository();
		AbstractPlaceWrapper pw= WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(
				getSite().getShell(), repo, null, null, 
				WORKSPACES_OR_STREAMS.STREAMS, true, null, toIgnore, false);
		// Null means the user cancelled the dialog.
		if (pw == null) {
			return;
		}
		// The new entry is selected at once, which also triggers updateEnablement through the
		// selection listener.
		CollaborationEntry entry= workingCopy.addCollaboration(pw);
		collaborationsViewer.getSelectionProvider().setSelection(new StructuredSelection(entry));
	}
	
	private void doAddComponent() {
		if (!confirmComponentOperation()) {
			return;
		}
		
		// Each callback path adds to the working copy and then recomputes enablement; Load on
		// Save, for example, depends on the list of components to add.
		AddComponentWizard.ICallback callback= new AddComponentWizard.ICallback() {			
			public void addComponentsFromWorkspace(List<WorkspaceComponentWrapper> toAdd) {
				workingCopy.addComponentsFromWorkspace(getSite().getShell(), toAdd, true);
				
				updateEnablement();
			}
			
			public void addComponentsFromSnapshot(SnapshotWrapper toAdd) {
				workingCopy.addComponentsFromSnapshot(getSite().getShell(), toAdd.getSnapshot(), true);
				
				updateEnablement();
			}

			public void addComponentFromBaseline(BaselineWrapper toAdd) {
				workingCopy.addComponentFromBaseline(getSite().getShell(), toAdd);
				
				updateEnablement();
			}
		};
		// The working copy's own workspace is excluded from the wizard's sources when there is
		// one; a new workspace has no wrapper yet, so nothing is excluded.
		IWorkspaceHandle toIgnore= workingCopy.getWorkspaceWrapper() == null ? null : 
			workingCopy.getWorkspaceWrapper().getWorkspace();
		AddComponentWizard wizard= new AddComponentWizard(workingCopy.getRepository(), toIgnore, callback);
		 
		WizardDialog dialog= new WizardDialog(getSite().getShell(), wizard);
		dialog.open();
	}
	
	private void doBrowseProcessArea() {
		ITeamRepository repo= workingCopy.getRepository();
		// A null result (no area chosen) leaves the owner unchanged.
		IProcessArea result= TeamAreaPicker.selectProcessArea(getSite().getShell(), repo, false, true);
		if (result != null) {
			doSetOwner(result);
		}
	}
	
	private void doBrowseContributor() {
		final ITeamRepository repo= workingCopy.getRepository();
		try {
			// The picker returns only an item id; the full contributor is fetched in the
			// background below. An OperationCanceledException escaping the picker ends the browse
			// without changing the owner.
			final ItemId<IContributor> contributor= ContributorPicker.pickContributor(UIContext.createShellContext(getSite().getShell()), Messages.TeamPlaceOverviewPage_selectUser, 
				Messages.TeamPlaceOverviewPage_selectUserMsg, repo, Collections.EMPTY_LIST);
			// Display and control are captured here on the UI thread, because the operation runs
			// elsewhere and must post its result back; greedyExec receives the browse button as
			// the control.
			final Display display= Display.getCurrent();
			final Control c= browseButton;
			getOperationRunner().enqueue(Messages.TeamPlaceOverviewPage_fetchingContributor, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				    SubMonitor progress= SubMonitor.convert(monitor, 100);
				    // Uses half of the 100 progress units for the fetch.
				    final IContributor theContributor= (IContributor) RepoFetcher.fetchCurrent(repo, contributor, progress.newChild(50));
				    SWTUtil.greedyExec(display, c, new Runnable() {
						public void run() {
							doSetOwner(theContributor);
						}
					});
				}
			});
		} catch (OperationCanceledException e) {
			// OK
		}
	}
	
	private void doEditCollaboration(CollaborationEntry entry) {
		EditCollaborationDialog dialog= new EditCollaborationDialog(getSite().getShell(), workingCopy, entry, 
			getOperationRunner());
		// Labels are refreshed only if the dialog closes with OK.
		if (dialog.open() == IDialogConstants.OK_ID)
			collaborationsLabelProvider.updateAll();
	}

	private void doBrowseVisibility() {
		// The picker starts from the current read scope; on OK the new scope is written to the
		// working copy, whose VISIBILITY notification then updates the label.
		VisibilityPicker picker= new VisibilityPicker(getSite(), workingCopy.getRepository(), workingCopy.getReadScope(), false, com.ibm.team.internal.filesystem.ui.picker.Messages.VisibilityPicker_DIALOG_DESCRIPTION);
		if (picker.open() == IDialogConstants.OK_ID) {
			workingCopy.setReadScope(picker.getReadScope());
		}
	}
	
	private void doNewComponent() {
		if (!confirmComponentOperation()) {
			return;
		}
		
		// The component-name validator from WorkspaceUtil checks the name before OK can be
		// pressed; cancelling adds nothing.
		InputDialog dialog= new InputDialog(getSite().getShell(), 
			Messages.TeamPlaceOverviewPage_componentsNewTitle, 
			Messages.TeamPlaceOverviewPage_componentsNewMsg, "",  //$NON-NLS-1$ 
			WorkspaceUtil.getComponentNameValidator());
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}
		String name= dialog.getValue();
		
		// The new entry is selected, so the user can rename or remove it at once.
		ComponentEntry component= workingCopy.addComponent(name);
		componentsViewer.getSelectionProvider().setSelection(new StructuredSelection(component));
	}
	
	private void doNewWorkspace() {
		IBaselineSet snapshot= workingCopy.getOriginalSnapshot();
		ITeamRepository repo= workingCopy.getRepository();
		// A new workspace editor opens, owned by the logged-in contributor of this repository,
		// based on the original snapshot and with a private read scope.
		ContributorWrapper contributor= new ContributorWrapper(repo.loggedInContributor());
		TeamPlacePart2.open(getSite().getPage(), TeamPlaceEditorInput.newWorkspace()
				.setOwner(contributor).setRepository(repo)
				.setOriginalSnapshot(snapshot).setReadScope(IReadScope.FACTORY.createPrivateScope()));
	}

	private void doNewStream() {
		IBaselineSet snapshot= workingCopy.getOriginalSnapshot();
		ITeamRepository repo= workingCopy.getRepository();
		// A new stream gets only repository and snapshot; owner and read scope are left for the
		// user to set in the new editor.
		TeamPlacePart2.open(getSite().getPage(), TeamPlaceEditorInput
				.newStream().setRepository(repo).setOriginalSnapshot(snapshot));
	}

	private void doRemoveCollaborations() {
		List<CollaborationEntry> collaborations= getCollaborationSelection();
		if (collaborations.size() > 0) {
			Table table= collaborationsViewer.getTable();
			int[] selectionIndices= table.getSelectionIndices();
			if (selectionIndices.length > 0) {
				// Picks the row to select after removal. It starts at the last row that remains
				// and is lowered to the smallest selected index. Example: 5 rows with rows 1 and 3
				// selected gives 5-2-1 = 2, lowered to 1, which afterwards holds the former row 2.
				// Selecting the last two of 5 gives 2, the new last row. Removing all rows gives
				// -1, so nothing is selected.
				int newIndex= table.getItemCount() - selectionIndices.length - 1;
				for (int i= 0; i < selectionIndices.length; i++) {
					if (selectionIndices[i] < newIndex) {
						newIndex= selectionIndices[i];
					}
				}
				
				// Indices are computed before removal, because the table's selection and item
				// count change once the working copy drops the entries.
				workingCopy.removeCollaborations(collaborations);
				collaborationsLabelProvider.updateAll();
				
				if (newIndex > -1 && newIndex <= table.getItemCount()) {
					Object data= table.getItem(newIndex).getData();
					StructuredSelection selection= new StructuredSelection(data);
					collaborationsViewer.getSelectionProvider().setSelection(selection);
				}
			}
		}
	}

	private List<CollaborationEntry> getCollaborationSelection() {
		return collaborationsViewer.getSelection().toList();
	}

	private void doRemoveComponents() {
		List<ComponentEntry> components= getComponentSelection();
		if (!components.isEmpty()) {
			if (!confirmComponentOperation()) {
				return;
			}
			Table table= componentsViewer.getTable();
			int[] selectionIndices= table.getSelectionIndices();
			if (selectionIndices.length > 0) {
				// Same post-removal selection rule as for collaborations: the lowest removed
				// index, or the new last row if that is lower.
				int newIndex= table.getItemCount() - selectionIndices.length - 1;
				for (int i= 0; i < selectionIndices.length; i++) {
					if (selectionIndices[i] < newIndex) {
						newIndex= selectionIndices[i];
					}
				}
				
				workingCopy.removeComponents(components);
				
				if (newIndex > -1 && newIndex <= table.getItemCount()) {
					Object data= table.getItem(newIndex).getData();
					StructuredSelection selection= new StructuredSelection(data);
					componentsViewer.getSelectionProvider().setSelection(selection);
				}
			}
		}
	}
	
	private void doRenameComponent(ComponentEntry entry) {
		// The dialog starts with the current name and validates like the New dialog; cancelling
		// leaves the name unchanged.
		InputDialog dialog= new InputDialog(getSite().getShell(),
			Messages.TeamPlaceOverviewPage_componentsRenameTitle,
			Messages.TeamPlaceOverviewPage_componentsRenameMsg, entry.getName(),  
			WorkspaceUtil.getComponentNameValidator());
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}
		String name= dialog.getValue();
		workingCopy.setComponentName(entry, name);
		// Labels are refreshed explicitly after the name is set, so the table shows the new name.
		updateComponentLabels();
	}
	
	private void doReplaceComponent(final ComponentEntry toReplace) {
		if (!confirmComponentOperation()) {
			return;
		} 
		
		// Only entries with a backing component can be replaced; for others the method does
		// nothing.
		final ComponentWrapper backingComponent = toReplace.getBackingComponent();
		if (backingComponent != null) {
			IPartResult<ItemNamespace> callback= new IPartResult<ItemNamespace>() {
				// The wizard's result is an item namespace; it is turned into a wrapper in the
				// background, and the replacement is applied on the UI thread. A baseline wrapper
				// replaces from the baseline and a workspace component wrapper from the workspace;
				// any other wrapper type is ignored.
				public void setResult(final ItemNamespace result) {
					final Display d= Display.getCurrent();
					getOperationRunner().enqueue(Messages.TeamPlaceOverviewPage_replacingComponent, new RepositoryOperation() {
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
							final Object wrapper = WrapperUtil.createWrapperFromNamespace(result, monitor);
							SWTUtil.greedyExec(d, new Runnable() {
								public void run() {
									// The page may have been disposed while the operation ran;
									// dispose sets workingCopy to null, so the replacement is then
									// dropped.
									if (workingCopy != null) {
										if(wrapper instanceof BaselineWrapper) {
											BaselineWrapper replacement = (BaselineWrapper) wrapper;
											workingCopy.replaceComponentFromBaseline(getSite().getShell(), toReplace, replacement);
										} else if(wrapper instanceof WorkspaceComponentWrapper) {
											WorkspaceComponentWrapper replacement= (WorkspaceComponentWrapper)wrapper;
											workingCopy.replaceComponentFromWorkspace(getSite().getShell(), toReplace, replacement);
										}
									}
								}
							});
						}
					});
				}
			};

			IWorkspaceHandle sourceWorkspace = workingCopy.getWorkspaceWrapper() == null ? null : workingCopy.getWorkspaceWrapper().getWorkspace();
			CollaborationEntry collab = workingCopy.getCurrentCollaboration();
			// The current collaboration widens the wizard's search scope, unless there is none or
			// it is marked deleted.
			IWorkspaceHandle additionalScope = (collab == null || collab.isDeleted()) ? null : collab.getHandle();
			ReplaceComponentWizard wizard= new ReplaceComponentWizard(sourceWorkspace, additionalScope, backingComponent, callback, true, false);
			wizard.setDescription(Messages.TeamPlaceOverviewPage_ReplaceComponentDescription);
			wizard.setWindowTitle(Messages.TeamPlaceOverviewPage_ReplaceComponentTitle);
			 
			WizardDialog dialog= new WizardDialog(getSite().getShell(), wizard);
			dialog.open();
		}
	}

	private void doSetDefaultCollaboration(CollaborationEntry entry) {
		workingCopy.setDefaultCollaboration(entry);
		collaborationsLabelProvider.updateAll();
	}
	
	private void doSetCurrentCollaboration(CollaborationEntry entry) {
		workingCopy.setCurrentCollaboration(entry);
		collaborationsLabelProvider.updateAll();
	}

	private void doSetOwner(IAuditable owner) {
		// workingCopy is null once the page is disposed, which happens when this runs late from
		// doBrowseContributor's background fetch.
		if (workingCopy != null) {
			workingCopy.setOwner(owner);
			if (owner != null) {
				// A team-area owner also gets its project area fetched as parent owner, which the
				// stream visibility combo offers as a second choice.
				if (owner instanceof ITeamArea) {
					doSetParentOwner((ITeamArea) owner);
				}
				// Any non-null owner change on a stream resets visibility to a process-area scope;
				// a null owner clears it without further steps.
				if (workingCopy.isStream()) {
					workingCopy.setReadScope(IReadScope.FACTORY.createProcessAreaScope());
				}
			}
		}
	}

	private void doSetParentOwner(final ITeamArea owner) {
		
		final Display d= Display.getCurrent();
		// Fetches the team area's complete project area in the background and stores it as parent
		// owner on the UI thread; both stages check workingCopy for null in case the page was
		// disposed.
		getOperationRunner().enqueue(Messages.TeamPlaceOverviewPage_replacingComponent, new RepositoryOperation() {
		public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
			if (workingCopy != null) {
				if (owner != null) {	
					IProjectAreaHandle projectArea = owner.getProjectArea();
					IItemManager itemManager = workingCopy.getRepository().itemManager();
					final IAuditable fetchedProjectArea = (IAuditable)itemManager.fetchCompleteItem(projectArea, IItemManager.DEFAULT, monitor);
					SWTUtil.greedyExec(d, new Runnable() {
						public void run() {
							if (workingCopy != null) {								
								workingCopy.setParentOwner(fetchedProjectArea);
							}
						}
					});
				}
			}
		}
		});
		
	}
	

	private void updateOwner() {
		if (ownerControl != null) {
			// Snapshots show their creator; workspaces and streams show the owner.
			if (workingCopy.isSnapshot()) {
				ownerControl.setOwner(workingCopy.getSnapshotCreator());
			} else {
				IAuditable owner = workingCopy.getOwner();
				ownerControl.setOwner(owner);
				if (workingCopy.isStream()) {
					// A team-area owner enables the combo, because the team and its project are
					// both possible scopes, and starts the parent fetch. A project-area owner
					// disables the combo, because it is then the only option. Other owners leave
					// the combo state as it is.
					if (owner instanceof ITeamArea) {
						doSetParentOwner((ITeamArea) owner);
						visibilityCombo.setEnabled(true);
					} else if (owner instanceof IProjectArea) {
						visibilityCombo.setEnabled(false);
					}
				}
			}
		}	
	}

	private void updateVisibility() {
		// Workspace branch: the label shows the scope's short description; a null scope leaves the
		// previous text in place.
		if (visibilityControl != null && !visibilityControl.isDisposed()) {
			IReadScope readScope= workingCopy.getReadScope();
			if (readScope == null) {
				return;
			}

			//set text to short description of scope
			String text = IReadScopeDescriber.FACTORY.shortDescription(readScope);
			//if contributor scope has a process area name add that as well
			if (readScope instanceof IContributorDeferringScope) {
				IAuditableHandle scope= ((IContributorDeferringScope) readScope).getScope();
				if (scope instanceof IProcessArea) {
					text += " (" + ((IProcessArea)scope).getName() + ")";    //$NON-NLS-1$//$NON-NLS-2$
				}
			}
			visibilityControl.setText(text);
			// Re-layouts the parent, because the label wraps and the new text can change its
			// height.
			visibilityControl.getParent().layout();
		} else if (visibilityCombo != null && workingCopy.isStream()) {
			IAuditable owner= workingCopy.getOwner();
			if (owner instanceof IProjectArea) {
				visibilityOptions = new IProcessArea[] {(IProcessArea) owner};
				setInput(visibilityOptions);
				select((IProcessAreaHandle) owner);
			} else if (owner instanceof ITeamArea) {
				IReadScope readScope= workingCopy.getReadScope();
				
				if (workingCopy.getParentOwner() != null) {
					visibilityOptions = new IProcessArea[] {(IProcessArea) owner, (IProcessArea) workingCopy.getParentOwner()};
				} else {
					visibilityOptions = new IProcessArea[] {(IProcessArea) owner};
				}
				setInput(visibilityOptions);
				// A process-area scope selects the parent project and a team-area-private scope
				// selects the team itself, the reverse of the mapping in the combo's selection
				// listener.
				if (readScope instanceof IProcessAreaScope) {
					if (owner instanceof IProjectArea) {
						select((IProcessAreaHandle) owner);
					} else if (owner instanceof ITeamArea) {
						select((IProcessAreaHandle) workingCopy.getParentOwner());
					}
				} else if (readScope instanceof ITeamAreaPrivateScope) {
					select((IProcessAreaHandle) owner);
				}
			}
		}
	}
	
	/**
	 * Puts process-area names into the combo in array order; callers pass visibilityOptions, so
	 * combo indices stay aligned with it.
	 */
	public void setInput(IProcessArea[] input) {
		String [] items = new String[input.length];
		for (int i = 0; i < input.length; ++i) {
			IProcessArea processArea = input[i];
			items[i] = processArea.getName();
		}
		visibilityCombo.setItems(items);
	}
	
	/**
	 * Selects the first option with the same item id; if no option matches, the combo selection is
	 * left unchanged.
	 */
	public void select(IProcessAreaHandle newSelection) {	
		for (int i = 0; i < visibilityOptions.length; ++i) {
			if (visibilityOptions[i].sameItemId(newSelection)) {
				visibilityCombo.select(i);
				break;
			}
		}
	}

	private void updateSnapshotDetails() {
		// Refreshes the creator hyperlink along with the dates, since updateOwner shows the
		// creator for snapshots.
		updateOwner();
		if (creationDateLabel != null) {
			IBaselineSet snapshot= workingCopy.getOriginalSnapshot();
			// Dates are written only when the date fields exist and the working copy has an
			// original snapshot.
			if (snapshot != null) {
				creationDateLabel.setText(BaselineLabelProvider.getDate(snapshot.getCreationDate()));		
				modificationDateLabel.setText(BaselineLabelProvider.getDate(snapshot.modified()));
			}
		}
	}

	private void updateDescription() {
		if (descriptionText != null) {
			descriptionText.setText(workingCopy.getDescription());
		}
	}

    public void setFocus() {
        // Returns focus to the part that last had it if there is one. Otherwise a new workspace or
        // stream focuses the repository combo, and an existing one focuses the owner Browse
        // button; snapshots have neither control.
        if (getLastActivePart() != null) {
            getLastActivePart().setFocus();
        } else if (repositoryViewer != null && workingCopy.isCreation()) {
            repositoryViewer.getControl().setFocus();
        } else if (browseButton != null) {
            browseButton.setFocus();
        }
    }
    
	private void updateComponentLabels() {
		if (componentsLabelProvider != null) {
			componentsLabelProvider.updateAll();
		}
	}

	/**
	 * Updates ui Control enablement state from workingCopy
	 */
	private void updateEnablement() {
		// The repository combo, or else the owner control, serves as a disposal check, so late
		// notifications after the controls are disposed do nothing.
		final Control first= repositoryViewer != null ? repositoryViewer.getControl() : ownerControl;
		if (first != null && first.isDisposed()) {
			return;
		}
		final boolean isCreation= workingCopy.isCreation();
		final boolean isBusy= workingCopy.isBusy();
		final boolean isWorkspace= workingCopy.isWorkspace();
		final boolean isStream= workingCopy.isStream();
		final boolean isSnapshot= workingCopy.isSnapshot();
		
		List<ComponentEntry> selectedComponents= getComponentSelection();
		final int numComponentsSelected= selectedComponents.size();
		final ComponentEntry selectedComponent= numComponentsSelected == 1 ? selectedComponents.get(0) : null;
		// Components can be edited only in workspaces and streams; snapshot components are
		// read-only.
		boolean areComponentsEditable= isWorkspace || isStream;

		if (repositoryViewer != null) {
			// The repository can be changed only while a new workspace or stream is being created,
			// and only while the working copy is not busy.
			repositoryViewer.getControl().setEnabled(isCreation && !isBusy);
		}
		if (browseButton != null) {
			browseButton.setEnabled(!isBusy);
		}
		
		if (browseVisibilityButton != null) {
			browseVisibilityButton.setEnabled(!isBusy);
		}

		if (ownerControl != null) {
			ownerControl.setEnabled(!isBusy);
		}
		if (descriptionText != null) {
			descriptionText.setEnabled(!isBusy);
		}
		if (!isSnapshot) {
			newComponentButton.setEnabled(areComponentsEditable && !isBusy);
			addComponentButton.setEnabled(areComponentsEditable && !isBusy && workingCopy.getRepository() != null);
			// Replace needs exactly one selected component that has a backing component item.
			replaceComponentButton.setEnabled(areComponentsEditable && !isBusy && selectedComponent != null && selectedComponent.getBackingComponentItem() != null);
			
			boolean enableRemove= areComponentsEditable && !isBusy && numComponentsSelected > 0;
			removeComponentsButton.setEnabled(enableRemove);

			boolean enableRename= areComponentsEditable && selectedComponent != null && selectedComponent.isEditable() && !isBusy;
			// Rename also needs the component table to have focus, so the global Rename command
			// does not act on a component while focus is elsewhere.
			renameComponentAction.setEnabled(enableRename && componentsHasFocus);
			
			List<CollaborationEntry> selectedCollaborations= getCollaborationSelection();
			final int numCollaborationsSelected= selectedCollaborations.size();
			final CollaborationEntry selectedCollaboration= numCollaborationsSelected == 1 ? selectedCollaborations.get(0) : null;
			
			addCollaborationButton.setEnabled(!isBusy && workingCopy.getRepository() != null);
			removeCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected > 0);
			// Evaluation stops early, so isDeleted is reached only when exactly one entry is
			// selected and selectedCollaboration is not null. Set Default and Set Current stay
			// disabled when the selected entry already holds that role; the test compares object
			// identity.
			setDefaultCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected == 1 && !selectedCollaboration.isDeleted() && workingCopy.getDefaultCollaboration() != selectedCollaboration);
			setCurrentCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected == 1 && !selectedCollaboration.isDeleted() && workingCopy.getCurrentCollaboration() != selectedCollaboration);
			editCollaborationButton.setEnabled(!isBusy && numCollaborationsSelected == 1 && !selectedCollaboration.isDeleted());
			
			if (loadOnSaveButton != null) {
				// Load on Save is enabled only while the working copy has pending components to
				// add.
				loadOnSaveButton.setEnabled(workingCopy.getComponentsToAdd().size() > 0);
			}
		}
		
		showComponentInRepositoryFilesViewButton.setEnabled(!isBusy && selectedComponents.size() > 0);
	}

	/**
	 * Selects a repository to connect to
	 * @param repo
	 */
	private void updateSelectedRepository(ITeamRepository repo) {
		// The repository is stored first, so doSetOwner and its follow-up fetches see the new
		// repository.
		workingCopy.setRepository(repo);

		// A new workspace defaults to the contributor logged in to the chosen repository.
		// Otherwise the owner is cleared unless it comes from the new repository. Example:
		// switching a stream owned by a team area from repository A to B clears the owner. An
		// existing null owner also gives a mismatch and is set to null again.
		if (workingCopy.isCreation() && workingCopy.isWorkspace()) {
			doSetOwner(repo.loggedInContributor());
		} else if (!repo.equals(workingCopy.getOwner() == null ? null : workingCopy.getOwner().getOrigin())) {
			// Clear owner for edit in order to force the user to re-select
			doSetOwner(null);
		}
	}

	/**
	 * Registers the description text so that the editor's cut, copy and paste handlers act on it.
	 * It has to be called after createFormContent, or descriptionText is still null and is not
	 * registered; the handler is kept for dispose.
	 */
	public void addTextControls(TextActionHandler textActionHandler) {
		this.textActionHandler= textActionHandler;
		if (descriptionText != null) {
			textActionHandler.addText(descriptionText);
		}
	}

	/**
	 * When the editor receives a new input naming a component, the selection criterion is updated
	 * to that component; inputs naming none leave the current criterion in place.
	 */
	public void showEditorInput(IEditorInput editorInput) {
		if (editorInput instanceof TeamPlaceEditorInput) {
			TeamPlaceEditorInput input= (TeamPlaceEditorInput)editorInput;
			if (input.getComponentToSelect() != null) {
				setComponentSelection(input.getComponentToSelect().getComponent());
			}
		}
	}
}
