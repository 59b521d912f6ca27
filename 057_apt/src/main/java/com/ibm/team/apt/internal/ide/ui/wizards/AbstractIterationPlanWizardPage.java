/*
 * Provides the base wizard page where a user names a new plan and picks its owning process area,
 * iteration and plan type, keeping every choice in a shared IterationPlanWizardContext. Background
 * data comes from a TeamFuture that subclasses supply: it is built in the constructor when the
 * context is valid, or lazily on first display, and its value is passed to futureResolved.
 * Subclasses then call setInput to fill the widgets from the loaded data. Browsing for a process
 * area or iteration updates the context at once and then runs a cancelable job that fetches
 * dependent values. Every change ends in updateStatus, which decides the page message and
 * completeness.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.NewIterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.util.IterationClient;
import com.ibm.team.apt.internal.common.IterationPlanNoTeamAreaException;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.ui.util.DisplayRunnable;
import com.ibm.team.apt.internal.ide.ui.util.IterationSelectionDialog;
import com.ibm.team.apt.internal.ide.ui.util.Result;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.util.WizardTeamCallable;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Type parameter T is the value produced by the subclass's TeamFuture and handed to futureResolved
 * once the page first becomes visible.
 */
public abstract class AbstractIterationPlanWizardPage<T> extends WizardPage {

    private static final String TEAM_AREA_KEY = "teamArea"; //$NON-NLS-1$

    private static final String DEV_LINE_KEY = "developmentLine"; //$NON-NLS-1$

    private static final String ITERATION_KEY = "iteration"; //$NON-NLS-1$

    private LocalResourceManager fResources;

    private Text fName;

    private ComboViewer fPlanType;

    private Text fProcessArea;

    private Button fBrowseProcessArea;

    private Text fIteration;

    private Button fBrowseIterations;

    private ExpandableComposite fAdvancedOptions;

    /**
     * True until the first deferred updateFromContext has run; it is volatile because it is
     * written inside a Runnable posted with asyncExec, and while it is set, validation messages
     * are shown without error styling.
     */
    private volatile boolean fInitial = true;

    private boolean fInitialCategorySelection = true;

    /**
     * Defaults to true so that validation does not report missing permissions before any data is
     * loaded; it is replaced by the value from setInput or from a process-area lookup.
     */
    protected boolean fHasPermission = true;

    // inputs
    protected IterationPlanWizardContext fContext;

    // outputs
    protected IIterationPlanRecord fResult;

    // non-computed inputs
    protected NewIterationPlanData fNewIterationPlanData;

    /**
     * Kept from setInput for subclasses; nothing on this page reads it.
     */
    protected IIterationPlanRecord fCurrentRecord;

    /**
     * Built in the constructor when the context is valid, otherwise on the first call to
     * resolveFuture.
     */
    protected TeamFuture<T> fTeamFuture;

    /**
     * Set only from a process-area lookup; it decides whether the deprecated iteration plan type
     * stays visible in the plan type list.
     */
    protected boolean fIsTraditional;

    private String fHelpContextId;

    private Button fAlwaysLoadExecutionItems;
    
    // construction

    public AbstractIterationPlanWizardPage(IterationPlanWizardContext context, String pageName, String title,
            String helpContextId) {
        // The page has no image descriptor.
        super(pageName, title, null);
        fContext = context;
        // With an invalid context no future is started here, so resolveFuture has to create one
        // later when the page is first shown.
        if (fContext.isValid()) {
            fTeamFuture = computeFuture();
        }

        fHelpContextId = helpContextId;
    }

    public IIterationPlanRecord getResult() {
        // Calculated lazily: computeResult runs synchronously on the display thread and must
        // assign fResult, otherwise null is returned, and later calls repeat the computation.
        if (fResult == null) {
            // compute result and wait for it
            new DisplayRunnable(getShell().getDisplay()) {
                
                public void execute() {
                    computeResult();
                }
            }.syncExec();
        }
        return fResult;
    }

    public boolean getAlwaysShowAllExecutionItems() {
    	return fContext.getAlwaysLoadAllExecutionItems();
    }
    
    public NewIterationPlanData getInput() {
        return fNewIterationPlanData;
    }

    public IterationPlanWizardContext getContext() {
        return fContext;
    }

    public abstract void computeResult();

    protected void processSplittedItervals(List<IIteration>[] split) {

    }

