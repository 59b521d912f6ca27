/*
 * Lets the user edit one process aspect in three stacked form sections: a progress-mode combo with
 * an hours checkbox, a button that picks the work item types for blocked items, and a tree of
 * every timeline's iterations where one iteration per timeline can be toggled as unplanned. doInit
 * builds fConfiguration from the aspect's element and schedules two background jobs that fill
 * fBlockedConfiguration's flags and the fAllIterations and fUnplannedIterations maps. update()
 * then pushes that shared state into the widgets on the UI thread, and it disables the container
 * while the editor is busy. saveState writes the configuration, the blocked types and the
 * unplanned-iteration elements. fConfiguration must be set before doCreateControl, because the
 * estimate section dereferences it without a null check.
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
import com.ibm.team.repository.client.ITeamRepository;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Process aspect editor that allows configuring:<br>
 * <ul>
 *    <li>The estimate mode and estimate output format
 *    <li>The work item types used for blocked items
 *    <li>The iterations marked as unplanned
 * </ul>
 */
public final class EstimationModeAspectEditor extends AbstractPlanAspectEditor {

	public static final String ASPECT_ID= "com.ibm.team.apt.configuration.workItemProgressMode"; //$NON-NLS-1$

	/**
	 * Stores the selected mode's enum name in the configuration and marks the editor dirty only
	 * when the name differs from the stored one. Because of this, update() re-selecting the
	 * current mode does not make the editor dirty.
	 */
	private final class EstimateChangeListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			if (fConfiguration !=null) {
 				EstimateMode mode= (EstimateMode)((IStructuredSelection)event.getSelection()).getFirstElement();
 				String value= mode.name();
				// The null check lets the first mode ever chosen be stored without calling equals
				// on null.
				if (fConfiguration.getProgressMode() == null || !fConfiguration.getProgressMode().equals(value)) {
					fConfiguration.setProgressMode(value);
					setDirty();
				}
			}
		}
	}
	
	/**
	 * Displays the estimate mode.
	 * 
	 */
	private final class EstimationLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			// Combo elements come from EstimateMode.values(), so they normally take this branch.
			// Anything else falls back to the default text.
			if (element instanceof EstimateMode) 
				return ((EstimateMode)element).getDisplayName();
			
			return super.getText(element);
		}
	}
	
	/**
	 * Decorates tree rows. It unwraps Node elements so the base provider labels the iteration
	 * itself. Any iteration that is a key of fUnplannedIterations gets an overlay icon, a blue
	 * foreground and a pattern-formatted label.
	 */
	private final class UnplannedIterationLabelProvider extends StandardLabelProvider {

		public UnplannedIterationLabelProvider() {
			super(new ElementRemovedNotifierImpl());
		}

		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof Node)
				element= ((Node<?>)element).getElement();
			super.updateLabel(label, element);
			if (element instanceof IIteration 
					&& fUnplannedIterations.containsKey((IIteration)element)) {
				// It is marked as unplanned
				OverlayIcon newImage= new OverlayIcon(null, label.getImage(),
						new ImageDescriptor[] {ImagePool.ITERATION_UNPLANNED_OVR},
						new Point(16, 16), SWT.TOP | SWT.LEFT);
				label.setImage(getResources().createImage(newImage));
				label.setForeground(fContainer.getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE));
				// The existing label text and the unplanned decoration word are bound into the
				// pattern message, so the iteration name is kept.
				label.setText(NLS.bind(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_DECORATION_PATTERN,
						label.getText(), Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_DECORATION));
			}
		}
	}
	
	/**
	 * Tree model over a map from development line to the root Node of its iteration tree. The map
	 * keys form the top level. A line's children are the children of its root node, so the root
	 * node itself is never shown.
	 */
	private final class UnplannedIterationContentProvider implements ITreeContentProvider {

		private ItemMap<IDevelopmentLine, Node<IIteration>> fInput;

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IDevelopmentLineHandle) {
				return fInput.get((IDevelopmentLineHandle)parentElement).getChildren().toArray();
			} else if (parentElement instanceof Node) {
				return ((Node<?>)parentElement).getChildren().toArray();
			} 
			// Returns null for any element that is neither a development line nor a Node.
			return null;
		}

		/**
		 * A parent node with a null element is the hidden root. In that case the iteration's
		 * development line is matched by item id against the keys of fAllIterations, the same map
		 * that update() sets as input.
		 */
		public Object getParent(Object element) {
			if (element instanceof Node) {
				Node<?> node= ((Node<?>)element).getParent();
				if (node.getElement() != null)
					return node;
				element= ((Node<?>)element).getElement();
				if (element instanceof IIteration) {
					IDevelopmentLineHandle handle= ((IIteration) element).getDevelopmentLine();
					for (IDevelopmentLine line : fAllIterations.keySet()) {
						if (line.sameItemId(handle))
							return line;
					}
				}
			} 
			return null;
		}

		/**
		 * Non-Node elements are development lines, so they always report children and show an
		 * expand arrow, even when empty.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof Node) {
				return !((Node<?>)element).getChildren().isEmpty();
			}
			return true;
		}

		/**
		 * Ignores the argument and uses the map captured in inputChanged.
		 */
		public Object[] getElements(Object inputElement) {
			return fInput.keySet().toArray();
		}

		public void dispose() {
			fInput= null;
		}

		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			fInput= (ItemMap<IDevelopmentLine, Node<IIteration>>)newInput;
		}
	}
	
	/**
	 * Toolbar action that toggles the selected iteration as unplanned. It registers itself on the
	 * viewer's selection so it is enabled only while an iteration row is selected.
	 */
	private final class MarkAsUnplannedAction extends Action implements ISelectionChangedListener {

		private final ISelectionProvider fProvider;

		public MarkAsUnplannedAction(ISelectionProvider provider) {
			fProvider= provider;
			fProvider.addSelectionChangedListener(this);
			setText(Messages.EstimationModeAspectEditor_LABEL_MARK_AS_UNPLANNED); 
			setImageDescriptor(ImagePool.ITERATION_UNPLANNED);
		}

		@Override
		public void run() {
			// run() re-checks the selection because the action starts out enabled before any
			// selection event arrives.
			final IIteration iteration= getSelectedIteration();
			if (iteration == null)
				return;
			
			// The editor is marked dirty before the job starts. The map is changed later, inside
			// the background job.
			setDirty();
			new PlanAspectJob(EstimationModeAspectEditor.this) {
				@Override
				protected IStatus runBusy(IProgressMonitor monitor) throws Exception {
					IAuditableClient auditableClient= PlanningClientPlugin.getAuditableClient(iteration);
					String path= Iterations.createIterationPath(iteration, new AuditablePlanningItemStore(auditableClient), monitor);
					ITeamRepository teamRepository= PlanningClientPlugin.getTeamRepository(iteration);
					// The full timeline is fetched so its id can be compared with the timeline ids
					// stored in the configuration elements.
					IDevelopmentLine timeline= (IDevelopmentLine)teamRepository.itemManager().fetchCompleteItem(iteration.getDevelopmentLine(), IItemManager.DEFAULT, monitor);
					// Toggle off: the iteration is already unplanned under this timeline, so only
					// its entry is removed. For example, with B unplanned on timeline T, running
					// the action on B again leaves T with no unplanned iteration.
					if (fUnplannedIterations.containsKey(iteration)
							&& fUnplannedIterations.get(iteration).getId().equals(timeline.getId())) {
						fUnplannedIterations.remove(iteration);
					} else {
						// Only one unplanned iteration per timeline: drop the existing ones
						Iterator<Map.Entry<IIteration, IBacklogIteration>> i= fUnplannedIterations.entrySet().iterator();
						// Matching keys are collected first and removed afterwards, so the map is
						// not changed while its entry iterator is still in use. For example, if A
						// is unplanned on T and the user marks B, A is dropped and then B is
						// added.
						ItemArrayList list= new ItemArrayList(CMode.CURRENT_HANDLEONLY);
						while (i.hasNext()) {
							Map.Entry<IIteration, IBacklogIteration> entry= i.next();
							if (entry.getValue().getId().equals(timeline.getId())) {
								list.add(entry.getKey());
							}
						}
						
						for (Iterator<IIteration> iterator2= list.iterator(); iterator2.hasNext();) {
							IIteration unplannedIteration= iterator2.next();
							fUnplannedIterations.remove(unplannedIteration);
						}
						
						// The new element records the timeline id and the path computed above.
						// doInit later resolves the iteration from that path.
						IBacklogIteration element= ConfigurationElementFactory.emptyInstance(IBacklogIteration.class);
						element.setTimeLineId(timeline.getId());
						element.setPath(path);
						fUnplannedIterations.put(iteration, element);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}

		public void selectionChanged(SelectionChangedEvent event) {
			IIteration iteration= getSelectedIteration();
			// Development-line rows, empty selections and non-iteration nodes all disable the
			// action.
			setEnabled(iteration != null);
		}

		/**
		 * Returns null unless the first selected item is a Node wrapping an IIteration. Only the
		 * first element of a multi-selection is considered.
		 */
		protected IIteration getSelectedIteration() {
			ISelection selection= fProvider.getSelection();
			if (!(selection instanceof IStructuredSelection))
				return null;
			
			IStructuredSelection structuredSelection= (IStructuredSelection)selection;
			if (structuredSelection.isEmpty())
				return null;
			
			Object firstElement= structuredSelection.getFirstElement();
			if (!(firstElement instanceof Node<?>))
				return null;
			
			firstElement= ((Node<?>)firstElement).getElement();
			return (IIteration)((firstElement instanceof IIteration) ? firstElement : null);
		}
	}

	/**
	 * createSize() gives 240 by 85, that is 70 plus 15. INCREASE_PREFERRED_HEIGHT is a
	 * compile-time constant, so it already has its value here even though it is declared below.
	 */
	private static final Point PROCESS_SHARING_PREFERRED_SIZE= createSize();

	// Extra height added to the preferred size of the hover
	private static final int INCREASE_PREFERRED_HEIGHT= 15;

	/**
	 * Set in doCreateControl. update() does nothing while it is null, that is, before the controls
	 * exist.
	 */
	private Composite fContainer;
	/**
	 * Non-null while update() has disabled the container. It holds the state needed to re-enable
	 * it.
	 */
	private ControlEnableState fEnableState;
	private ComboViewer fEstimateViewer;
	private InformationViewer fInformationViewer;
	
	private TreeViewer fTreeViewer;

	/**
	 * The current configuration
	 */
	private EstimateConfiguration fConfiguration;

	/**
	 * The cached iterations for the project area of the process configuration, cleared and reloaded on each init.
	 */
	private ItemMap<IDevelopmentLine, Node<IIteration>> fAllIterations= new ItemHashMap<IDevelopmentLine, Node<IIteration>>(CMode.CURRENT_HANDLEONLY);

	/**
	 * Maps each unplanned iteration to the configuration element that saveState writes.
	 * MarkAsUnplannedAction keeps at most one entry per timeline id, while doInit loads whatever
	 * the configuration holds.
	 */
	private ItemMap<IIteration, IBacklogIteration> fUnplannedIterations= new ItemHashMap<IIteration, IBacklogIteration>(CMode.CURRENT_HANDLEONLY);

	private Button fButtonEstimatesInHours;

	private Button fButtonBlockedConfiguration;

	/**
	 * Created only when the process-sharing warning is shown, and disposed in dispose().
	 */
	private Image fProcessSharingWarningImage;

	/**
	 * Attributes groups related to blocked items. Only the attribute group is kept 
	 * here, so that it can be edited and finally saved into the configuration.
	 */
	private final BlockedConfiguration fBlockedConfiguration= new BlockedConfiguration();
	
	/**
	 * Both jobs run asynchronously. Until they finish, the controls show the initial flags and
	 * empty maps.
	 */
	@Override
	protected void doInit(ProcessAspect inputAspect, boolean isRevert) {
		ModelElement element= inputAspect.getConfigurationElement();
		if (element == null) {
			fConfiguration= new EstimateConfiguration();
		} else {
			fConfiguration= new EstimateConfiguration(element);
		}
		new PlanAspectJob(this) {
			@Override
			protected IStatus runBusy(IProgressMonitor monitor) throws Exception {
				// The warning flag is computed first because the activation test below depends on
				// it.
				fBlockedConfiguration.setShowProcessSharingWarning(BlockedHelper.showProcessSharingWarning(getAspect(), isProcessConsumer()));
				// The button may activate only when the user has permission, no blocked
				// configuration exists yet, and no process-sharing warning applies. If any of
				// these fails, canActivate stays as it was.
				if (BlockedHelper.hasPermission(getProjectArea(), monitor) 
						&& !BlockedHelper.hasConfiguration(getProjectArea(), monitor)
						&& !fBlockedConfiguration.isShowProcessSharingWarning()) {
					// The button should be enabled only when enabling the group is possible
					fBlockedConfiguration.setCanActivate(true);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		new PlanAspectJob(this) {
			@Override
			protected IStatus runBusy(IProgressMonitor monitor) throws Exception {
				// Both caches are cleared first, so a re-init or revert does not keep entries from
				// the previous load.
				fUnplannedIterations.clear();
				fAllIterations.clear();
				IProjectAreaHandle projectAreaHandle= getProjectArea();
				ITeamRepository teamRepository= PlanningClientPlugin.getTeamRepository(projectAreaHandle);
				IItemManager itemManager= teamRepository.itemManager();
				IAuditableClient auditableClient= PlanningClientPlugin.getAuditableClient(projectAreaHandle);
				IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, monitor);
				IDevelopmentLineHandle[] lines= projectArea.getDevelopmentLines();
				// Each timeline is fetched completely and its iteration tree is loaded and keyed
				// by the line. update() uses these trees as the viewer input.
				for (IDevelopmentLineHandle lineHandle : lines) {
					IDevelopmentLine line= (IDevelopmentLine) itemManager.fetchCompleteItem(lineHandle, IItemManager.DEFAULT, monitor);
					AuditablePlanningItemStore itemStore= new AuditablePlanningItemStore(auditableClient);
					Node<IIteration> tree= Iterations.fetchIterationTree(line, itemStore, monitor);
					fAllIterations.put(line, tree);
				}
				List<IBacklogIteration> unplannedIterations= findConfigurationElements(IBacklogIteration.class, monitor);
				for (IBacklogIteration unplannedIteration : unplannedIterations) {
					// A stored path that no longer resolves yields null and is skipped. Such
					// elements are not in fUnplannedIterations, so the next save does not write
					// them back.
					IIteration iteration= IterationsHelper.resolveIterationFromPath(projectArea, unplannedIteration.getPath(), auditableClient, monitor);
					if (iteration != null) {
						fUnplannedIterations.put(iteration, unplannedIteration);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Only the unplanned-iteration section grabs extra vertical space. The final update() pushes
	 * whatever the init jobs have loaded into the new widgets.
	 */
	@Override
	public void doCreateControl(Composite container, FormToolkit toolkit) {
		fContainer= container;
		GridLayoutFactory.fillDefaults().applyTo(container);
		Composite composite= createEstimateSection(container, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		composite= createBlockedSection(container, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		composite= createUnplannedIterationSection(container, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		
		UI.hookHelpListener(container, "com.ibm.team.apt.ide.ui.aspect_progress");  //$NON-NLS-1$
		update();
	}

	/**
	 * Creates the UI for the estimate and filter section of this aspect.
	 * 
	 * @param parent
	 *            parent composite
	 * @param toolkit
	 *            toolkit used to create the controls
	 * @return the resulting section
	 */
	protected Composite createEstimateSection(Composite parent, FormToolkit toolkit) {
		// Lays out a label and the mode combo in a two-column row, with the hours checkbox on its
		// own row below.
		Section section= toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE);
		section.setText(Messages.EstimationModeAspectEditor_ESTIMATE_ATTR_SECTION);
		
		Composite container= toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(container);
		
		Composite firstRowContainer= toolkit.createComposite(container);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(firstRowContainer);
		
		section.setClient(container);
		
		Label label= new Label(firstRowContainer, SWT.RIGHT);
		label.setText(Messages.EstimationModeAspectEditor_TRACK_PROGRESS);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
		
		fEstimateViewer= new ComboViewer(firstRowContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fEstimateViewer.getControl());
		fEstimateViewer.setLabelProvider(new EstimationLabelProvider());
		fEstimateViewer.setContentProvider(new ArrayContentProvider());
		fEstimateViewer.setInput(EstimateMode.values());
		// The stored mode must be the exact name of an EstimateMode constant. A null name makes
		// Enum.valueOf throw NullPointerException, and an unknown name makes it throw
		// IllegalArgumentException.
		EstimateMode mode= Enum.valueOf(EstimateMode.class, fConfiguration.getProgressMode());
		// The initial selection is set before the listener is added, so opening the editor does
		// not mark it dirty.
		fEstimateViewer.setSelection(new StructuredSelection(mode), true);
		fEstimateViewer.addSelectionChangedListener(new EstimateChangeListener());
		fButtonEstimatesInHours= new Button(container, SWT.CHECK);
		fButtonEstimatesInHours.setBackground(container.getBackground());
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fButtonEstimatesInHours);
		if (fConfiguration != null) {
			fButtonEstimatesInHours.setSelection(EstimateOutputFormat.Hours.equals(fConfiguration.getEstimateOutputFormat()));
		} else {
			fButtonEstimatesInHours.setSelection(false);
		}
		fButtonEstimatesInHours.setText(Messages.EstimationModeAspectEditor_ESTIMATE_FORMAT);
		fButtonEstimatesInHours.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty();
				if (fConfiguration != null) {
					// A checked box stores Hours and an unchecked box stores Mixed. The editor is
					// marked dirty on every click, even when fConfiguration is null.
					fConfiguration.setEstimateOutputFormat(fButtonEstimatesInHours.getSelection() ? EstimateOutputFormat.Hours : EstimateOutputFormat.Mixed);
				}
			}
		});
		return section;
	}

	/**
	 * Creates the UI for the blocked section of this aspect.
	 * 
	 * @param parent
	 *            parent composite
	 * @param toolkit
	 *            toolkit used to create the controls
	 * @return the resulting section
	 */
	protected Composite createBlockedSection(Composite parent, FormToolkit toolkit) {
		// The first row has a second column only when the process-sharing warning label has to sit
		// beside the button.
		Section section= toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE | Section.DESCRIPTION);
		section.setText(Messages.EstimationModeAspectEditor_BLOCKED_SECTION);
		section.setDescription(Messages.EstimationModeAspectEditor_BLOCKED_SECTION_DESCRIPTION);
		
		Composite container= toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(container);
		section.setClient(container);
		
		Composite firstRowContainer= toolkit.createComposite(container);
		int rowColumns= fBlockedConfiguration.isShowProcessSharingWarning() ? 2 : 1;
		GridLayoutFactory.fillDefaults().numColumns(rowColumns).applyTo(firstRowContainer);
		
		fButtonBlockedConfiguration= new Button(firstRowContainer, SWT.NONE);
		// The initial enabled state comes from canActivate. update() refreshes it once the init
		// job has set the flag.
		fButtonBlockedConfiguration.setEnabled(fBlockedConfiguration.canActivate());
		fButtonBlockedConfiguration.setBackground(container.getBackground());
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fButtonBlockedConfiguration);
		fButtonBlockedConfiguration.setText(Messages.EstimationModeAspectEditor_BLOCKED_BUTTON);
		fButtonBlockedConfiguration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TypeCategory[] allTypes= BlockedHelper.getWorkItemTypes(getSite());
				fBlockedConfiguration.setAllWorkItemTypes(allTypes);
				List<TypeCategory> selectedTypes=WorkItemTypesDialog.openDialog(fContainer.getShell(), getSite(), Messages.EstimationModeAspectEditor_BLOCKED_DIALOG, 
						Messages.EstimationModeAspectEditor_BLOCKED_DIALOG_MESSAGE, allTypes);
				// An empty result leaves the blocked configuration untouched and the editor clean.
				if (!selectedTypes.isEmpty()) {
					fBlockedConfiguration.setSelectedWorkItemTypes(selectedTypes);
					setDirty();
				}
			}
		});
		if (fBlockedConfiguration.isShowProcessSharingWarning()) {
			fProcessSharingWarningImage= ImagePool.WARNING_OBJ.createImage();
			final CLabel label= new CLabel(firstRowContainer, SWT.MULTI | SWT.WRAP);
			label.setImage(fProcessSharingWarningImage);
			TooltipSupport tooltipSupport= new TooltipSupport(label, true, false) {
				@Override
				protected Object mapElement(int x, int y) {
					// A tooltip target is reported only when the point falls inside a rectangle of
					// the image's size at the label's origin. Any other point, or a disposed or
					// imageless label, gives no tooltip.
					if (label != null && !label.isDisposed() && label.getImage() != null) {
						Rectangle bounds= label.getImage().getBounds();
						if (bounds.contains(x, y))
							return label;
					}
					return null;
				}
				@Override
				protected String getMarkup(Object element, boolean isFocus) {
					return Messages.EstimationModeAspectEditor_BLOCKED_SHARED_PROCESS_WARNING;
				}
			};
			// Focus and hover tooltips both use the fixed 240 by 85 size.
			tooltipSupport.setPreferredFocusSize(PROCESS_SHARING_PREFERRED_SIZE);
			tooltipSupport.setPreferredHoverSize(PROCESS_SHARING_PREFERRED_SIZE);
		}
		return section;
	}
	
	/**
	 * Stacks a dismissible message list above the iteration tree, and puts the mark-as-unplanned
	 * toolbar in the section title.
	 */
	protected Composite createUnplannedIterationSection(Composite parent, FormToolkit toolkit) {
		Section section= toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE | Section.DESCRIPTION);
		section.setText(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_SECTION);
		section.setDescription(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_SECTION_DESC);
		
		Composite container= toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(container);
		section.setClient(container);
		
		fInformationViewer= new InformationViewer(container, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(fInformationViewer.getControl());
		fInformationViewer.setLabelProvider(new InformationViewer.MessageLabelProvider());
		fInformationViewer.setContentProvider(new ArrayContentProvider());
		fInformationViewer.addInformationMessageListener(new InformationViewer.IInformationMessageListener() {
			public void closed(Object element) {
				((Collection<?>)fInformationViewer.getInput()).remove(element);
				fInformationViewer.refresh();
			}
			public void clicked(Object element, String linkId) { /* ignore */ }
		});
				
		fTreeViewer= new TreeViewer(container, SWT.BORDER);
		// The tree's height hint is 13 item heights, whatever the number of iterations.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, fTreeViewer.getTree().getItemHeight()*13).applyTo(fTreeViewer.getControl());
		fTreeViewer.setLabelProvider(new UnplannedIterationLabelProvider());
		fTreeViewer.setContentProvider(new UnplannedIterationContentProvider());
		
		fTreeViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// Only the tree control itself (CHILDID_SELF) gets the section title as its
				// accessible name. Item names are left unchanged.
				if (e.childID == ACC.CHILDID_SELF) {
					e.result=Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_SECTION;
				}
			}
		});
		ToolBarManager toolBar= new ToolBarManager();
		toolBar.add(new MarkAsUnplannedAction(fTreeViewer));
		section.setTextClient(toolBar.createControl(section));
		
		return section;
	}

	/**
	 * Runs asynchronously on the container's UI thread, so it can be called from background jobs.
	 */
	@Override
	protected void update() {
		if (fContainer == null)
			return;
		UI.asyncExec(fContainer, new Runnable() {
			@Override
			public void run() {
				// Disables the whole container when busy and not already disabled. In every other
				// case where a saved state exists, the state is restored and cleared.
				if (isBusy() && fEnableState == null) {
					fEnableState= ControlEnableState.disable(fContainer);
				} else if (fEnableState != null) {
					fEnableState.restore();
					fEnableState= null;
				}
				if (fEstimateViewer != null) {
					// The same valid-name rule as in createEstimateSection applies. Re-selecting
					// an unchanged mode does not mark the editor dirty, thanks to the listener's
					// equality check.
					EstimateMode mode= Enum.valueOf(EstimateMode.class, fConfiguration.getProgressMode());
					fEstimateViewer.setSelection(new StructuredSelection(mode));
				}
				if (fButtonEstimatesInHours != null) {
					if (fConfiguration != null) {
						fButtonEstimatesInHours.setSelection(EstimateOutputFormat.Hours.equals(fConfiguration.getEstimateOutputFormat()));
					} else {
						fButtonEstimatesInHours.setSelection(false);
					}
				}
				if (fButtonBlockedConfiguration != null) {
					fButtonBlockedConfiguration.setEnabled(fBlockedConfiguration.canActivate());
				}
				if (fAllIterations != null && fTreeViewer != null) {
					Object input= fTreeViewer.getInput();
					// The input is reset only when it is a different map, which avoids rebuilding
					// the tree on every update.
					if (input == null || !input.equals(fAllIterations)) {
						fTreeViewer.setInput(fAllIterations);
					}
					// For each unplanned iteration, every timeline tree is searched depth-first by
					// item id, and the matching node is expanded to all levels so it is visible.
					for (final Iterator<IIteration> iter= fUnplannedIterations.keySet().iterator(); iter.hasNext();) {
						final IIteration iteration= iter.next();
						for (Node<IIteration> node : fAllIterations.values()) {
							Node<IIteration> element= node.depthFirstIterator(new IFilter<IIteration>() {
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
					// The refresh makes the label provider redraw the unplanned decorations after
					// the map has changed.
					fTreeViewer.refresh();
					
					// Builds the notices for each unplanned iteration: a warning if it is
					// archived, an info if it has a parent, and an info for each cached tree where
					// it has children. For example, an archived child iteration with
					// sub-iterations yields three messages.
					List<Message> messages=new ArrayList<Message>();
					for (final Iterator<IIteration> iter= fUnplannedIterations.keySet().iterator(); iter.hasNext();) {
						IIteration iteration= iter.next();
						// Verify if it is archived
						if (iteration.isArchived()) {
							messages.add(new Message(NLS.bind(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_VERIFY_ARCHIVED, iteration.getLabel()), Severity.WARNING));
						}
						// Verify if it has any parent
						if (iteration.getParent() != null) {
							messages.add(new Message(NLS.bind(Messages.EstimationModeAspectEditor_UNPLANNED_ITERATION_VERIFY_PARENT, iteration.getLabel()), Severity.INFO));
						}
						for (final Node<IIteration> node : fAllIterations.values()) {
							Node<IIteration> thisNode= node.find(iteration);
							if (thisNode != null && !thisNode.getChildren().isEmpty()) {
								// Verify if it has any children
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

	@Override
	public void dispose() {
		if (fTreeViewer != null) {
			fTreeViewer.getLabelProvider().dispose();
			fTreeViewer.getContentProvider().dispose();
		}
		if (fProcessSharingWarningImage != null) {
			fProcessSharingWarningImage.dispose();
		}
		fAllIterations= null;
		fUnplannedIterations= null;
	}
	
	@Override
	protected boolean saveState(IMemento memento) {
		memento.putString("id", getAspect().getId()); //$NON-NLS-1$
		// remember the namespace
		memento.putString("xmlns", getAspect().getSchemaNamespaceURI()); //$NON-NLS-1$
		if (fConfiguration !=null) {
			fConfiguration.writeTo(memento);
		}
		
		// Write work item type categories
		fBlockedConfiguration.saveIfAvailable(getSite(), getAspect(), getLineDelimiter());
		
		saveSate(memento, fUnplannedIterations.values().toCollection());
		
		return true;
	}

	/**
	 * @see com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor#needsApplyAndRevertButtons()
	 */
	@Override
	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	/**
	 * @return the default preferred size of the message.
	 */
	private static Point createSize() {
		// The base hover size of 240 by 70 is raised to a height of 85 by adding
		// INCREASE_PREFERRED_HEIGHT.
		Point result= new Point(240, 70);
		result.y+= INCREASE_PREFERRED_HEIGHT;
		return result;
	}
}
