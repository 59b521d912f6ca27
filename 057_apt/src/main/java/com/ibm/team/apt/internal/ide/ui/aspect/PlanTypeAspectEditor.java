/*
 * Lets a user view and edit the plan types of a process aspect in a two-column form. A background
 * job loads every plan type into fPlanTypes and copies those the process specification defines
 * into fProcessSpecPlanTypes. The left table shows the first set, and selecting a type fills the
 * read-only details and the plan mode list on the right. Adding or removing a plan mode, or
 * removing a custom type, changes fProcessSpecPlanTypes, marks the editor dirty and calls update,
 * which refreshes on the UI thread. saveState later writes only that custom set.
 */
package com.ibm.team.apt.internal.ide.ui.aspect;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.ConfigurationElements;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.common.util.ItemQueryResults;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PlanTypeAspectEditor extends AbstractPlanAspectEditor {

	/**
	 * Adds the mode picked in PlanModeSelectionDialog to the selected type. Merging through a
	 * HashSet means a mode already present is kept once, though the array order is not kept.
	 * Because replace also adds the type when it is absent, editing a predefined type moves it
	 * into the custom set.
	 */
	private final class AddPlanModeAction extends PlanTypeAction {

		public AddPlanModeAction() {
			super(Messages.PlanTypeAspectEditor_ADD_LABEL);
			setEnabled(false);
		}

		@Override
		public void run() {
			PlanModeSelectionDialog dialog = new PlanModeSelectionDialog(fParent.getShell());
			if (dialog.open() == Window.OK) {
				IPlanModeDescription planMode = dialog.getPlanMode();
				IPlanType planType = getSelectedPlanType();
				Set<IPlanModeDescription> planModes = new HashSet<IPlanModeDescription>();
				planModes.add(planMode);
				planModes.addAll(Arrays.asList(planType.getPlanModes()));
				planType.setPlanModes(planModes.toArray(new IPlanModeDescription[0]));
				replace(fProcessSpecPlanTypes, planType);
				setDirty(true);
				update();
			}
		}
	}

	/**
	 * Labels each plan mode by binding its display name and id into one message pattern; any other
	 * element falls back to the plain LabelProvider text.
	 */
	private class PlanModeLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof IPlanModeDescription) {
				IPlanModeDescription description = (IPlanModeDescription) element;
				return Messages.bind(Messages.PlanTypeAspectEditor_PLAN_MODE_LABEL_PROVIDER_PATTERN,description.getDisplayName(),description.getId());
			}
			return super.getText(element);
		}
	}

	/**
	 * Lists the plan modes that can be added to the selected type. It opens showing the pending
	 * message as input, while a FoundationJob in fgFamily loads every plan mode description and
	 * then swaps in the real list.
	 */
	private class PlanModeSelectionDialog extends ListDialog {
		protected TableViewer fTableViewer;
		
		public PlanModeSelectionDialog(Shell parent) {
			super(parent);
			setTitle(Messages.PlanModesAspectEditor_TITLE_SELECT_PLAN);
			setMessage(Messages.PlanModesAspectEditor_MSG_SELECT_PLAN);
			setLabelProvider(new PlanModeLabelProvider());
			setContentProvider(new ArrayContentProvider());
			setInput(fgPending);
			setAddCancelButton(true);

			new FoundationJob("") { //$NON-NLS-1$
				
				public boolean belongsTo(Object family) {
					if(family == fgFamily)
						return true;
					return false;
				}

				protected IStatus runProtected(IProgressMonitor monitor)
						throws Exception {
					final List<IPlanModeDescription> elements = findConfigurationElements(
							IPlanModeDescription.class, monitor);
					// The job polls for the dialog's table: one try, then up to 9 retries 250 ms
					// apart (count 0 through 8), so it waits about 2.25 seconds at most before
					// returning an error status.
					fTableViewer = getTableViewer();
										
					//Sadly we don't have a callback to know when the dialog is in place
					//This can be a race condition when the job creates this runnable fast enough before the table viewer has momentarily been retrieved.
					//A small delay should fix this so we retry a few times.
					int count = 0;
					
					while(fTableViewer == null && count <= 8) {
						Thread.sleep(250);
						fTableViewer = getTableViewer();
						count++;
					}
					
					if(fTableViewer != null) {
						UI.asyncExec(fTableViewer.getControl(), new Runnable(){
	
							public void run() {
								// Runs on the UI thread and drops the modes the selected type
								// already has, so only modes that can be added are listed.
								elements.removeAll(Arrays.asList(getSelectedPlanType().getPlanModes()));
								setInput(elements);						
							}
							
						});
						
						return Status.OK_STATUS;
					}
					else {
						final Status status = new Status(
								IStatus.ERROR, PlanningClientPlugin.getPluginId(),
								Messages.PlanTypeAspectEditor_PLAN_TYPES_ERROR);
						
						return status;
					}
				}
				
			}.schedule();

			
		}

		
		@Override
		protected Control createDialogArea(Composite container) {
			Control result = super.createDialogArea(container);
			UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_planmode_select"); //$NON-NLS-1$
			return result;
		}

		/**
		 * Returns the first selected element if it is a plan mode description; an empty result, a
		 * null result or any other element type gives null.
		 */
		public IPlanModeDescription getPlanMode() {
			Object[] result = getResult();
			if (result == null || result.length == 0) {
				return null;
			}
			Object value = result[0];
			if (value instanceof IPlanModeDescription) {
				return ((IPlanModeDescription)value);
			}
			return null;
		}

		/**
		 * ListDialog's own setInput only stores the input for when the table is built, so it is
		 * also pushed into an existing table viewer to update a dialog that is already open.
		 */
		@Override
		public void setInput(Object input) {
			super.setInput(input);
			TableViewer tableViewer = getTableViewer();
			if (tableViewer != null) {
				tableViewer.setInput(input);
			}
		}

		@Override
		protected void cancelPressed() {
			// Cancels the loading job through its family, matched by belongsTo against this
			// editor's fgFamily, before the dialog closes.
			Job.getJobManager().cancel(fgFamily);
			super.cancelPressed();
		}

	}

	/**
	 * Base for the editor's actions: it recomputes enablement whenever either table's selection
	 * changes. fLstPlanTypes must exist before any action is built.
	 */
	private class PlanTypeAction extends Action {

		public PlanTypeAction(String text) {
			setText(text);
			ISelectionChangedListener listener = new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					setEnabled(computeEnabled());
				}
			};
			fLstPlanTypes.addSelectionChangedListener(listener);
			// RemovePlanTypeAction is created in createPlanModesSection before
			// createDetailsSection assigns fLstPlanModes, so that action listens only to the plan
			// type table.
			if (fLstPlanModes != null) {
				fLstPlanModes.addSelectionChangedListener(listener);
			}
		}

		protected boolean computeEnabled() {
			return getSelectedPlanType() != null;
		}

		/**
		 * HashSet.add does not replace an element that is already equal, so the old entry is
		 * removed first to make the set hold the given instance; after that removal add returns
		 * true.
		 */
		protected <E> boolean replace(Set<E> set, E type) {
			set.remove(type);
			return set.add(type);
		}
	}

	private class PlanTypeAspectJob extends AbstractPlanAspectEditor.PlanAspectJob {
		@Override
		protected IStatus runBusy(IProgressMonitor base) throws Exception {
			SubMonitor monitor = SubMonitor.convert(base, 1);
			fPlanTypes.clear();
			fProcessSpecPlanTypes.clear();
			
			List<IPlanType> planTypes = findConfigurationElements(IPlanType.class, monitor.newChild(1));
			
			fPlanTypes.addAll(planTypes);
			for(IPlanType planType : planTypes){
				if(isProcessSpecDefined(planType))
					fProcessSpecPlanTypes.add(planType);
			}
			
			return Status.OK_STATUS;
		}
	}

	/**
	 * Orders non-release plan types before release plan types. The XOR is true only when exactly
	 * one of the pair is a release plan; for example a release plan p1 against an iteration plan
	 * p2 returns 1, so p1 sorts after. Pairs of the same kind fall back to the default viewer
	 * ordering.
	 */
	private class PlanTypeComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			IPlanType p1 = (IPlanType)e1;
			IPlanType p2 = (IPlanType)e2;

			if (p1.getPlanItems().isReleasePlan() ^ p2.getPlanItems().isReleasePlan()) {
				return p1.getPlanItems().isReleasePlan() ? 1 : -1;
			}
			return super.compare(viewer, e1, e2);
		}
	}

	private class PlanTypeLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			// The suffix is the custom pattern when the type is in fProcessSpecPlanTypes and the
			// predefined pattern otherwise, so labels change as edits move types into or out of
			// that set.
			if (element instanceof IPlanType) {
				return NLS.bind(
						Messages.PlanTypeAspectEditor_PATTERN_PLAN_TYPE, 
						((IPlanType)element).getDisplayName(),
						fProcessSpecPlanTypes.contains(element) ? Messages.PlanTypeAspectEditor_PATTERN_CUSTOM : Messages.PlanTypeAspectEditor_PATTERN_PREDEFINED);
			}
			return super.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof IPlanType) {
				// Images come from fResources, which JFace ties to the parent control, so they are
				// released with it.
				return fResources.createImage(PlanningUI.getImageDescriptor((IPlanType) element));
			}
			return super.getImage(element);
		}

	}

	/**
	 * Removes the selected mode from the selected type. It is enabled only while the mode table
	 * has a selection.
	 */
	private class RemovePlanModeAction extends PlanTypeAction {

		public RemovePlanModeAction() {
			super(Messages.PlanTypeAspectEditor_REMOVE_LABEL);
			setEnabled(false);
		}

		@Override
		protected boolean computeEnabled() {
			IStructuredSelection selection = (IStructuredSelection)fLstPlanModes.getSelection();
			if (selection == null || selection.isEmpty()) {
				return false;
			}
			return true;
		}

		@Override
		public void run() {
			IPlanModeDescription planMode = (IPlanModeDescription)((IStructuredSelection)fLstPlanModes.getSelection()).getFirstElement();
			IPlanType planType = getSelectedPlanType();
			
			Object planViews = fLstPlanModes.getInput();
			// The mode table's input is the type's mode array set in wireSections. With one entry
			// or fewer, the user gets a warning and nothing changes, so this action never removes
			// a type's last mode.
			if (planViews != null && planViews instanceof IPlanModeDescription[]) {
				IPlanModeDescription[] listOfPlanView =(IPlanModeDescription[]) planViews;
				if (listOfPlanView.length <= 1) {
					MessageDialog.openWarning(fParent.getShell(), Messages.PlanTypeAspectEditor_REMOVE_PLAN_VIEW_WARNING_TITLE, Messages.PlanTypeAspectEditor_REMOVE_PLAN_VIEW_WARNING_MESSAGE);
					return;
				}
			}
			
			Set<IPlanModeDescription> planModes = new HashSet<IPlanModeDescription>();
			planModes.addAll(Arrays.asList(planType.getPlanModes()));
			planModes.remove(planMode);
			planType.setPlanModes(planModes.toArray(new IPlanModeDescription[0]));
			replace(fProcessSpecPlanTypes, planType);
			setDirty(true);
			update();
		}
	}

	/**
	 * Removes a custom plan type after confirmation, unless a plan record on the server still uses
	 * its id.
	 */
	private class RemovePlanTypeAction extends PlanTypeAction {

		public RemovePlanTypeAction() {
			super(Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_LABEL);
			setImageDescriptor(com.ibm.team.apt.internal.ide.ui.ImagePool.REMOVE);
			setEnabled(false);
		}

		@Override
		protected boolean computeEnabled() {
			// Only types in fProcessSpecPlanTypes can be removed; a null selection is not in the
			// set, so the action stays disabled.
			return fProcessSpecPlanTypes.contains(getSelectedPlanType());
		}

		@Override
		public void run() {
			final IPlanType planType = getSelectedPlanType();
			// hides is true when the static registry also holds an equal type, and it selects the
			// other confirmation text.
			boolean hides = StaticConfigurationDataRegistry.getInstance().getInstances(IPlanType.class).contains(planType);
			if (!MessageDialog.openConfirm(
					fParent.getShell(),
					Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_TITLE,
						hides ? 
							NLS.bind(Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_MSG_HIDES, planType.getDisplayName())
							: NLS.bind(Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_MSG, planType.getDisplayName())
					)) {
				return;
			}
			
			//Record all the plans dependent on this plan type
			final List<IIterationPlanRecord> dependentPlans = new ArrayList<IIterationPlanRecord>();
			
			TeamRunnable runnable = new TeamRunnable() {
				@Override
				protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
					final SubMonitor progress = SubMonitor.convert(monitor, Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_MONITOR, 2);
					final IItemManager itemManager = PlanningClientPlugin.getTeamRepository(getProjectArea()).itemManager();
					IQueryService queryService = ((IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(getProjectArea())).getQueryService();
					
					//Search by the plan type id
					BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel model = BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT;
					// Builds a query on iteration plan records whose plan type equals the single
					// string argument, which is filled from params with the type id.
					IItemQuery query = IItemQuery.FACTORY.newInstance(model);
					
					Object[] params = {planType.getId()};
					IPredicate filter = model.planType()._eq(query.newStringArg());
					query.filter(filter);
					
					ItemQueryResults<IIterationPlanRecordHandle> result = new ItemQueryResults<IIterationPlanRecordHandle>(queryService, query, params);
					progress.worked(1);
									
					// Fetches the full records for every matching handle, using the second unit of
					// the two-unit progress monitor.
					dependentPlans.addAll(itemManager.fetchCompleteItems(result.getAllItems(), 0, progress.newChild(1)));
					progress.done();
				}
			};
			
			try {
				// Runs forked and cancelable in the workbench progress service and blocks until
				// done. Both exceptions are only logged; the code below then works with whatever
				// dependentPlans holds.
				PlatformUI.getWorkbench().getProgressService().run(true, true, runnable);
			} catch (InvocationTargetException e) {
				PlanningClientPlugin.log(e);
			} catch (InterruptedException e) {
				PlanningClientPlugin.log(e);
			}
			
			// Any dependent plan blocks the removal. Each plan gets one warning entry naming the
			// plan and the type.
			if(!dependentPlans.isEmpty()) {
				MultiStatus status = new MultiStatus(PlanningClientPlugin.getPluginId(),
						IStatus.WARNING, Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_FAILURE, null);
				for(IIterationPlanRecord plan : dependentPlans) {
					status.add(new Status(IStatus.WARNING, PlanningClientPlugin.getPluginId(), NLS.bind(Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_DETAIL,plan.getName(),planType.getDisplayName())));
				}
				
				//Use the status itself if a single child otherwise the multi status
				IStatus dspStatus = status.getChildren().length == 1 ? status.getChildren()[0] : status;
				ErrorDialog.openError(fParent.getShell(), Messages.PlanTypeAspectEditor_REMOVE_PLAN_TYPE_LABEL, (String)status.getMessage(), dspStatus);
				
				return;
			}
			
			
			// Only the custom set changes; fPlanTypes keeps the type until the next load.
			fProcessSpecPlanTypes.remove(planType);
			setDirty(true);
			update();
		}
	}

	

	/**
	 * Job family shared by the mode dialog's job and its cancelPressed; it is one object per
	 * editor instance.
	 */
	private final Object fgFamily = new Object();
	
	private final String fgPending = Messages.PlanModesAspectEditor_MONITOR_PENDING;

	/**
	 * Every loaded plan type and the input of the plan type table, so a refresh shows what the job
	 * loaded.
	 */
	private final Set<IPlanType> fPlanTypes = new HashSet<IPlanType>();
	/**
	 * Plan types defined or edited in the process specification; labels, removal enablement and
	 * saveState all read it.
	 */
	private final Set<IPlanType> fProcessSpecPlanTypes = new HashSet<IPlanType>();

	private LocalResourceManager fResources;
	private Composite fParent;
	private ControlEnableState fState;
	private Text fTxtName;
	private Text fTxtIdentifier;
	private Text fTxtDescription;
	private TableViewer fLstPlanTypes;
	private TableViewer fLstPlanModes;
	private Label fStatusImage;
	private Link fStatusLink;
	private Composite fStatusContainer;
	/**
	 * Minimum height of the warning link, in text lines.
	 */
	private static final int STATUS_VISIBLE_LINES = 2;

	@Override
	protected void doInit(ProcessAspect aspect, boolean isRevert) {
		// Loading runs in a job so the UI stays free; the sets stay empty until it finishes.
		new PlanTypeAspectJob().schedule();
	}

	@SuppressWarnings("restriction")
	@Override
	public void doCreateControl(Composite parent, FormToolkit toolkit) {
		// Sections are built plan types first so that fLstPlanTypes exists when
		// RemovePlanTypeAction registers its listener. wireSections and update need both sections
		// in place.
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		fParent = parent;
		
		// Layout
		GridLayoutFactory.fillDefaults().equalWidth(true).numColumns(2).applyTo(parent);
		
		// Section 1 : Plan Types
		Composite composite = createPlanModesSection(parent, toolkit);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(composite);
		
		// Section 2 : Details
		composite = createDetailsSection(parent, toolkit);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(composite);
				
		wireSections();
		update();
		
		UI.hookHelpListener(fParent, "com.ibm.team.apt.ide.ui.aspect_plan_types");  //$NON-NLS-1$
		
	}

	protected void wireSections() {
		fLstPlanTypes.addSelectionChangedListener(new ISelectionChangedListener() {

			// An empty selection returns at once, so the detail fields keep their last values.
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				IPlanType planMode = (IPlanType)selection.getFirstElement();
				fTxtName.setText(UI.safeString(planMode.getDisplayName()));
				fTxtIdentifier.setText(UI.safeString(planMode.getId()));
				fTxtDescription.setText(UI.safeString(planMode.getDescription()));
				fLstPlanModes.setInput(planMode.getPlanModes());
				
				// Shows or hides the warning for a type with no plan modes.
				if (fLstPlanModes.getInput() != null) {
					setWarningMessageForEmptyPlanView(fLstPlanModes.getInput());
				}
			}
		});
	}
	
	/**
	 * Only an array input is checked. Zero modes shows the warning image and text and puts the
	 * status container back into the layout with a 150-pixel width hint; one or more hides and
	 * excludes it again.
	 */
	private void setWarningMessageForEmptyPlanView(Object planViews) {
		if (null != planViews && planViews instanceof IPlanModeDescription[]) {
			IPlanModeDescription[] listOfPlanView = (IPlanModeDescription[]) planViews;
			
			if (listOfPlanView.length == 0) {
				if (!fStatusImage.isDisposed() && !fStatusLink.isDisposed()) {
					Image warningImage = fResources.createImage(ImagePool.WARNING_ICON);
					String warningMessage = Messages.PlanTypeAspectEditor_EMPTY_PLAN_VIEW_WARNING;
					
					// The image and text are set only when the current value is non-null and
					// differs. The image starts as the empty icon, so the first warning still sets
					// it.
					if (fStatusImage.getImage() != null && !fStatusImage.getImage().equals(warningImage)) {
						fStatusImage.setImage(warningImage);
					}

					if (fStatusLink.getText() != null && !fStatusLink.getText().equals(warningMessage)) {
						fStatusLink.setText(warningMessage);
					}
					
					fStatusContainer.setVisible(true);
					GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
							.hint(150, SWT.DEFAULT).exclude(false)
							.applyTo(fStatusContainer);
					
					fStatusContainer.getParent().layout(false /*affect only recently exclude column */);
				}
				
			} else {
				fStatusContainer.setVisible(false);
				GridDataFactory.fillDefaults().exclude(true)
						.applyTo(fStatusContainer);
				
				fStatusContainer.getParent().layout(false /*affect only recently exclude column */);
			}
			
		}
	}

	protected Composite createPlanModesSection(Composite parent, FormToolkit toolkit) {
		// Holds the plan type table, with a toolbar for removing a type in the section title.
		Section section = toolkit.createSection(parent, 264);
		section.setText(Messages.PlanTypeAspectEditor_TITLE_PLAN_TYPES);

		Composite composite = toolkit.createComposite(section); 
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
		section.setClient(composite);

		fLstPlanTypes = new TableViewer(composite);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(fLstPlanTypes.getControl());
		fLstPlanTypes.setLabelProvider(new PlanTypeLabelProvider());
		fLstPlanTypes.setContentProvider(new DeferredContentProvider());
		fLstPlanTypes.setComparator(new PlanTypeComparator());
		// The input is the live fPlanTypes set, so refreshes pick up the job's changes without
		// setting new input.
		fLstPlanTypes.setInput(fPlanTypes);

		ToolBarManager mgr = new ToolBarManager(SWT.FLAT);
		mgr.add(new RemovePlanTypeAction());
		ToolBar toolbar = mgr.createControl(section);
		section.setTextClient(toolbar);
		
		return section;
	}

	/**
	 * Read-only name, identifier and description fields, a warning row for a type without modes,
	 * and the mode table with add and remove buttons.
	 */
	protected Composite createDetailsSection(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent, 264);
		section.setText(Messages.PlanTypeAspectEditor_TITLE_DETAILS);
		
		Composite composite = toolkit.createComposite(section); 
		GridLayoutFactory.fillDefaults().applyTo(composite);
		section.setClient(composite);

		
		toolkit.createLabel(composite, Messages.PlanTypeAspectEditor_LBL_NAME);
		fTxtName = toolkit.createText(composite, "", SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fTxtName);
		
		toolkit.createLabel(composite, Messages.PlanTypeAspectEditor_LBL_IDENTIFIER);
		fTxtIdentifier = toolkit.createText(composite, "", SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true,false).applyTo(fTxtIdentifier);

		toolkit.createLabel(composite, Messages.PlanTypeAspectEditor_LBL_DESC);
		fTxtDescription = toolkit.createText(composite, "", SWT.MULTI | SWT.BORDER | SWT.READ_ONLY); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true,true).applyTo(fTxtDescription);
		
		//---------------------------------------------------------------------
		toolkit.createLabel(composite, Messages.PlanTypeAspectEditor_LBL_PLAN_MODES);
	
		// A composite for the warning image and text, spans 3 columns.
		fStatusContainer = toolkit.createComposite(composite);
		
		// Excluded from layout at first and only included while setWarningMessageForEmptyPlanView
		// shows the warning.
		GridDataFactory.fillDefaults()
				.grab(true,false)
				.span(3,1)
				.exclude(true)
				.applyTo(fStatusContainer);
		GridLayoutFactory.fillDefaults()
				.numColumns(2)
				.applyTo(fStatusContainer);
		
		fStatusContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		// Warning Image
		fStatusImage = new Label(fStatusContainer, SWT.NULL);
		toolkit.adapt(fStatusImage, false, false);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fStatusImage);
		fStatusImage.setImage(fResources.createImage(ImagePool.EMPTY_ICON));
		
		// Warning Message
		fStatusLink = new Link(fStatusContainer, toolkit.getOrientation());
		// Reserves room for STATUS_VISIBLE_LINES lines of link text so a wrapped warning does not
		// clip.
		int minStatusHeight = Utils.convertHeightInCharsToPixels(fStatusLink, STATUS_VISIBLE_LINES);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, minStatusHeight).grab(true, true).applyTo(fStatusLink);
		
		
		Composite cmpPlanModes = toolkit.createComposite(composite);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(cmpPlanModes);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(cmpPlanModes);
		fLstPlanModes = new TableViewer(cmpPlanModes, SWT.BORDER);
		fLstPlanModes.setContentProvider(new ArrayContentProvider());
		fLstPlanModes.setLabelProvider(new PlanModeLabelProvider());
		fLstPlanModes.setComparator(new ViewerComparator());
		toolkit.adapt(fLstPlanModes.getTable());
		GridDataFactory.fillDefaults().grab(true,true).applyTo(fLstPlanModes.getControl());
		
		// Gives the mode table an accessible name that matches its visible label.
		fLstPlanModes.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if(e.childID == ACC.CHILDID_SELF)
					e.result = Messages.PlanTypeAspectEditor_LBL_PLAN_MODES;
			}
		});
		
		Composite toolbar = toolkit.createComposite(cmpPlanModes); 
		GridDataFactory.fillDefaults().grab(false,true).align(SWT.CENTER,SWT.BEGINNING).applyTo(toolbar);
		GridLayoutFactory.fillDefaults().applyTo(toolbar);

		Button btn = createAction(toolbar, toolkit, new AddPlanModeAction());
		GridDataFactory.fillDefaults().grab(true,false).applyTo(btn);
		
		btn = createAction(toolbar, toolkit, new RemovePlanModeAction());
		GridDataFactory.fillDefaults().grab(true,false).applyTo(btn);
		
		return section;
	}

	/**
	 * Puts an Action on a push button. A property listener copies later changes to the action's
	 * enablement and text onto the button, and default selection is routed to widgetSelected so
	 * both run the action.
	 */
	protected Button createAction(Composite parent, FormToolkit toolkit, final Action action) {
		final Button btn = toolkit.createButton(parent, action.getText(), SWT.PUSH);
		btn.setEnabled(action.isEnabled());
		btn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		action.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				btn.setEnabled(action.isEnabled());
				btn.setText(action.getText());
			}
		});
		
		return btn;
	}

	@Override
	protected void update() {
		// Nothing to refresh before doCreateControl has set fParent.
		if (fParent == null) {
			return;
		}
		UI.asyncExec(fParent, new Runnable() {
			public void run() {
				// State
				if (isBusy() && (fState == null)) {
					fState = ControlEnableState.disable(fParent);
				} else if (fState != null) {
					fState.restore();
					fState = null;
				}

				// Enablements
				fLstPlanTypes.refresh();
				// Setting the current selection again fires the selection listeners, so the detail
				// fields and every action's enablement are recomputed after a refresh.
				fLstPlanTypes.setSelection(fLstPlanTypes.getSelection());
			}
		});
	}
	
	/**
	 * Returns the first selected plan type, or null when nothing is selected.
	 */
	private IPlanType getSelectedPlanType() {
		IStructuredSelection selection = (IStructuredSelection)fLstPlanTypes.getSelection();
		if (selection == null || selection.isEmpty()) {
			return null;
		}
		return (IPlanType) selection.getFirstElement();
	}
	
	@Override
	public void dispose() {
		// Do nothing
	}

	@Override
	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	@Override
	protected boolean saveState(IMemento memento) {
		// Builds the list written to the memento from the custom set alone.
		List<IPlanType> planTypes = new ArrayList<IPlanType>();
		for (IPlanType planType : fProcessSpecPlanTypes) {
			URI iconURI = planType.getIconURI();
			if (iconURI != null) {
				URI relativeIconURI = null;
				try {	
					// The four-argument URI keeps only the path, dropping the scheme, host and
					// fragment; for example file:/x/icons/t.gif becomes /x/icons/t.gif.
					relativeIconURI = new URI(null, null, iconURI.getPath(), null);
				} catch (URISyntaxException e) {
					
				}
				// The icon update is applied to the object from ConfigurationElementFactory.copy
				// rather than to the set element.
				planType = (IPlanType)ConfigurationElementFactory.copy(planType);
				ConfigurationElements.update(planType, iconURI, relativeIconURI);
			}
			planTypes.add(planType);
		}
		// Passes the list to saveSate from the base class, whose result becomes the result of
		// saveState.
		return saveSate(memento, planTypes);
	}
}