    /**
     * Fills the widgets from loaded data and must run after createControl, because it writes into
     * fName, the owner field and the checkbox; a null input fails the assertion.
     */
    protected void setInput(NewIterationPlanData input, IIterationPlanRecord iterationPlan) {
        Assert.isNotNull(input);
        fNewIterationPlanData = input;
        fCurrentRecord = iterationPlan;

        // The name is only pushed into the text field when the context already holds one; setting
        // the text fires the modify listener, which writes the same name back into the context.
        if (fContext.getName() != null) {
            fName.setText(fContext.getName());
        }

        fHasPermission = input.hasPermission();
        fContext.setProjectArea(input.getProjectArea());

        List<IPlanType> planTypes = input.getPlanTypes();
        if (planTypes != null) {
            fContext.setPlanTypes(planTypes);
            updatePlanType();
        }
        // The last entry of the primary team area path is the deepest team area, and it becomes
        // the owner; for a path [A, B] in project P, the owner is B and the tooltip is "P/A/B".
        List<ITeamArea> primaryTeamAreaPath = input.getPrimaryTeamAreaPath();
        if (primaryTeamAreaPath != null && primaryTeamAreaPath.size() > 0) {
            String buffer = teamAreaPathToString(primaryTeamAreaPath);
            ITeamArea teamMemberArea = primaryTeamAreaPath.get(primaryTeamAreaPath.size() - 1);
            fContext.setTeamMemberArea(teamMemberArea);
            updateProcessArea(teamMemberArea,
                    getProjectAreaName(input.getProjectArea()) + "/" + buffer); //$NON-NLS-1$
        } else {
            // With no team area path, the project area itself owns the plan.
            IProjectArea projectArea = input.getProjectArea();
            fContext.setTeamMemberArea(projectArea);
            updateProcessArea(projectArea, getProjectAreaName(projectArea));
        }
        
        // Only fully resolved items count, because handles cannot supply the label shown in the
        // iteration field.
        IIteration contextIteration = fContext.getIteration() instanceof IIteration ? (IIteration) fContext.getIteration() : null;
        IDevelopmentLine contextTimeline = fContext.getDevelopmentLineHandle() instanceof IDevelopmentLine ? (IDevelopmentLine) fContext
                .getDevelopmentLineHandle() : null;
        // An iteration and timeline that are already resolved in the context take precedence over
        // the defaults from the input.
        if (contextIteration != null && contextTimeline != null) {
            updateSelectedIteration(contextIteration);
        } else {
            IIteration inputIteration = input.getCurrentIteration();
            IDevelopmentLine inputTimeline = input.getDevelopmentLine();
            // The input's current iteration is adopted only when the context already names a
            // timeline with the same item id as the input's timeline.
            if (inputIteration != null && inputTimeline != null && contextTimeline!=null && contextTimeline.sameItemId(inputTimeline)) {
                fContext.setDevelopmentLineHandle(inputTimeline);
                fContext.setIteration(inputIteration);
                updateSelectedIteration(inputIteration);
            }
        }
        
        fAlwaysLoadExecutionItems.setSelection(fContext.getAlwaysLoadAllExecutionItems());
        
        fName.setFocus();
        updateStatus();
    }

