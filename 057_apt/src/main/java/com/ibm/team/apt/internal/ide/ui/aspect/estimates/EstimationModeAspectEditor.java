/*
 * Builds the editor page for a process aspect with three sections: a progress-tracking mode combo
 * with an hours checkbox, a button that configures blocked work items, and a tree of development
 * lines and iterations in which iterations can be marked unplanned. doInit reads the aspect's
 * configuration element into fConfiguration and schedules two independent background jobs: one
 * decides whether the blocked button may be enabled, the other fills fAllIterations and
 * fUnplannedIterations. doCreateControl builds the widgets, and update() later copies that shared
 * state into them on the UI thread. saveState writes the configuration, the blocked settings and
 * the unplanned entries back.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.estimates;

import com.ibm.team.apt.internal.client.EstimateMode;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.Message;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.plantype.IBacklogIteration;
import com.ibm.team.apt.internal.common.process.AuditablePlanningItemStore;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.EstimateConfiguration;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.common.util.IFilter;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.blocked.BlockedConfiguration;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.blocked.BlockedHelper;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.blocked.WorkItemTypesDialog;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationViewer;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Provides a user interface for specifying the progress tracking method at
 * workitem level. Extends the {@link AbstractPlanAspectEditor} class.
 * 
 * 
 * @see EstimateMode
 */
public final class EstimationModeAspectEditor extends AbstractPlanAspectEditor {

	/**
	 * Copies the chosen mode's enum constant name into the configuration. It marks the editor
	 * dirty only when the stored name is null or differs. StructuredViewer.setSelection notifies
	 * listeners, so the reselect in update() passes through here, and the equality test keeps it
	 * from dirtying the editor.
	 */
	private final class EstimateChangeListener implements ISelectionChangedListener {
		
		public void selectionChanged(SelectionChangedEvent event) {
			
			if(fConfiguration != null){
				
				// The combo's input is EstimateMode.values(), so its elements are EstimateMode
				// constants.
				EstimateMode modeEstimate = (EstimateMode)((IStructuredSelection) event.getSelection()).getFirstElement();
				
				String valueString = modeEstimate.name();
				
				if(fConfiguration.getProgressMode() == null || !fConfiguration.getProgressMode().equals(valueString)){
		
					fConfiguration.setProgressMode(valueString);			
			
					setDirty();
				}
			}
		}
	}

	/**
	 * Shows each mode's display name instead of its constant name. Any other element falls back to
	 * LabelProvider's text.
	 */
	private final class EstimationLabelProvider extends LabelProvider {
		
		public String getText(Object element) {
			if (element instanceof EstimateMode) {
				return ((EstimateMode)element).getDisplayName();
			}
			return super.getText(element);
		}
	}
	
	/**
	 * Unwraps tree Nodes to the iteration or development line they carry before the standard
	 * labelling runs. Unplanned iterations then get a top-left overlay icon, blue text and a
	 * suffix bound through the decoration pattern.
	 */
	private final class UnplannedIterationLabelProvider extends StandardLabelProvider {
		
