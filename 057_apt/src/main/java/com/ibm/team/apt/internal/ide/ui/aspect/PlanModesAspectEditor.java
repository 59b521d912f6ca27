/*
 * Edits the plan modes of a process aspect. A background job loads plan mode descriptions and
 * splits them into predefined and process-spec-defined sets, then adds the shared plan mode
 * reports fetched from the iteration plan client. A table shows the union of these three sets, or
 * a pending marker while busy, and a details section shows the name, id and state of the selected
 * entry. The toolbar actions promote a shared mode into the process spec or remove a mode, and
 * queue shared reports for deletion; saveState deletes the queued reports on the server and then
 * saves the process-spec set.
 */
package com.ibm.team.apt.internal.ide.ui.aspect;

import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class PlanModesAspectEditor extends AbstractPlanAspectEditor {

    /**
     * Base for the toolbar actions. The constructor attaches a listener to fViewerPlanModes, so
     * the viewer must exist before any subclass is created, and enablement is recomputed on every
     * selection change.
     */
    private abstract class PlanModeAction extends Action {
        public PlanModeAction(String text) {
            setText(text);
            fViewerPlanModes.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    setEnabled(computeEnabled());
                }
            });
        }
        /**
         * Enabled only when the first selected element sits in the process-spec set or the shared
         * set; predefined modes, the pending message and an empty selection (null) all give false.
         */
        public boolean computeEnabled() {
            Object planMode = getSelectedElement();
            if(!fProcessSpecPlanModes.contains(planMode) && !fSharedPlanModes.contains(planMode)) {
                return false;
            }
            return true;
        }
        /**
         * Only the first element of a multi-selection is ever acted on; an empty selection yields
         * null.
         */
        protected Object getSelectedElement() {
            IStructuredSelection selection = (IStructuredSelection) fViewerPlanModes.getSelection();
            if(selection != null && !selection.isEmpty()) {
                return selection.getFirstElement();
            }
            return null;
        }
        /**
         * Turns the selection into a description: a plain description is returned as is, a shared
         * report is unwrapped through getResult (which is null for a broken report), and anything
         * else, such as the pending message string, yields null.
         */
        protected IPlanModeDescription getSelectedPlanMode() {
            Object planMode = getSelectedElement();
            if(planMode == null) {
                return null;
            }
            if(planMode instanceof IPlanModeDescription) {
                return (IPlanModeDescription) planMode;
            }
            if(planMode instanceof IPlanModeDescription.ConfigurationElementCreationReport<?>) {
                return (IPlanModeDescription) ( (IPlanModeDescription.ConfigurationElementCreationReport<?>) planMode).getResult();
            }
            return null;
        }
    }

    public class PromotePlanModeAction extends PlanModeAction {

        /**
         * View mode ids written onto a promoted mode's view mode by convertViewModeToDefinition,
         * one for each recognised implementation class.
         */
        private static final String TREE_MODE = "com.ibm.team.apt.internal.viewmode.tree"; //$NON-NLS-1$
        private static final String KANBAN_MODE = "com.ibm.team.apt.internal.viewmode.kanban"; //$NON-NLS-1$
        private static final String TASKBOARD_MODE = "com.ibm.team.apt.internal.viewmode.taskboard"; //$NON-NLS-1$
        private static final String QUICK_QUERY_FILTER_MODE = "com.ibm.team.apt.filter.quickQuery"; //$NON-NLS-1$

        public PromotePlanModeAction() {
            super(Messages.PlanModesAspectEditor_PROMOTE_LABEL);
            setImageDescriptor(ImagePool.OUTDENT);
        }

        /**
         * Narrower than the base rule: only shared reports whose result resolves can be promoted,
         * so broken shared reports and process-spec modes leave the action disabled.
         */
        public boolean computeEnabled() {
            if(getSelectedPlanMode() != null && fSharedPlanModes.contains(getSelectedElement())) {
                return true;
            }
            return false;
        }


        /**
         * The cast to a report holds because computeEnabled admits only shared reports. A mode
         * that uses the quick query filter implementation is refused with an information dialog
         * before anything changes; otherwise, once the user confirms, the report moves out of the
         * shared set into the removal queue and its description joins the process-spec set.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> planModeReport =
                (IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>) getSelectedElement();
            IPlanModeDescription planMode = (IPlanModeDescription) planModeReport.getResult();
            // Null filters give a null implementation name, which never matches, so they are
            // passed over rather than failing.
            for(IFilterDescription filter: planMode.getFilters()) {
                String filterImplName = filter != null ? filter.getImplementationName() : null;
                if("com.ibm.team.apt.shared.ui.internal.filter.QuickQueryFilter".equals(filterImplName)) { //$NON-NLS-1$
                    MessageDialog.openInformation(fParent.getShell(), getText(),
                        NLS.bind(Messages.PlanModesAspectEditor_PROMOTE_MSG_NA, planMode.getDisplayName()));
                    return;
                }
            }
            convertViewModeToDefinition(planMode.getViewMode());
            if(!MessageDialog.openConfirm(fParent.getShell(), getText(), NLS.bind(Messages.PlanModesAspectEditor_PROMOTE_MSG, planMode.getDisplayName()))) {
                return;
            }
            // Queuing the report in fSharedPlanModesRemovals is what makes saveState delete the
            // server copy; removing it from the predefined set also drops an equal built-in entry
            // so it is not listed twice.
            fSharedPlanModes.remove(planModeReport);
            fSharedPlanModesRemovals.add(planModeReport);
            fPredefinedPlanModes.remove(planMode);
            fProcessSpecPlanModes.add(planMode);
            // update refreshes the table with the moved entry and setDirty flags the editor for
            // saving.
            update();
            setDirty(true);
        }

        /**
         * Matches the view mode's implementation class name against the three known classes and
         * writes the matching fixed id onto the view mode in place; a null view mode or an unknown
         * class leaves it unchanged.
         */
        public void convertViewModeToDefinition(IViewModeDescription viewmode) {
            String implName = viewmode != null ? viewmode.getImplementationName(): null;
            if ("com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode".equals(implName)) { //$NON-NLS-1$
                viewmode.setId(TREE_MODE);
            }  else if ("com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode".equals(implName)) { //$NON-NLS-1$
                viewmode.setId(KANBAN_MODE);
            } else if ("com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode".equals(implName)) { //$NON-NLS-1$
                viewmode.setId(TASKBOARD_MODE);
            }

        }

    }

    /**
     * Removes the selected process-spec or shared mode after a confirmation and a check that no
     * plan type still uses it.
     */
    private class RemovePlanModeAction extends PlanModeAction {

        /**
         * Used only to render the selected element's name in the confirmation and error messages.
         */
        private PlanModeLabelProvider fLabelProvider;

        public RemovePlanModeAction() {
            super(Messages.PlanModesAspectEditor_REMOVE_LABEL);
            fLabelProvider = new PlanModeLabelProvider();
            setImageDescriptor(ImagePool.REMOVE);
        }



        /**
         * Runs a confirm, a dependency check in the progress service, and then the set updates;
         * any dependency found aborts the removal with an error dialog and leaves every set
         * untouched.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            IStructuredSelection selection = (IStructuredSelection) fViewerPlanModes.getSelection();
            final Object element = selection.getFirstElement();
            final IPlanModeDescription planModeToDelete = getSelectedPlanMode();
            // The registry's predefined descriptions serve twice: they let the dependency check
            // skip built-ins, and they let a removed entry bring an equal built-in back into the
            // list.
            final List<IPlanModeDescription> predefinedPlanModes =
                StaticConfigurationDataRegistry.getInstance().getInstances(IPlanModeDescription.class);
            boolean ok = MessageDialog.openConfirm(fParent.getShell(), getText(),
                NLS.bind(Messages.PlanModesAspectEditor_DEL_CONFIRM, fLabelProvider.getText(element)));
            if(ok) {
                // Collects one error child per plan type that still references the mode; if no
                // child is added the status stays OK and removal goes ahead.
                final MultiStatus status = new MultiStatus(PlanningClientPlugin.getPluginId(), 0, Messages.PlanModesAspectEditor_REMOVE_FAIL_DEP, null);

                // check for dependencies
                TeamRunnable dependencyCheck = new TeamRunnable() {
                    @Override
                    protected void execute(IProgressMonitor monitor) throws TeamRepositoryException,
                    InvocationTargetException, InterruptedException {
                        // A broken shared report (null description) or a built-in mode needs no
                        // dependency check, so the runnable returns with the status still OK.
                        if(planModeToDelete == null) {
                            return;
                        }
                        if(predefinedPlanModes.contains(planModeToDelete)) {
                            return;
                        }
                        // Two units of work: one for finding the plan types, and one that is then
                        // spread over the plan types found.
                        SubMonitor progress = SubMonitor.convert(monitor, Messages.PlanModesAspectEditor_REMOVE_MONITOR_DEP, 2);
                        List<IPlanType> planTypes = findConfigurationElements(
                            IPlanType.class, progress.newChild(1));
                        progress.setWorkRemaining(planTypes.size());
                        for(IPlanType planType: planTypes) {
                            IPlanModeDescription[] planModes = planType.getPlanModes();
                            for(IPlanModeDescription planMode: planModes) {
                                // The break keeps each plan type to at most one error. If plan
                                // types A and B both list the mode, two children are added and the
                                // whole MultiStatus is shown; if only A does, just A's child is
                                // shown.
                                if(planMode.equals(planModeToDelete)) {
                                    status.add(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), NLS.bind(
                                        Messages.PlanModesAspectEditor_REMOVE_FAIL_DEP_DETAIL, planType.getDisplayName(), fLabelProvider.getText(element))));
                                    break;
                                }
                            }
                        }
                    }
                };
                try {
                    // The check is forked and cancelable. A failure inside it is only logged and a
                    // cancel is ignored, so removal then proceeds with whatever errors were
                    // gathered so far.
                    PlatformUI.getWorkbench().getProgressService().run(true, true, dependencyCheck);
                } catch(InvocationTargetException ex) {
                    PlanningClientPlugin.log(ex);
                } catch(InterruptedException e) {
                    // ignore
                }
                if(!status.isOK()) {
                    IStatus dspStatus = status.getChildren().length == 1 ? status.getChildren()[0] : status;
                    ErrorDialog.openError(fParent.getShell(), getText(), status.getMessage(), dspStatus);
                    return;
                }
                // Only shared reports need a server delete at save time; process-spec entries
                // simply leave their set, which saveState then writes.
                if(fSharedPlanModes.contains(element)) {
                    fSharedPlanModesRemovals.add((IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>) element);
                }
                fProcessSpecPlanModes.remove(element);
                fSharedPlanModes.remove(element);
                // If the registry holds a description equal to the removed element, that built-in
                // is put back in the predefined set, so removing a process-spec override shows the
                // built-in again.
                int index = predefinedPlanModes.indexOf(element);
                if(index != -1) {
                    IPlanModeDescription planModeDescription = predefinedPlanModes.get(index);
                    fPredefinedPlanModes.add(planModeDescription);
                }
                setDirty(true);
                update();
            }
        }

    }


    /**
     * Loads the three sets off the UI thread. shouldSchedule ties scheduling to isEnabled(), so a
     * disabled editor never loads.
     */
    private class ResolverJob extends FoundationJob {

        public ResolverJob() {
            super(""); //$NON-NLS-1$
            setSystem(false);
            setUser(false);
        }

        @Override
        public boolean shouldSchedule() {
            return isEnabled();
        }

        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            // The finally clears the busy flag even when loading throws, so the table does not
            // stay stuck on the pending marker.
            busy(true);
            try {
                SubMonitor progress = SubMonitor.convert(monitor, 2);
                IProjectAreaHandle projectArea = getProjectArea();
                IterationPlanClient planClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(projectArea);

                List<IPlanModeDescription> elements = findConfigurationElements(
                    IPlanModeDescription.class, progress.newChild(1));

                // isProcessSpecDefined routes each loaded description to exactly one of the
                // predefined and process-spec sets.
                for(IPlanModeDescription planMode: elements) {
                    if(isProcessSpecDefined(planMode)) {
                        fProcessSpecPlanModes.add(planMode);
                    } else {
                        fPredefinedPlanModes.add(planMode);
                    }
                }

                // Shared reports are fetched second and take the other unit of the two-unit
                // monitor.
                fSharedPlanModes.addAll(planClient.fetchSharedPlanModeDescriptions(projectArea, progress.newChild(1)));
            } finally {
                busy(false);
            }
            return Status.OK_STATUS;
        }

    }

    /**
     * Content provider that handles pending state.
     */
    private class PlanModeContentProvider extends ArrayContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            Boolean value = (Boolean) inputElement;
            if(!value) {
                Set<Object> elements = new HashSet<Object>();
                elements.addAll(fPredefinedPlanModes);
                elements.addAll(fProcessSpecPlanModes);
                elements.addAll(fSharedPlanModes);
                return elements.toArray();
            }
            return new Object[] { Messages.PlanModesAspectEditor_PENDING };
        }
    }

    private class PlanModeLabelProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            if(element instanceof IPlanModeDescription) {
                IPlanModeDescription planModeDescription = (IPlanModeDescription) element;
                return planModeDescription.getDisplayName();
            } else if(element instanceof IPlanModeDescription.ConfigurationElementCreationReport<?>) {
                @SuppressWarnings("unchecked")
                IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> cer = (IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>) element;
                IPlanModeDescription result = cer.getResult();
                if(result == null) {
                    return Messages.PlanModesAspectEditor_LBL_BROKEN_PLAN_MODE;
                }
                return result.getDisplayName();
            }
            return super.getText(element);
        }
        @Override
        public Image getImage(Object element) {
            if(fPredefinedPlanModes.contains(element)) {
                return fResources.createImage(ImagePool.ATTR_BUILT_IN);
            }
            if(fProcessSpecPlanModes.contains(element)) {
                return fResources.createImage(ImagePool.ATTR_CUSTOM);
            }
            if(fSharedPlanModes.contains(element)) {
                @SuppressWarnings("unchecked")
                IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> cer = (IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>) element;
                OverlayIcon imgSharedPlanMode = new OverlayIcon(ImagePool.ATTR_BUILT_IN, new ImageDescriptor[] { null, ImagePool.USER_OVER }, 132096);
                IPlanModeDescription description = (IPlanModeDescription) cer.getResult();
                if(description == null) {
                    return fResources.createImage(new OverlayIcon(imgSharedPlanMode, new ImageDescriptor[] { null, ImagePool.WARNING_OVR }, 17408));
                }
                return fResources.createImage(imgSharedPlanMode);
            }
            return super.getImage(element);
        }
    }

    /**
     * Orders shared reports first, then process-spec modes, then predefined ones, and by the
     * default label order within each group. For a shared report against a process-spec mode the
     * first XOR is true and the shared one gets -1; for process-spec against predefined the first
     * XOR is false and the second decides.
     */
    private class PlanModeComparator extends ViewerComparator {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            if(fSharedPlanModes.contains(e1) ^ fSharedPlanModes.contains(e2)) {
                return (fSharedPlanModes.contains(e1) ? -1 : 1);
            }

            if(fProcessSpecPlanModes.contains(e1) ^ fProcessSpecPlanModes.contains(e2)) {
                return (fProcessSpecPlanModes.contains(e1) ? -1 : 1);
            }
            return super.compare(viewer, e1, e2);
        }
    }

    /**
     * Shared reports currently listed in the table.
     */
    private Set<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>> fSharedPlanModes;
    /**
     * Shared reports, promoted or removed, that saveState will delete on the server; it puts them
     * back in the shared set if the deletion is canceled.
     */
    private Set<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>> fSharedPlanModesRemovals;
	/**
	 * Built-in descriptions, which can be neither promoted nor removed.
	 */
	private Set<IPlanModeDescription> fPredefinedPlanModes;
	/**
	 * Process-spec descriptions; this is the set saveState hands to saveSate.
	 */
	private Set<IPlanModeDescription> fProcessSpecPlanModes;

	private LocalResourceManager fResources;

	/**
	 * Stays null until doCreateControl runs, and update uses that to do nothing before the
	 * controls exist.
	 */
	private Composite fParent;

	private Text fTxtName;
	private Text fTxtIdentifier;

	private TableViewer fViewerPlanModes;

	private ImageHyperlink fLnkPlanModeState;

	public PlanModesAspectEditor() {
		fSharedPlanModes = new HashSet<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>>();
		fSharedPlanModesRemovals = new HashSet<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>>();
		fPredefinedPlanModes = new HashSet<IPlanModeDescription>();
		fProcessSpecPlanModes = new HashSet<IPlanModeDescription>();
	}

    @Override
    protected void doInit(ProcessAspect aspect, boolean isRevert) {
        new ResolverJob().schedule();
    }

	@Override
	public void doCreateControl(Composite parent, FormToolkit toolkit) {
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		fParent = parent;

		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(parent);

		Composite composite = createPlanModesSection(parent, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		composite = createDetailsSection(parent, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		wireSections();
		update();
		UI.hookHelpListener(fParent, "com.ibm.team.apt.ide.ui.aspect_plan_modes"); //$NON-NLS-1$

	}

	/**
	 * Fills the details from the first selected element. Plain descriptions always show the OK
	 * state, a report shows its own status message, and a report with no result clears the name
	 * and id. An empty selection leaves the previous details shown.
	 */
	protected void wireSections() {
		fViewerPlanModes.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if(selection.isEmpty()) {
					return;
				}
				Object o = selection.getFirstElement();
				if(o instanceof IPlanModeDescription) {
					IPlanModeDescription planMode = (IPlanModeDescription) o;
					fLnkPlanModeState.setImage(fResources.createImage(ImagePool.HTML_COMPLETE));
					fLnkPlanModeState.setText(Messages.PlanModesAspectEditor_MSG_OK_TO_USE);
					fTxtName.setText(UI.safeString(planMode.getDisplayName()));
					fTxtIdentifier.setText(UI.safeString(planMode.getId()));
				} else if(o instanceof IPlanModeDescription.ConfigurationElementCreationReport<?>) {
					@SuppressWarnings("unchecked")
					IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> cer = (IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>)o;

					IStatus status = cer.getStatus();
					fLnkPlanModeState.setImage(fResources.createImage(status.isOK() ? ImagePool.HTML_COMPLETE : ImagePool.WARNING_OBJ));
					fLnkPlanModeState.setText(status.isOK() ? Messages.PlanModesAspectEditor_MSG_OK_TO_USE : UI.safeString(status.getMessage()));
					IPlanModeDescription planMode = cer.getResult();
					if(planMode != null) {
						fTxtName.setText(UI.safeString(planMode.getDisplayName()));
						fTxtIdentifier.setText(UI.safeString(planMode.getId()));
					} else {
						fTxtName.setText(""); //$NON-NLS-1$
						fTxtIdentifier.setText(""); //$NON-NLS-1$
					}
				}
				// The status text can change length, so the hyperlink is laid out again to resize
				// it.
				fParent.layout(new Control[] { fLnkPlanModeState } );
			};
		});
	}

	/**
	 * Replaces the viewer that the actions, listeners and update use; createPlanModesSection also
	 * assigns this field.
	 */
	public void setViewerPlanModes(TableViewer viewer) {
        fViewerPlanModes = viewer;
    }

	/**
	 * The viewer is created before the two actions because the PlanModeAction constructor
	 * registers a selection listener on it.
	 */
	protected Composite createPlanModesSection(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent,
				ExpandableComposite.TITLE_BAR |
				ExpandableComposite.FOCUS_TITLE);
		section.setText(Messages.PlanModesAspectEditor_SECTION_TITLE_PLAN_MODES);

		Composite composite = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		section.setClient(composite);

		fViewerPlanModes = new TableViewer(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fViewerPlanModes.getControl());
        fViewerPlanModes.setLabelProvider(new PlanModeLabelProvider());
        fViewerPlanModes.setContentProvider(new PlanModeContentProvider());
        fViewerPlanModes.setComparator(new PlanModeComparator());
        fViewerPlanModes.setInput(Boolean.TRUE);
        fViewerPlanModes.getControl().getAccessible().addAccessibleListener( new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                // A childID of -1 is SWT's code for the control itself, so the section title
                // becomes the accessible name of the whole table and not of its rows.
                if(e.childID == -1) {
                	e.result = Messages.PlanModesAspectEditor_SECTION_TITLE_PLAN_MODES;
                }
            }
        });

        ToolBarManager mgr = new ToolBarManager(SWT.FLAT);
        mgr.add(new PromotePlanModeAction());
        mgr.add(new RemovePlanModeAction());

        // The toolbar is placed in the section's title bar as its text client.
        ToolBar toolBar = mgr.createControl(section);
        section.setTextClient(toolBar);

		return section;
	}

	/**
	 * Builds the details panel: a status hyperlink and read-only single-line fields for the name
	 * and the identifier.
	 */
	protected Composite createDetailsSection(Composite parent, FormToolkit toolkit) {
		Section section = toolkit.createSection(parent,
				ExpandableComposite.TITLE_BAR |
				ExpandableComposite.FOCUS_TITLE);
		section.setText(Messages.PlanModesAspectEditor_SECTION_TITLE_DETAILS);

		Composite composite = toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		section.setClient(composite);

		fLnkPlanModeState = toolkit.createImageHyperlink(composite, SWT.CENTER);
		toolkit.getHyperlinkGroup().add(fLnkPlanModeState);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fLnkPlanModeState);

		toolkit.createLabel(composite, Messages.PlanModesAspectEditor_LBL_NAME);
		fTxtName = toolkit.createText(composite, "", SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fTxtName);

		toolkit.createLabel(composite, Messages.PlanModesAspectEditor_LBL_IDENTIFIER);
		fTxtIdentifier = toolkit.createText(composite, "", SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fTxtIdentifier);


		return section;
	}

	@Override
	protected void update() {
		if(fParent == null) {
			return;
		}
		UI.asyncExec(fParent, new Runnable() {
			public void run() {
				fViewerPlanModes.setInput(isBusy());
			}
		});
	}

	public void dispose() {

	}

	/**
	 * The editor supplies no Apply or Revert buttons.
	 */
	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	/**
	 * Deletes the queued shared reports inside a forked, cancelable progress run, then always
	 * saves the process-spec set, whatever the deletion's outcome. Logged failures and interrupts
	 * do not stop the save.
	 */
	protected boolean saveState(IMemento memento) {
        TeamRunnable runnable = new TeamRunnable() {
            @Override
            protected void execute(IProgressMonitor monitor)
                    throws TeamRepositoryException, InvocationTargetException, InterruptedException {
                SubMonitor progress = SubMonitor.convert(monitor, Messages.PlanModesAspectEditor_MONITOR_DELETE_SHARED, 1);
                // The early return also ensures sharedPlanModes.get(0) below has an element to
                // pick the client from.
                if(fSharedPlanModesRemovals.isEmpty()) {
                    return;
                }
                List<ISharedPlanMode> sharedPlanModes = map(fSharedPlanModesRemovals, new IMapping<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>, ISharedPlanMode>() {
                    public ISharedPlanMode map(IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> element) {
                        return element == null ? null : element.getSharedPlanMode();
                    }
                });
                try {
                    IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(sharedPlanModes.get(0));
                    client.deleteSharedPlanModeDescription(getProjectArea(), sharedPlanModes, progress);
                } catch(TeamOperationCanceledException e) {
                    // On cancel, the results of all queued reports are taken out of the
                    // process-spec set and the reports go back into the shared set, undoing both
                    // promotions and removals before the exception is rethrown.
                    List<IPlanModeDescription> failedPromotions = map(fSharedPlanModesRemovals, new IMapping<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>, IPlanModeDescription >() {
                        public IPlanModeDescription map(IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> input) {
                            return input == null ? null : input.getResult();
                        }
                    });
                    // If the deletion was canceled, restore the shared plan modes and undo their promotion
                    fProcessSpecPlanModes.removeAll(failedPromotions);
                    fSharedPlanModes.addAll(fSharedPlanModesRemovals);
                    throw e;
                }
            }
        };
        try {
            PlatformUI.getWorkbench().getProgressService().run(true, true, runnable);
        } catch(InvocationTargetException e1) {
            PlanningClientPlugin.log(e1);
        } catch(InterruptedException e1) {}

        return saveSate(memento, fProcessSpecPlanModes);
	}
	/**
	 * Applies the converter to each element in the collection's iteration order and returns a list
	 * of the same size; null elements are passed to the converter as they are.
	 */
	static <T1, T2> List<T2> map(Collection<T1> c1, IMapping<T1, T2> converter) {
	    List<T2> result = new ArrayList<T2>(c1.size());
        for(Iterator<T1> iter = c1.iterator(); iter.hasNext(); ) {
            result.add(converter.map(iter.next()));
        }
        return result;
	}

    /**
     * One-method conversion callback used by map.
     */
    interface IMapping<I,O> {
        O map(I input);
    }
}