    /**
     * While fInitial is set, each call posts one asynchronous updateFromContext, so loading starts
     * after the page is shown rather than blocking its creation; the runnable clears fInitial once
     * it has finished.
     */
    public void setVisible(boolean visible) {
        if (fInitial) {
            getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    updateFromContext();
                    fInitial = false;
                }
            });
        }
        super.setVisible(visible);
    }

    // control creation

    public void createControl(Composite parent) {
        // Images created for plan types through this manager are released along with the parent
        // composite.
        fResources = new LocalResourceManager(JFaceResources.getResources(), parent);

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Every row uses three columns (label, field, button); rows without a button make the
        // field span two columns.
        layout.numColumns = 3;
        composite.setLayout(layout);

        setControl(composite);

        createNamePart(composite);
        createProcessArea(composite);
        createIterationPart(composite);

        createAdvancedPart(composite);

        updateStatus();

        Dialog.applyDialogFont(parent);
       
        if (fHelpContextId != null) {
            UI.hookHelpListener(composite, fHelpContextId);
        }
    }

    private void createNamePart(Composite result) {
        createLabel(result, Messages.AbstractIterationPlanWizardPage_PLAN_NAME);

        fName = new Text(result, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        gd.widthHint = convertWidthInCharsToPixels(40);
        fName.setLayoutData(gd);
        // Every keystroke copies the text into the context and validates again, so the context
        // never lags behind the widget.
        fName.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                fContext.setName(fName.getText());
                updateStatus();
            }
        });
    }

    private void createProcessArea(Composite parent) {
        createLabel(parent, Messages.AbstractIterationPlanWizardPage_OWNER);

        // TODO keep data when in error message

        fProcessArea = new Text(parent, SWT.READ_ONLY | SWT.BORDER);
        fProcessArea.setBackground(parent.getBackground());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        fProcessArea.setLayoutData(gd);

        fBrowseProcessArea = new Button(parent, SWT.NONE);
        fBrowseProcessArea.setText(Messages.AbstractIterationPlanWizardPage_BROWSE_PROJECT_AREA);
        fBrowseProcessArea.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                ProcessAreaSelectionDialog tasd = new ProcessAreaSelectionDialog(getShell(), false);
                tasd.setInput(fContext.getTeamRepository());
                if (tasd.open() == Window.OK) {
                    // The selection is only a handle; the deferred update resolves it and derives
                    // the timeline, iteration and plan types from it.
                    deferredUpdateProcessArea(tasd.getSelectedProcessArea());
                }
            }

        });

    }

    private void createIterationPart(Composite parent) {
        createLabel(parent, Messages.AbstractIterationPlanWizardPage_LABEL_ITERATION);

        fIteration = new Text(parent, SWT.READ_ONLY | SWT.BORDER);
        fIteration.setBackground(parent.getBackground());
        fIteration.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fBrowseIterations = new Button(parent, SWT.PUSH);
        fBrowseIterations.setText(Messages.AbstractIterationPlanWizardPage_BROWSE_ITERATION);
        fBrowseIterations.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                IterationSelectionDialog dialog = new IterationSelectionDialog(getShell(), fContext
                        .getIteration(), true);
                // The dialog offers iterations for the current owner, so the owner must be chosen
                // first for the list to be relevant.
                dialog.setInput(fContext.getTeamMemberArea());
                switch (dialog.open()) {
                case IDialogConstants.OK_ID:
                    // Only the first selected iteration is used.
                    deferredUpdateSelectedIteration((IIteration) dialog.getResult()[0]);
                }
            }

        });

    }

    private void createAdvancedPart(Composite parent) {
        fAdvancedOptions = new ExpandableComposite(parent, SWT.NONE, ExpandableComposite.CLIENT_INDENT
                | ExpandableComposite.TWISTIE);
        fAdvancedOptions.setText(Messages.AbstractIterationPlanWizardPage_ADVANCED_OPTIONS);

        final Composite client = new Composite(fAdvancedOptions, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(3).margins(0, 0).applyTo(client);
        fAdvancedOptions.setClient(client);

        createPlanTypePart(client);

        fAlwaysLoadExecutionItems = new Button(client, SWT.CHECK);
        fAlwaysLoadExecutionItems.setText(Messages.AbstractIterationPlanWizardPage_ALWAYS_LOAD_EXECUTION_ITEMS);
        fAlwaysLoadExecutionItems.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                fContext.setAlwaysLoadAllExecutionItems(fAlwaysLoadExecutionItems.getSelection());
            }
        });
        GridDataFactory.swtDefaults().span(3, 0).applyTo(fAlwaysLoadExecutionItems);

        // The section is expanded only to measure it, and its expanded height becomes the height
        // hint, so the grid reserves room for the open section; it is then collapsed again.
        fAdvancedOptions.setExpanded(true);

        Point size = fAdvancedOptions.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        GridDataFactory.fillDefaults().span(3, 0).grab(true, true).hint(SWT.DEFAULT, size.y).applyTo(
                fAdvancedOptions);

        fAdvancedOptions.setExpanded(false);
    }

    private void createPlanTypePart(Composite result) {
        createLabel(result, Messages.AbstractIterationPlanWizardPage_LABEL_PLAN_TYPE);
        final Composite parent = new Composite(result, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        final Label image = new Label(parent, SWT.NONE);
        GridDataFactory.swtDefaults().hint(16, 16).applyTo(image);

        fPlanType = new ComboViewer(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        GridDataFactory.fillDefaults().hint(convertWidthInCharsToPixels(40), SWT.DEFAULT).grab(true,
                false).applyTo(fPlanType.getControl());

        fPlanType.setContentProvider(new ArrayContentProvider() {

            // Expects the input to be a List of IPlanType; a null input gives an empty combo.
            public Object[] getElements(Object inputElement) {
                @SuppressWarnings("unchecked")
                List<IPlanType> planType = (List<IPlanType>) inputElement;
                List<Object> result = new ArrayList<Object>();
                if (planType != null) {
                    for (IPlanType type : planType) {
                        // deprecated types are hidden, except the iteration plan type for non-traditional processes
                        if (type.isDeprecated() == null || type.isDeprecated().length() <= 0 || (!fIsTraditional && "com.ibm.team.tempo.plantype.iteration".equals(type.getId()))) //$NON-NLS-1$
                            result.add(type);
                    }
                }
                return result.toArray();
            }
        });

        fPlanType.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((IPlanType) element).getDisplayName();
            }
        });

        fPlanType.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Object element = selection.getFirstElement();
                // Choosing a type shows its icon beside the combo, stores only its id in the
                // context and validates again.
                if (element instanceof IPlanType) {
                    IPlanType planType = (IPlanType) element;
                    image.setImage(fResources.createImage(PlanningUI.getImageDescriptor(planType)));
                    fContext.setSelectedPlanType(planType.getId());
                    updateStatus();
                }
            }

        });
    }

    private Label createLabel(Composite result, String text) {
        Label label = new Label(result, SWT.NONE);
        GridData gd = new GridData();
        label.setLayoutData(gd);
        label.setText(text);
        return label;
    }

    // utilities

    private String getProjectAreaName(IProjectAreaHandle projectArea) {
        return ProjectAreaPicker.getUnambiguousProjectName(ProjectAreaPicker
                .getAllConnectedProjectAreas(true), projectArea);
    }

    /**
     * Runs once, after the page is first shown: it restores the plan type selection from the
     * context and then resolves the subclass future.
     */
    private void updateFromContext() {
        updatePlanType();
        
        resolveFuture();
    }

    /**
     * Checks run in a fixed order and the first one that fails sets the message: name, plan type,
     * project area, owner, iteration, and then whether the iteration lies on the context's
     * timeline.
     */
    protected void updateStatus() {
        // check name
        String message = null;
        int type = IMessageProvider.ERROR;
        boolean forceError = false;
        // A name that is null or empty is still the untouched start state, so a neutral prompt is
        // shown instead of an error; the page stays incomplete because the message is non-null.
        if (fContext.getName() == null || fContext.getName().length() == 0) {
            message = Messages.AbstractIterationPlanWizardPage_MSG_PROVIDE_NAME;
            type = IMessageProvider.NONE;
        } else if (fContext.getName().trim().length() == 0) {
            message = Messages.AbstractIterationPlanWizardPage_MSG_NAME_NOT_EMPTY;
        } else if ( fContext.getSelectedPlanType()==null) {
        	message = Messages.AbstractIterationPlanWizardPage_MSG_SELECT_PLAN_TYPE;
        } else if (fContext.getProjectArea() == null) {
            message = Messages.AbstractIterationPlanWizardPage_MSG_PROVIDE_PROJECT_AREA;
        } else if (fContext.getTeamMemberArea() == null) {
            message = Messages.AbstractIterationPlanWizardPage_MSG_PROVIDE_TEAM_AREA;
        } else if (fContext.getIteration() == null) {
            message = Messages.AbstractIterationPlanWizardPage_MSG_PROVIDE_ITERATION;
        } else {
            // validate iteration against plan time line
            IIteration iteration = fContext.getIteration() instanceof IIteration ? (IIteration) fContext.getIteration() : null;
            IDevelopmentLineHandle devLine = fContext.getDevelopmentLineHandle();
            // The timeline check needs a resolved iteration and a timeline; when either is a
            // handle or null, the page is not blocked.
            if (iteration != null && devLine != null) {
                if (!devLine.sameItemId(iteration.getDevelopmentLine())) {
                    // A timeline mismatch is the only failure that stays an error during the
                    // initial phase.
                    forceError = true;
                    if (fContext.getTeamMemberArea() instanceof ITeamAreaHandle) {
                        message = Messages.AbstractIterationPlanWizardPage_MSG_ITERATION_TEAM_AREA_MISMATCH;
                    } else {
                        message = Messages.AbstractIterationPlanWizardPage_MSG_ITERATION_TIMELINE_MISMATCH;
                    }
                }
            }
        }

        // Completeness is decided before the permission check, so a user without permission can
        // still finish the page; they only see an informational note.
        boolean pageComplete = message == null;
        if (!fHasPermission && message == null) {
            message = Messages.AbstractIterationPlanWizardPage_MSG_NO_PERMISSIONS;
            type = IMessageProvider.INFORMATION;
            pageComplete = true;
        } else if ((fInitial || fInitialCategorySelection) && !forceError) {
            type = IMessageProvider.NONE;
        }

        setMessage(message, type);
        setPageComplete(pageComplete);
    }

    /**
     * Overridden so that error text goes through setMessage, which keeps it in the same message
     * area used by updateStatus.
     */
    public void setErrorMessage(String msg) {
        setMessage(msg, IMessageProvider.ERROR);
    }

    public TeamFuture<T> getTeamFuture() {
        return fTeamFuture;
    }

    protected abstract TeamFuture<T> computeFuture();

    protected abstract void futureResolved(T future);

    /**
     * Waits on the future inside a cancelable job that reports progress, and on success passes the
     * value to futureResolved and validates again; when the job does not succeed, futureResolved
     * is not called.
     */
    protected void resolveFuture() {
        Result<T> result = new WizardTeamCallable<T>() {

            protected T execute(IProgressMonitor monitor) throws TeamRepositoryException,
                    InvocationTargetException, InterruptedException {
                monitor.beginTask(Messages.AbstractIterationPlanWizardPage_MONITOR_FETCHING_DATA, IProgressMonitor.UNKNOWN);

                if (fTeamFuture == null) {
                    fTeamFuture = computeFuture();
                }

                T result = fTeamFuture.joinResult(0);

                monitor.done();
                return result;
            }
            
            public void handleTeamRepositoryException(IStatus status, TeamRepositoryException e) {
                // A missing team area is fatal for this page: the message is shown, all controls
                // are disabled and the page can never complete; other repository errors go to the
                // default handling.
                if (e instanceof IterationPlanNoTeamAreaException) {
                    setMessage(e.getMessage(), IMessageProvider.ERROR);
                    ControlEnableState.disable(getControl());
                    setPageComplete(false);
                } else {
                    super.handleTeamRepositoryException(status, e);
                }
            }

        }.execute(this, true /* cancelable */, true /* report progress */,
                Messages.AbstractIterationPlanWizardPage_VALIDATING_PROJECT_AREA);

        if (result.isOK()) {
            futureResolved(result.getResult());
            updateStatus();
        }
    }

    /**
     * Keeps the owner in the context and the owner field in step; a null area clears both the text
     * and the tooltip.
     */
    private void updateProcessArea(IProcessArea area, String hoverLabel) {
        fContext.setTeamMemberArea(area);
        if (area == null) {
            fProcessArea.setText(""); //$NON-NLS-1$
            fProcessArea.setToolTipText(""); //$NON-NLS-1$
        } else {
            fProcessArea.setText(area.getName());
            fProcessArea.setToolTipText(hoverLabel);
        }
    }

    private void deferredUpdateProcessArea(final IProcessAreaHandle handle) {
        // The owner is stored in the context as a bare handle at once, so the background lookup
        // reads it as the team member area when it fetches the plan type.
        fContext.setTeamMemberArea(handle);

        WizardTeamCallable<ProcessAreaResult> job = new WizardTeamCallable<ProcessAreaResult>() {

            protected ProcessAreaResult execute(IProgressMonitor monitor)
                    throws TeamRepositoryException, InvocationTargetException, InterruptedException {
                // Gathers every value that depends on the owner in a single background pass: the
                // full process area and its project area, plan types, the save permission, the
                // process nature, the tooltip, the timeline, its current leaf iteration and that
                // iteration's plan type.
                ProcessAreaResult result = new ProcessAreaResult(AbstractIterationPlanWizardPage.this);
                ITeamRepository repository = PlanningClientPlugin.getTeamRepository(handle);
                IItemManager manager = repository.itemManager();
                result.processArea = (IProcessArea) manager.fetchCompleteItem(handle,
                        IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
                IProjectArea pa = (IProjectArea) manager.fetchCompleteItem(result.processArea
                        .getProjectArea(), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));

                IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin
                        .getIterationPlanClient(handle);

                IAuditableClient auditableClient = PlanningClientPlugin
                        .getAuditableClient(result.processArea);
                IAuditableCommonProcess processCommon = auditableClient.getProcess(pa,
                        new SubProgressMonitor(monitor, 1));
                ProcessNatureSupport support = new ProcessNatureSupport(pa, auditableClient);
                support.initialize(monitor);
                // A process that hides predecessor links is treated as non-traditional.
                result.isTraditional=!support.hidePredecessorLinks();

                result.planTypes = client.findPlanTypes(processCommon, new SubProgressMonitor(monitor,
                        1));
                result.hasPermission = client.checkPermission(result.processArea,
                        "com.ibm.team.apt.server.saveIterationPlan", "modify/plan", monitor); //$NON-NLS-1$ //$NON-NLS-2$
                String paName = AbstractIterationPlanWizardPage.this.getProjectAreaName(pa);
                IDevelopmentLine line = null;
                // A project area uses its project development line, or its only line when exactly
                // one is defined; with several lines and no project line, no timeline is chosen
                // and the iteration stays null.
                if (result.processArea instanceof IProjectArea) {
                    result.hoverLabel = paName;
                    IDevelopmentLineHandle handle = null;
                    if (pa.getProjectDevelopmentLine() != null) {
                        handle = pa.getProjectDevelopmentLine();
                    } else if (pa.getDevelopmentLines().length == 1) {
                        handle = pa.getDevelopmentLines()[0];
                    }
                    if (handle != null) {
                        line = (IDevelopmentLine) manager.fetchCompleteItem(handle,
                                IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
                    }
                } else {
                    // A team area takes its timeline from the project's team area hierarchy, and
                    // its tooltip reads "Project/Parent/Team".
                    ITeamArea teamArea = (ITeamArea) result.processArea;
                    result.hoverLabel = paName
                            + "/" + teamAreaToString(teamArea, new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
                    ITeamAreaHierarchy teamAreaHierarchy = pa.getTeamAreaHierarchy();
                    line = (IDevelopmentLine) manager.fetchCompleteItem(teamAreaHierarchy
                            .getDevelopmentLine(teamArea), IItemManager.DEFAULT,
                            new SubProgressMonitor(monitor, 1));
                }
                if (line != null) {
                    result.timeline = line;
                    result.iteration = IterationClient.getCurrentPlanLeafIteration(line,
                            new SubProgressMonitor(monitor, 1));
                }
                if (result.iteration != null) {
                    result.planType = client.fetchPlanType(fContext.getTeamMemberArea(),
                            result.iteration, monitor);
                }
                return result;
            }

            // The plan type list is replaced only when the new owner belongs to a project area
            // other than the context's; within the same project the current list is kept.
            protected void processResult(ProcessAreaResult result) {
                if (!result.processArea.getProjectArea().sameItemId(fContext.getProjectArea())) {
                    fContext.setPlanTypes(result.planTypes);
                    updatePlanType();
                }

                fHasPermission = result.hasPermission;
                fIsTraditional = result.isTraditional;
                // The owner is applied before the timeline, iteration and plan type, and
                // validation runs last, so it sees a consistent set of values.
                updateProcessArea(result.processArea, result.hoverLabel);
                fContext.setDevelopmentLineHandle(result.timeline);
                updateSelectedIteration(result.iteration);
                updatePlanType(result.planType);
                updateStatus();
            }

        };

        job
                .execute(this, true /* cancelable */, true /* report progress */,
                        Messages.AbstractIterationPlanWizardPage_JOB_UPDATE_PROJECT_AREA);
    }

    private void updateSelectedIteration(IIteration iteration) {
        if (iteration == null) {
            fContext.setIteration(null);
            fIteration.setData(null);
            fIteration.setText(""); //$NON-NLS-1$
        } else {
            fContext.setIteration(iteration);
            fIteration.setData(iteration);
            fIteration.setText(iteration.getLabel());
        }
    }

    /**
     * The iteration is shown at once, and only its plan type is fetched in the background, using
     * the owner currently stored in the context.
     */
    private void deferredUpdateSelectedIteration(final IIteration iteration) {
        updateSelectedIteration(iteration);

        WizardTeamCallable<IterationResult> job = new WizardTeamCallable<IterationResult>() {

            protected IterationResult execute(IProgressMonitor monitor)
                    throws TeamRepositoryException, InvocationTargetException, InterruptedException {
                IterationResult result = new IterationResult(AbstractIterationPlanWizardPage.this);

                IIterationPlanClient iterationPlanClient = PlanningClientPlugin
                        .getIterationPlanClient(iteration);
                result.planType = iterationPlanClient.fetchPlanType(fContext.getTeamMemberArea(),
                        iteration, monitor);
                return result;
            }

            protected void processResult(IterationResult result) {
                // A null plan type from the lookup clears the selection, so the user has to pick
                // one before the page can complete.
                updatePlanType(result.planType);
                updateStatus();
            }

        };

        job.execute(this, true /* cancelable */, true /* report progress */,
                Messages.AbstractIterationPlanWizardPage_JOB_UPDATE_ITERATION);
    }

    /**
     * Puts the context's plan types back into the combo and reselects the stored id when it is
     * still present; an unknown id is cleared from the context, while an empty or null list only
     * empties the combo.
     */
    private void updatePlanType() {
        List<IPlanType> planTypes = fContext.getPlanTypes();
        String selectedPlanType = fContext.getSelectedPlanType();
        if (planTypes != null && !planTypes.isEmpty()) {
            fPlanType.setInput(fContext.getPlanTypes());
            ISelection selection = null;
            if (selectedPlanType!=null) {
                for (IPlanType planType : planTypes) {
                    if (planType.getId().equals(selectedPlanType)) {
                        selection = new StructuredSelection(planType);
                        break;
                    }
                }
            }

            if (selection != null) {
                fPlanType.setSelection(selection);
            } else {
                fContext.setSelectedPlanType(null);
            }
        } else {
            fPlanType.setInput(null);
        }
    }

    /**
     * Sets the context id and the combo selection together; with null both are cleared.
     */
    private void updatePlanType(IPlanType planType) {
        if (planType == null) {
            fContext.setSelectedPlanType(null);
            fPlanType.setSelection(null);
        } else {
            fContext.setSelectedPlanType(planType.getId());
            ISelection selection = new StructuredSelection(planType);
            fPlanType.setSelection(selection);
        }
    }

    // static

    private static String teamAreaPathToString(List<ITeamArea> primaryTeamAreaPath) {
        // Precondition: the list must not be empty, because deleteCharAt would get index -1;
        // setInput checks this. Names are joined with '/' and the final separator is removed, so
        // [A, B] gives "A/B".
        StringBuffer buffer = new StringBuffer();
        for (ITeamArea teamArea : primaryTeamAreaPath) {
            buffer.append(teamArea.getName()).append('/');
        }
        return buffer.deleteCharAt(buffer.length() - 1).toString();
    }

    /**
     * Builds the slash-separated path from the root team area down to this one, fetching each
     * ancestor from the repository; for root "Dev" with child "UI" the builder holds "Dev/UI/" and
     * "Dev/UI" is returned.
     */
    private static String teamAreaToString(ITeamArea teamArea, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // TODO cache
        StringBuilder result = new StringBuilder();

        IItemManager manager = PlanningClientPlugin.getTeamRepository(teamArea).itemManager();
        IProjectArea projectArea = (IProjectArea) manager.fetchCompleteItem(
                teamArea.getProjectArea(), IItemManager.DEFAULT, monitor);
        ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
        teamAreaToString(result, teamArea, hierarchy, manager, monitor);
        result.trimToSize();
        result.deleteCharAt(result.length() - 1);
        return result.toString();
    }

    private static void teamAreaToString(StringBuilder result, ITeamArea teamArea,
            ITeamAreaHierarchy hierarchy, IItemManager manager, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Recursing before appending puts the ancestors first; each name is followed by '/', which
        // the caller trims once at the end.
        ITeamAreaHandle parent = hierarchy.getParent(teamArea);
        if (parent != null) {
            ITeamArea resolvedParent = (ITeamArea) manager.fetchCompleteItem(parent,
                    IItemManager.DEFAULT, monitor);
            teamAreaToString(result, resolvedParent, hierarchy, manager, monitor);
        }
        result.append(teamArea.getName());
        result.append("/"); //$NON-NLS-1$
    }

}