		public UnplannedIterationLabelProvider() {
			super(new ElementRemovedNotifierImpl());
		}
		
		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof Node<?>) {
				element = ((Node<?>)element).getElement();
			}
			super.updateLabel(label, element);
			if (element instanceof IIteration) {
				if (fUnplannedIterations.containsKey((IIteration)element)) {
					OverlayIcon newImage = new OverlayIcon(null, label.getImage(), new ImageDescriptor[] {ImagePool.ITERATION_UNPLANNED_OVR}, new Point(16,16), SWT.TOP | SWT.LEFT);
					// The overlaid image is created through the provider's resource manager rather
					// than as a raw SWT image.
					label.setImage(getResources().createImage(newImage));
					// fContainer must already be set, which doCreateControl does before the tree
					// exists.
					label.setForeground(fContainer.getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE));
					label.setText(NLS.bind(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_DECORATION_PATTERN, label.getText(), Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_DECORATION));
				}
			}
		}
	}
	
	/**
	 * Feeds the tree from a map of development line to the root Node of its iteration tree. The
	 * map keys are the top-level rows, and a line's children are the children of its root node.
	 * The root node carries no element, which is how getParent knows it has reached the top of a
	 * line.
	 */
	private final class UnplannedIterationContentProvider implements ITreeContentProvider {

		private ItemMap<IDevelopmentLine, Node<IIteration>> fInput;

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IDevelopmentLineHandle) {
				// The ItemMap is looked up with the development line handle itself.
				return (fInput.get((IDevelopmentLineHandle)parentElement)).getChildren().toArray();
			} else if (parentElement instanceof Node<?>) {
				return ((Node<?>)parentElement).getChildren().toArray();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		public Object getParent(Object element) {
			// If the parent node holds an iteration, that node is the parent. If it holds nothing,
			// it is the line's root, so the visible parent is the development line in
			// fAllIterations whose item id matches the iteration's line. fAllIterations is the
			// same map update() passes as input.
			if (element instanceof Node<?>) {
				Node<IIteration> node = ((Node<IIteration>)element).getParent();
				if (node.getElement() != null) {
					return node;
				}
				element = ((Node<IIteration>)element).getElement();
				if (element instanceof IIteration) {
					IDevelopmentLineHandle handle = ((IIteration)element).getDevelopmentLine();
					for (IDevelopmentLine line : fAllIterations.keySet()) {
						if (line.sameItemId(handle)) {
							return line;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Rows that are not Nodes are development lines; they always report children, so every
		 * line shows an expand arrow even when it has no iterations.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof Node<?>) {
				return !((Node<?>)element).getChildren().isEmpty();
			}
			return true;
		}

		public Object[] getElements(Object inputElement) {
			return fInput.keySet().toArray();
		}

		/**
		 * Drops only the reference to the input; the map itself is owned by the editor.
		 */
		public void dispose() {
			fInput = null;
		}

		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fInput = (ItemMap<IDevelopmentLine, Node<IIteration>>)newInput;
		}
	}
	
	/**
	 * Toolbar action that toggles whether the selected iteration is the unplanned iteration of its
	 * timeline. It listens to the tree's selection and enables itself only when the first selected
	 * row is a Node holding an IIteration.
	 */
	private final class MarkAsUnplannedAction extends Action implements ISelectionChangedListener {

		
		private final ISelectionProvider fProvider;

		public MarkAsUnplannedAction(ISelectionProvider provider) {
			fProvider = provider;
			// Registering here keeps enablement in step with the selection. Until the first
			// selection event, the Action keeps its default enabled state.
			fProvider.addSelectionChangedListener(this);
			setText(Messages.EstimationModeAspectEditor_LABEL_MARK_AS_UNPLANNED);
			setImageDescriptor(ImagePool.ITERATION_UNPLANNED);
		}

		@Override
		public void run() {
			// A row that is a development line, or an empty selection, yields null and the action
			// does nothing.
			final IIteration iteration = getSelectedIteration();
			if (iteration == null)
				return;
			// The editor is marked dirty before the job runs, so even a toggle that ends up
			// restoring the previous map contents leaves it dirty.
			setDirty();
			
			new PlanAspectJob() {
				@Override
				protected IStatus runBusy(IProgressMonitor monitor) throws Exception {
					IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(iteration);
					// The iteration's path is what gets stored, and doInit later turns it back
					// into an iteration with resolveIterationFromPath.
					String path = Iterations.createIterationPath(iteration, new AuditablePlanningItemStore(auditableClient), monitor);
					IItemManager itemManager = PlanningClientPlugin.getTeamRepository(iteration).itemManager();
					IDevelopmentLine timeline = (IDevelopmentLine)itemManager.fetchCompleteItem(iteration.getDevelopmentLine(), IItemManager.DEFAULT, monitor);
					// This is a toggle with one unplanned entry per timeline. For example, say A
					// and B belong to timeline T and A is marked. Marking B removes A's entry and
					// adds B. Marking B again takes the else branch and removes it. An existing
					// entry for this iteration whose timeline id differs from the fetched line is
					// also replaced.
					if (!fUnplannedIterations.containsKey(iteration) || !fUnplannedIterations.get(iteration).getId().equals(timeline.getId())) {
						Iterator<Map.Entry<IIteration, IBacklogIteration>> iter = fUnplannedIterations.entrySet().iterator();
						// Keys are gathered first and removed after the loop, so the map is not
						// changed while its entry set is being iterated.
						ItemList<IIteration> keys = new ItemArrayList<IIteration>(CMode.CURRENT_HANDLEONLY);
						while (iter.hasNext()) {
							Map.Entry<IIteration, IBacklogIteration> next = iter.next();
							if (next.getValue().getId().equals(timeline.getId())) {
								keys.add(next.getKey());
							}
						}
						for (IIteration key : keys) {
							fUnplannedIterations.remove(key);
						}
						// A blank backlog element is filled with the timeline id and path; these
						// two values are all saveState needs for the entry.
						IBacklogIteration instance = ConfigurationElementFactory.emptyInstance(IBacklogIteration.class);
						instance.setTimeLineId(timeline.getId());
						instance.setPath(path);
						fUnplannedIterations.put(iteration, instance);
					} else {
						fUnplannedIterations.remove(iteration);
					}
					
					
					return Status.OK_STATUS;
				}
			}.schedule();
		}
		
		public void selectionChanged(SelectionChangedEvent event) {
			IIteration iteration = getSelectedIteration();
			setEnabled(iteration != null);
		}
		
		/**
		 * Returns null for a non-structured or empty selection, for a first element that is not a
		 * Node, and for a Node whose element is not an iteration.
		 */
		protected IIteration getSelectedIteration() {
			ISelection selection = fProvider.getSelection();
			if (!(selection instanceof IStructuredSelection)) {
				return null;
			}
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			if (structuredSelection.isEmpty()) {
				return null;
			}
			Object firstElement = structuredSelection.getFirstElement();
			if (!(firstElement instanceof Node<?>)) {
				return null;
			}
			firstElement = ((Node<?>)firstElement).getElement();
			return firstElement instanceof IIteration ? (IIteration)firstElement : null;
		}
		
	}
	
	/**
	 * The identifier of this aspect editor
	 * <code>"com.ibm.team.apt.configuration.workItemProgressMode"</code>.
	 */
	public static final String ASPECT_ID = "com.ibm.team.apt.configuration.workItemProgressMode";
	
	/**
	 * Preferred tooltip size, computed once by createSize as 240 by 85 pixels.
	 */
	private static final Point PROCESS_SHARING_PREFERRED_SIZE= createSize();
	
	/**
	 * Height added to the tooltip. As a compile-time constant it already holds 15 when createSize
	 * runs, even though it is declared after the field that uses it.
	 */
	private static final int INCREASE_PREFERRED_HEIGHT = 15;
	
	/**
	 * The container that contains all SWT controls.
	 */
	private Composite fContainer;
	
	/**
	 * enable state.
	 */
	private ControlEnableState fEnableState;
	
	/**
	 * The combo viewer for {@link EstimateMode}.
	 */
	private ComboViewer fEstimateViewer;
	
	/**
	 * The viewer for messages about the unplanned {@link IIteration}s.
	 */
	private InformationViewer fInformationViewer;

	/**
	 * The tree viewer for {@link IIteration}s.
	 */
	private TreeViewer fTreeViewer;
	
	/**
	 * The aspect's estimate mode.
	 */
	private EstimateConfiguration fConfiguration;
	
	/**
	 * Storage for all development line iterations.
	 */
	private ItemMap<IDevelopmentLine, Node<IIteration>> fAllIterations = new ItemHashMap<IDevelopmentLine, Node<IIteration>>(CMode.CURRENT_HANDLEONLY);
	
	/**
	 * Storage for all unplanned iterations.
	 */
	private ItemMap<IIteration, IBacklogIteration> fUnplannedIterations = new ItemHashMap<IIteration, IBacklogIteration>(CMode.CURRENT_HANDLEONLY);
	
	/**
	 * The check box for estimates in hours.
	 */
	private Button fButtonEstimatesInHours;

	/**
	 * The button for configuring blocked workitems.
	 */
	private Button fButtonBlockedConfiguration;
	
	/**
	 * The warning image for process sharing.
	 */
	private Image fProcessSharingWarningImage;
	
	/**
	 * The configuration for blocked workitems.
	 */
	private final BlockedConfiguration fBlockedConfiguration = new BlockedConfiguration();

	/**
	 * Initializes the configuration and loads the iterations.
	 */
	protected void doInit(ProcessAspect aspect, boolean isRevert)
	{
		// get configuration settings
		ModelElement element = aspect.getConfigurationElement();
		// Without a stored element, a default configuration is used; the later sections assume
		// fConfiguration holds a valid mode name.
		if (element == null) {
			fConfiguration = new EstimateConfiguration();
		}
		else {
			fConfiguration = new EstimateConfiguration(element);
		}
		
		// Works out whether the blocked-work-items button may be enabled. canActivate is set only
		// when the process sharing warning is off and the permission, initialization and
		// no-existing-configuration checks all pass.
		new PlanAspectJob() {
			@Override
			protected IStatus runBusy(IProgressMonitor monitor) throws Exception {
				// The warning flag is set first because the canActivate decision below reads it
				// back.
				fBlockedConfiguration.setShowProcessSharingWarning(BlockedHelper.showProcessSharingWarning(getAspect(), isProcessConsumer()));
				IProjectAreaHandle pa = getProjectArea();
				// blocked work items can only be activated if we have the permission to save the xml document,
				// the project area is initialized, there is no configuration yet and no process sharing warning is shown
				if (BlockedHelper.hasPermission(pa, monitor) && isInitializedProjectArea(getProjectArea()) && !BlockedHelper.hasConfiguration(pa, monitor)) {
					if (!fBlockedConfiguration.isShowProcessSharingWarning()) {
						fBlockedConfiguration.setCanActivate(true);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		// Rebuilds the iteration data from the repository. Both jobs are scheduled independently,
		// and nothing here orders them against each other.
		new PlanAspectJob() {
			@Override
			protected IStatus runBusy(IProgressMonitor monitor) throws Exception {
				// Clearing first means a revert discards unplanned marks that were never saved.
				fUnplannedIterations.clear();
				fAllIterations.clear();
				
				IProjectAreaHandle projectAreaHandle = getProjectArea();
				IItemManager itemManager = PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager();
				IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(projectAreaHandle);
				IProjectArea projectArea = (IProjectArea)itemManager.fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, monitor);
				IDevelopmentLineHandle[] lines = projectArea.getDevelopmentLines();
				
				for (IDevelopmentLineHandle lineHandle : lines) {
					IDevelopmentLine line = (IDevelopmentLine)itemManager.fetchCompleteItem(lineHandle, IItemManager.DEFAULT, monitor);
					AuditablePlanningItemStore itemStore = new AuditablePlanningItemStore(auditableClient);
					// One full iteration tree is fetched per development line, keyed by the
					// fetched line.
					Node<IIteration> tree = Iterations.fetchIterationTree(line, itemStore, monitor);
					fAllIterations.put(line, tree);
				}
				
				List<IBacklogIteration> unplannedIterations = findConfigurationElements(IBacklogIteration.class, monitor);
				for (IBacklogIteration unplannedIteration : unplannedIterations) {
					// A stored entry whose path no longer resolves is left out of the map.
					// saveState writes only the map's values, so such an entry is not written
					// back.
					IIteration iteration = IterationsHelper.resolveIterationFromPath(projectArea, unplannedIteration.getPath(), auditableClient, monitor);
					if (iteration != null) {
						fUnplannedIterations.put(iteration, unplannedIteration);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * This methods creates the content of the control. First the widgets
	 * are created. Second their content is initialized based on the configuration settings.
	 * Additionally it specifies all listeners that handle the changes. Third the control is
	 * updated.
	 */
	public void doCreateControl(Composite container, FormToolkit toolkit)
	{
		// Stored first: update() does nothing while fContainer is null, and the tree label
		// provider uses it for colors.
		fContainer = container;
		GridLayoutFactory.fillDefaults().applyTo(container);
	
		Composite composite = createEstimateSection(container, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		
		composite = createBlockedSection(container, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		
		composite = createUnplannedIterationSection(container, toolkit);
		// Only the iteration section grabs vertical space; the other two keep their natural
		// height.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		
		UI.hookHelpListener(container, "com.ibm.team.apt.ide.ui.aspect_progress"); //$NON-NLS-1$
		// Pushes whatever state is already loaded into the new widgets.
		update();
	}

	protected Composite createEstimateSection(Composite parent,	FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR | ExpandableComposite.FOCUS_TITLE);
		section.setText(Messages.EstimationModeAspectEditor_ESTIMATE_ATTR_SECTION);
		
		Composite container = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(container);
		
		{
			Composite firstRowContainer = toolkit.createComposite(container);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(firstRowContainer);
			
			// The client is set before the rows are added; all rows live in this one container.
			section.setClient(container);
			
			{
				Label label = new Label(firstRowContainer, SWT.RIGHT);
				label.setText(Messages.EstimationModeAspectEditor_TRACK_PROGRESS);
				GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
			}
			
			{
				fEstimateViewer = new ComboViewer(firstRowContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
				GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fEstimateViewer.getControl());
				fEstimateViewer.setLabelProvider(new EstimationLabelProvider());
				fEstimateViewer.setContentProvider(new ArrayContentProvider());
				// The combo offers every EstimateMode constant. The initial selection uses
				// Enum.valueOf on the stored mode name, which must match a constant name exactly.
				fEstimateViewer.setInput(EstimateMode.values());

				// set current value
				EstimateMode mode = Enum.valueOf(EstimateMode.class, fConfiguration.getProgressMode());
				fEstimateViewer.setSelection(new StructuredSelection(mode), true);
				// The listener is added after the initial selection, so setting the current value
				// does not go through it.
				fEstimateViewer.addSelectionChangedListener(new EstimateChangeListener());
			}
		}
		
		{
			fButtonEstimatesInHours = new Button(container, SWT.CHECK);
			fButtonEstimatesInHours.setBackground(container.getBackground());
			GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fButtonEstimatesInHours);
			
			// set current value
			if (this.fConfiguration != null) {
				// Checked only when the format is Hours. Unchecking always writes Mixed, so any
				// other stored format becomes Mixed after one toggle.
				fButtonEstimatesInHours.setSelection(EstimateOutputFormat.Hours.equals(this.fConfiguration.getEstimateOutputFormat()));
			}
			else {
				fButtonEstimatesInHours.setSelection(false);
			}
	
			fButtonEstimatesInHours.setText(Messages.EstimationModeAspectEditor_ESTIMATE_FORMAT);
			fButtonEstimatesInHours.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Dirty is set even if there is no configuration to update.
					setDirty();
					if (fConfiguration != null) {
						fConfiguration.setEstimateOutputFormat(
								(fButtonEstimatesInHours.getSelection() 
											? EstimateOutputFormat.Hours 
											: EstimateOutputFormat.Mixed));
					}
				}
			});
		}
		return section;
	}

	protected Composite createBlockedSection(Composite parent,	FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | ExpandableComposite.FOCUS_TITLE);
		section.setText(Messages.EstimationModeAspectEditor_BLOCKED_SECTION);
		section.setDescription(Messages.EstimationModeAspectEditor_BLOCKED_SECTION_DESCRIPTION);
		
		Composite container = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(container);
		
		section.setClient(container);
	
		{
			Composite firstRowContainer = toolkit.createComposite(container);
			// A second column is laid out only when the warning label will be added beside the
			// button.
			int rowColumns = fBlockedConfiguration.isShowProcessSharingWarning() ? 2 : 1;
			GridLayoutFactory.fillDefaults().numColumns(rowColumns).applyTo(firstRowContainer);
			
			fButtonBlockedConfiguration= new Button(firstRowContainer, SWT.NONE);
			// The value known at creation time is used here; update() applies canActivate again
			// later.
			fButtonBlockedConfiguration.setEnabled(fBlockedConfiguration.canActivate());
			fButtonBlockedConfiguration.setBackground(container.getBackground());
			GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fButtonBlockedConfiguration);
	
			fButtonBlockedConfiguration.setText(Messages.EstimationModeAspectEditor_BLOCKED_BUTTON);
			fButtonBlockedConfiguration.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The dialog lists the site's work item types. An empty result changes neither
					// the selected types nor the dirty state.
					TypeCategory[] allTypes = BlockedHelper.getWorkItemTypes(getSite());
					fBlockedConfiguration.setAllWorkItemTypes(allTypes);
					List<TypeCategory> selectedTypes = WorkItemTypesDialog.openDialog(fContainer.getShell(), getSite(), Messages.EstimationModeAspectEditor_BLOCKED_DIALOG, Messages.EstimationModeAspectEditor_BLOCKED_DIALOG_MESSAGE, allTypes);
					if (!selectedTypes.isEmpty()) {
						fBlockedConfiguration.setSelectedWorkItemTypes(selectedTypes);
						setDirty();
					}
				}
			});
			if (fBlockedConfiguration.isShowProcessSharingWarning()) {
				// This image is owned by the editor and released in dispose().
				fProcessSharingWarningImage = ImagePool.WARNING_OBJ.createImage();
				final CLabel label = new CLabel(firstRowContainer, SWT.MULTI | SWT.WRAP);
				label.setImage(fProcessSharingWarningImage);
				TooltipSupport tooltipSupport = new TooltipSupport(label, true, false) {
					// Shows the tooltip only when the pointer lies in the image-sized area at the
					// label's origin, because Image.getBounds starts at 0,0.
					protected Object mapElement(int x, int y) {
						if (label != null && !label.isDisposed() && label.getImage() != null) {
							Rectangle bounds = label.getImage().getBounds();
							if (bounds.contains(x, y)) {
								return label;
							}
						}
						return null;
					}
					
					protected String getMarkup(Object element, boolean usedForHover) {
						return Messages.EstimationModeAspectEditor_BLOCKED_SHARED_PROCESS_WARNING;
					}
				};
				tooltipSupport.setPreferredFocusSize(PROCESS_SHARING_PREFERRED_SIZE);
				tooltipSupport.setPreferredHoverSize(PROCESS_SHARING_PREFERRED_SIZE);
			}
		}
		return section;
	}
	
	protected Composite createUnplannedIterationSection(Composite parent,	FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR | Section.DESCRIPTION | ExpandableComposite.FOCUS_TITLE);
		section.setText(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_SECTION);
		section.setDescription(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_SECTION_DESC);
		
		Composite container = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(container);
	
		section.setClient(container);
	
		{
			fInformationViewer = new InformationViewer(container, SWT.NONE);
			GridDataFactory.fillDefaults().applyTo(fInformationViewer.getControl());
			fInformationViewer.setLabelProvider(new InformationViewer.MessageLabelProvider());
			fInformationViewer.setContentProvider(new ArrayContentProvider());
			// Closing a message removes it from the list update() built and refreshes the viewer.
			// The next update() rebuilds the list, so the message can return.
			fInformationViewer.addInformationMessageListener(new InformationViewer.IInformationMessageListener() {
				public void closed(Object element) {
					((Collection)fInformationViewer.getInput()).remove(element);
					fInformationViewer.refresh();
				}
				
				public void clicked(Object element, String annotation) {
				}
			});
			
			fTreeViewer = new TreeViewer(container, SWT.BORDER);
			// The height hint is thirteen tree rows, and the tree does not grab extra vertical
			// space.
			GridDataFactory.fillDefaults().grab(true, false).hint(-1, fTreeViewer.getTree().getItemHeight() * 13).applyTo(fTreeViewer.getControl());
			fTreeViewer.setLabelProvider(new UnplannedIterationLabelProvider());
			fTreeViewer.setContentProvider(new UnplannedIterationContentProvider());
	
			// Gives the tree itself an accessible name, the section title; child items keep their
			// own names.
			fTreeViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if (e.childID == ACC.CHILDID_SELF) {
						e.result = Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_SECTION;
					}
				}
			});
			
			ToolBarManager toolBar = new ToolBarManager();			
			toolBar.add(new MarkAsUnplannedAction(fTreeViewer));
			
			// The toolbar with the mark action sits in the section's title area.
			section.setTextClient(toolBar.createControl(section));
		}
		return section;
	}

	/**
	 * Updates the control.
	 */
	protected void update()
	{
		// Nothing can be updated before doCreateControl has stored the container.
		if (fContainer == null) {
			return;
		}
		// The work runs later on the UI thread, so it can be called from the background jobs'
		// context.
		UI.asyncExec(fContainer, new Runnable() {
			public void run() {
				// Disables the whole container while busy and remembers the prior enable state. On
				// a later call that is not busy, it restores that state and forgets it.
				if (isBusy() && fEnableState == null) {
					fEnableState = ControlEnableState.disable(fContainer);
				}
				else if (fEnableState != null) {
					fEnableState.restore();
					fEnableState = null;
				}
				if (fEstimateViewer != null) {
					// Reselects the stored mode, which reaches EstimateChangeListener; the
					// listener ignores an unchanged value.
					EstimateMode mode = Enum.valueOf(EstimateMode.class, fConfiguration.getProgressMode());
					fEstimateViewer.setSelection(new StructuredSelection(mode)); 
				}
				if (fButtonEstimatesInHours != null) {
					if (fConfiguration != null) {
						fButtonEstimatesInHours.setSelection(EstimateOutputFormat.Hours.equals(fConfiguration.getEstimateOutputFormat()));
					}
					else {
						fButtonEstimatesInHours.setSelection(false);
					}
				}
				if (fButtonBlockedConfiguration != null) {
					fButtonBlockedConfiguration.setEnabled(fBlockedConfiguration.canActivate());
				}
				if (fAllIterations != null && fTreeViewer != null) {
					Object input = fTreeViewer.getInput();
					// The input is replaced only when it is a different object, so a refresh keeps
					// the tree's current expansion.
					if (input == null || !input.equals(fAllIterations)) {
						fTreeViewer.setInput(fAllIterations);
					}
					// Each unplanned iteration is searched depth-first in every line's tree. The
					// matching node is expanded through all levels so the marked iteration and its
					// subtree are shown.
					Iterator<IIteration> iter = fUnplannedIterations.keySet().iterator();
					while (iter.hasNext()) {
						final IIteration iteration = iter.next();
						for (Node<IIteration> node : fAllIterations.values()) {
							Node<IIteration> element = node.depthFirstIterator(new IFilter<IIteration>() {
								public boolean accept(IIteration element) {
									if (element != null && element.sameItemId(iteration)) {
										return true;
									}
									return false;
								}
							}).next();
							fTreeViewer.expandToLevel(element, TreeViewer.ALL_LEVELS);
						}
					}
					fTreeViewer.refresh();
					
					iter = fUnplannedIterations.keySet().iterator();
					// Builds warnings and notes for each unplanned iteration: a warning if
					// archived, and a note if it has a parent or has children in any loaded tree.
					// For example, an archived child iteration with sub-iterations produces three
					// messages.
					List<Message> messages = new ArrayList<Message>();
					while (iter.hasNext()) {
						IIteration iteration = iter.next();
						if (iteration.isArchived()) {
							messages.add(new Message(NLS.bind(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_VERIFY_ARCHIVED, iteration.getLabel()), Severity.WARNING));
						}
						if (iteration.getParent() != null) {
							messages.add(new Message(NLS.bind(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_VERIFY_PARENT, iteration.getLabel()), Severity.INFO));
						}
						for (Node<IIteration> node : fAllIterations.values()) {
							Node<IIteration> thisNode = node.find(iteration);
							if (thisNode != null && !thisNode.getChildren().isEmpty()) {
								messages.add(new Message(NLS.bind(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_VERIFY_CHILDREN, iteration.getLabel()), Severity.INFO));
							}	
						}
					}
					fInformationViewer.setInput(messages);
					fInformationViewer.refresh();
					
					if (fEnableState != null) {
						fEnableState.restore();
					}
				}
			}
		});
	}
	
	/**
	 * Disposes this control.
	 */
	public void dispose() {
		// The tree's providers are disposed explicitly; the label provider owns the overlay images
		// it created.
		if (fTreeViewer != null) {
			fTreeViewer.getLabelProvider().dispose();
			fTreeViewer.getContentProvider().dispose();
		}
		if (fProcessSharingWarningImage != null) {
			fProcessSharingWarningImage.dispose();
		}
		// Nulling the maps makes update() skip the tree work.
		fAllIterations = null;
		fUnplannedIterations = null;
	}

	/**
	 * Saves the state of this editor and writes the configuration to the memento.
	 */
	protected boolean saveState(IMemento memento)
	{
		// The aspect id and namespace are written before the configuration content.
		memento.putString("id", getAspect().getId()); //$NON-NLS-1$
		memento.putString("xmlns", getAspect().getSchemaNamespaceURI()); //$NON-NLS-1$
		
		if (fConfiguration != null) {
			fConfiguration.writeTo(memento);
		}
		// Blocked settings are saved through their own object, apart from the memento.
		fBlockedConfiguration.saveIfAvailable(getSite(), getAspect(), getLineDelimiter());
		// Every current unplanned entry is passed on, each carrying a timeline id and path.
		saveSate(memento, fUnplannedIterations.values().toCollection());
		return true;
	}

	/**
	 * Returns false because this aspect doesn't use the APPLY and REVERT buttons.
	 */
	public boolean needsApplyAndRevertButtons() {
		// Changes are saved through saveState rather than through apply and revert.
		return false;
	}
	
	private static Point createSize() {
		Point result= new Point(240, 70);
		result.y += INCREASE_PREFERRED_HEIGHT;
		return result;
	}
	
	/**
	 * Uses only the repository's cached copy of the project area and never fetches it. If the area
	 * is not cached, this returns false and the blocked button stays disabled.
	 */
	private boolean isInitializedProjectArea(IProjectAreaHandle projectAreaHandle) {
		IItemManager itemManager = PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager();
		IProjectArea projectArea = (IProjectArea)itemManager.getSharedItemIfKnown(projectAreaHandle);
		if (projectArea != null && projectArea.isInitialized()) {
			return true;
		}
		return false;
	}
}
