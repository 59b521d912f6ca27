/*
 * Builds a three-column form for choosing a process area and an iteration, and keeps the chosen
 * process area, development line and iteration in fields that callers read through the getters.
 * The constructor stores the initial values and calls createContents, which lays out the widgets
 * and then hands a TeamCallable to execute. That callable's execute step resolves the development
 * line, the current iteration and the process area label from the repository, and its
 * processResult step writes them back to fields and widgets and sets fInitialized. Picking a new
 * area with the browse button runs updateProcessArea the same way, and every widget change ends in
 * updateMessage, which reports an error or OK status.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The contents of the configuration Window/Dialog/Control for member area configuration
 * (process area + iteration).
 */
public class MemberAreaConfigurationPart extends Composite {

    /**
     * Shared by every TeamCallable run through execute, together with fTeamContext.
     */
    private final IRunnableContext fContext;
    private final ITeamExecutionContext fTeamContext;
    /**
     * Receives the status that updateMessage computes after each change.
     */
    private final IMessageContext fMessageContext;

    /**
     * Set only at the end of the first processResult in createContents, so callers can tell
     * whether the repository-derived values have been applied yet.
     */
    private volatile boolean fInitialized;
    private volatile IProjectAreaHandle fProjectAreaHandle;
    private volatile IProcessArea fProcessArea;
    /**
     * Taken as the iteration container when the process area is a project area, and replaced by
     * each processResult.
     */
    private volatile IDevelopmentLine fDevelopmentLine; // nullable
    /**
     * Null means the current iteration is to be computed; the checkbox starts checked in that
     * case.
     */
    private volatile IIteration fIteration;

    private Label fProcessAreaLabel;
    private Text fProcessAreaTextPart;
    private Button fBrowseProcessArea;

    private Button fUseCurrentIteration;
    private Text fIterationTextPart;
    private Button fBrowseIteration;

    /**
     * The three contexts must be non-null, checked by Assert before any widget exists; the project
     * area handle, process area, development line and iteration may each be null.
     */
    public MemberAreaConfigurationPart(final Composite parent, final int style, final IProjectAreaHandle projectAreaHandle,
            final IProcessArea processArea, final IDevelopmentLine devLine, final IIteration iteration, final IRunnableContext context,
            final ITeamExecutionContext teamContext, final IMessageContext messageContext) {
        super(parent, style);

        fProjectAreaHandle = projectAreaHandle;
        fProcessArea = processArea;
        fDevelopmentLine = devLine;
        fIteration = iteration;
        Assert.isNotNull(context);
        fContext = context;
        Assert.isNotNull(teamContext);
        fTeamContext = teamContext;
        Assert.isNotNull(messageContext);
        fMessageContext = messageContext;

        createContents();
    }

    public IProcessArea getProcessArea() {
        return fProcessArea;
    }

    public IIteration getIteration() {
        return fIteration;
    }

    public IDevelopmentLine getDevelopmentLine() {
        return fDevelopmentLine;
    }

    public boolean isInitialized() {
        return fInitialized;
    }

    /**
     * The disconnected-project check comes first, so it wins when both errors apply. When the
     * checkbox is cleared, the iteration is read from the text widget's data rather than from
     * fIteration, so the message follows what the field shows.
     */
    public void updateMessage() {
        String message = null;
        final ConnectedProjectAreaRegistry projectAreaRegistry = ConnectedProjectAreaRegistry.getDefault();
        if (!projectAreaRegistry.isConnectedProjectArea(fProjectAreaHandle)) {
            message = com.ibm.team.apt.internal.ide.ui.teamload.Messages.TeamLoadDialog_MSG_DISCONNECTED_PROJECT_AREA;
        } else {
            if (!useCurrentIteration()) {
                final IIteration iteration = (IIteration) fIterationTextPart.getData();
                if (iteration == null) {
                    message = com.ibm.team.apt.internal.ide.ui.teamload.Messages.TeamLoadDialog_MSG_SELECT_ITERATION;
                }
            }
        }
        if (message != null) {
            fMessageContext.updateStatus(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), message));
        } else {
            fMessageContext.updateStatus(Status.OK_STATUS);
        }
    }

    /**
     * Returns false while the checkbox has not been created yet.
     */
    private boolean useCurrentIteration() {
        if (fUseCurrentIteration != null) {
            return fUseCurrentIteration.getSelection();
        }
        return false;
    }

    /**
     * Every repository call in this class goes through here, so all of them run with the same
     * runnable and team contexts.
     */
    private <T> void execute(final TeamCallable<T> callable) {
        callable.execute(fContext, true, true, fTeamContext);
    }

    private void createContents() {
        // Each row must add exactly three cells: label, field, button; this is why the checkbox
        // spans two columns and an empty label pads the next row.
        setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());

        // Process area
        {
            fProcessAreaLabel = new Label(this, SWT.LEFT);
            fProcessAreaLabel.setText(com.ibm.team.apt.internal.ide.ui.teamload.Messages.MemberAreaConfigurationPart_LABEL_TEAM_AREA);

            fProcessAreaTextPart = new Text(this, SWT.BORDER | SWT.READ_ONLY);
            fProcessAreaTextPart.setBackground(getBackground());
            fProcessAreaTextPart.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            final PixelConverter pixelConverter = new PixelConverter(fProcessAreaTextPart);
            final GridData gridData = (GridData) fProcessAreaTextPart.getLayoutData();
            // Sizes the read-only field to about 30 average characters instead of letting it
            // shrink to fit its text.
            gridData.widthHint = pixelConverter.convertWidthInCharsToPixels(30);

            fBrowseProcessArea = new Button(this, SWT.PUSH);
            fBrowseProcessArea.setText(com.ibm.team.apt.internal.ide.ui.teamload.Messages.MemberAreaConfigurationPart_TEAM_AREA_BROWSE);
            fBrowseProcessArea.setLayoutData(GridDataFactory.swtDefaults().create());
            // Without a project area handle there is nothing to browse, so the button starts
            // disabled.
            fBrowseProcessArea.setEnabled(fProjectAreaHandle != null);
            fBrowseProcessArea.addSelectionListener(new SelectionAdapter() {
                /**
                 * Open the teamarea selection dialog
                 */
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    final ProcessAreaSelectionDialog selDlg = new ProcessAreaSelectionDialog(getShell(), false);
                    selDlg.setInput(ConnectedProjectAreaRegistry.getDefault());
                    if (selDlg.open() == Window.OK) {
                        final IProcessArea selection = selDlg.getSelectedProcessArea();
                        // The selection is not stored directly; updateProcessArea first fetches
                        // its development line and iteration, then replaces all three fields
                        // together.
                        updateProcessArea(selection);
                    }
                }
            });
        }

        // Iteration
        {
            final Label label = new Label(this, SWT.LEFT);
            label.setText(com.ibm.team.apt.internal.ide.ui.teamload.Messages.MemberAreaConfigurationPart_LABEL_ITERATION);

            fUseCurrentIteration = new Button(this, SWT.CHECK);
            // Spans the field and button columns so the following row starts in the first column
            // again.
            GridDataFactory.fillDefaults().span(2, 0).grab(true, false).applyTo(fUseCurrentIteration);
            fUseCurrentIteration.setText(com.ibm.team.apt.internal.ide.ui.teamload.Messages.TeamLoadDialog_CHECK_CURRENT_ITERATION);
            fUseCurrentIteration.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    if (fUseCurrentIteration.getSelection()) {
                        // Checking drops any chosen iteration; clearing keeps fIteration as it is.
                        // Passing false leaves the field's text and data untouched when fIteration
                        // is null, so the last label stays visible while the field is disabled.
                        fIteration = null;
                    }
                    updateIterationControls(fIteration, false);
                }
            });

            // checked when no iteration is given; the current iteration is then computed later
            fUseCurrentIteration.setSelection(fIteration == null);

            // Empty cell in the label column, so the iteration field lines up under the process
            // area field.
            new Label(this, SWT.NONE);
            fIterationTextPart = new Text(this, SWT.BORDER | SWT.READ_ONLY);
            fIterationTextPart.setBackground(getBackground());
            fIterationTextPart.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            if (fIteration != null) {
                fIterationTextPart.setText(fIteration.getLabel());
                fIterationTextPart.setData(fIteration);
            }

            fBrowseIteration = new Button(this, SWT.PUSH);
            fBrowseIteration.setText(com.ibm.team.apt.internal.ide.ui.teamload.Messages.MemberAreaConfigurationPart_ITERATION_BROWSE);
            // Browsing iterations needs a process area as the dialog's input.
            fBrowseIteration.setEnabled(fProcessArea != null);
            fBrowseIteration.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    final IterationSelectionDialog dialog = new IterationSelectionDialog(getShell(), fIteration, false);
                    dialog.setInput(fProcessArea);
                    if (dialog.open() == Window.OK) {
                        // Only the first element of the dialog result is used.
                        fIteration = (IIteration) dialog.getResult()[0];
                        updateIterationControls(fIteration, true);
                    }
                }
            });

            // Shows any initial iteration and sets the field's enabled state from the checkbox.
            updateIterationControls(fIteration, true);
        }

        // The execute step only reads fields and fetches; fields and widgets are written in
        // processResult.
        execute(new TeamCallable<ContentsResult>() {
            @Override
            protected ContentsResult execute(final IProgressMonitor monitor) throws TeamRepositoryException {
                final ContentsResult result = new ContentsResult();

                if (fProcessArea != null) {
                    // the development line is needed to be able to retrieve the current iteration
                    if (fProcessArea instanceof ITeamArea) {
                        // A team area's development line is fetched from the repository; a project
                        // area can only use the line passed to the constructor.
                        result.iterationContainer = PlanningClientPlugin.getAuditableClient(fProcessArea).getDevelopmentLine(
                                (ITeamArea) fProcessArea, new SubProgressMonitor(monitor, 1));
                    } else if (fProcessArea instanceof IProjectArea && fDevelopmentLine != null) {
                        result.iterationContainer = fDevelopmentLine;
                    }
                    if (result.iterationContainer != null && fIteration == null) {
                        // only retrieve if we don't already know
                        result.iteration = retrieveCurrentIteration(result.iterationContainer, monitor);
                    }
                    // Computed on every run with a process area, so the field is always filled
                    // once the result is processed.
                    result.processAreaLabel = processAreaToString(fProcessArea, monitor);
                }

                return result;
            }

            @Override
            protected void processResult(final ContentsResult result) {
                if (fProcessArea != null) {
                    // Replaced even when the container is null, for example for a project area
                    // given no development line.
                    fDevelopmentLine = result.iterationContainer;
                    fProcessAreaTextPart.setText(result.processAreaLabel);

                    // A null iteration here means one was already given or none was found; the
                    // controls then keep what createContents set.
                    if (result.iteration != null) {
                        fIteration = result.iteration;
                        updateIterationControls(result.iteration, true);
                    }
                } else {
                    // With no process area the current iteration cannot be computed, so the
                    // checkbox is cleared and disabled and updateMessage may then ask for an
                    // iteration.
                    fUseCurrentIteration.setSelection(false);
                    fUseCurrentIteration.setEnabled(false);
                }

                fInitialized = true;

                updateMessage();
            }
        });
    }

    /**
     * Handles team areas and project areas; any other value leaves the area, line and iteration in
     * the result null.
     */
    private void updateProcessArea(final IProcessArea processArea) {
        execute(new TeamCallable<ProcessAreaResult>() {
            @Override
            protected ProcessAreaResult execute(final IProgressMonitor monitor) throws TeamRepositoryException {
                final ProcessAreaResult result = new ProcessAreaResult();

                if (processArea instanceof ITeamArea) {
                    result.processArea = processArea;
                    // the development line is needed to be able to retrieve the current iteration
                    final IDevelopmentLine developmentLine = PlanningClientPlugin.getAuditableClient(processArea).getDevelopmentLine(
                            (ITeamArea) processArea, new SubProgressMonitor(monitor, 1));
                    result.iterationContainer = developmentLine;
                    // For example, moving between two team areas on the same development line
                    // keeps the chosen iteration instead of replacing it with the line's current
                    // one.
                    if (fDevelopmentLine != null && fDevelopmentLine.sameItemId(developmentLine)) {
                        // if the new development line is the current one, there is no need to change the iteration
                        result.iteration = fIteration;
                    } else {
                        // new development line, get its current iteration
                        result.iteration = retrieveCurrentIteration(developmentLine, monitor);
                    }
                } else if (processArea instanceof IProjectArea) {
                    final IItemManager manager = PlanningClientPlugin.getTeamRepository(processArea).itemManager();
                    // The handle is fetched as a complete item so its development lines can be
                    // read.
                    result.processArea = (IProjectArea) manager.fetchCompleteItem(processArea, 0,
                            new SubProgressMonitor(monitor, 1));
                    // - iteration types
                    ((IProjectArea) result.processArea).getIterationTypes();

                    // - project development line, or else the first development line
                    final IDevelopmentLineHandle projectDevelopmentLine = ((IProjectArea) result.processArea).getProjectDevelopmentLine();
                    if (projectDevelopmentLine != null) {
                        result.devLine = (IDevelopmentLine) manager.fetchCompleteItem(projectDevelopmentLine, 0,
                                new SubProgressMonitor(monitor, 1));
                    } else {
                        final IDevelopmentLineHandle[] lines = ((IProjectArea) result.processArea).getDevelopmentLines();
                        // A project area with no development lines leaves devLine and the
                        // iteration null.
                        if (lines.length > 0) {
                            result.devLine = (IDevelopmentLine) manager.fetchCompleteItem(lines[0], 0,
                                    new SubProgressMonitor(monitor, 1));
                        }
                    }
                    if (result.devLine != null) {
                        result.iterationContainer = result.devLine;
                        result.iteration = retrieveCurrentIteration(result.iterationContainer, monitor);
                    }
                }
                result.processAreaLabel = processAreaToString(result.processArea, new SubProgressMonitor(monitor, 1));

                return result;
            }

            @Override
            protected void processResult(final ProcessAreaResult result) {
                // All three fields are replaced together, so a null iteration from the fetch
                // clears any earlier choice.
                fProcessArea = result.processArea;
                fDevelopmentLine = result.iterationContainer;
                fIteration = result.iteration;

                updateControls(result.processArea, result.processAreaLabel);
                updateIterationControls(result.iteration, true);
            }
        });
    }

    /**
     * Enables or disables the iteration widgets by whether an area is set;
     * updateIterationControls, which processResult calls right after, disables the field and
     * button again while the checkbox is checked.
     */
    private void updateControls(final IProcessArea processArea, final String label) {
        if (processArea == null) {
            fProcessAreaTextPart.setText("");

            fUseCurrentIteration.setEnabled(false);

            fIterationTextPart.setEnabled(false);
            fBrowseIteration.setEnabled(false);
        } else {
            fProcessAreaTextPart.setText(label);

            fUseCurrentIteration.setEnabled(true);

            fIterationTextPart.setEnabled(true);
            fBrowseIteration.setEnabled(true);
        }
        updateMessage();
    }

    /**
     * A non-null iteration always fills the field's text and data; a null one clears them only
     * when updateIterationText is true. The field and browse button are enabled only while the
     * checkbox is cleared.
     */
    private void updateIterationControls(final IIteration iteration, final boolean updateIterationText) {
        final boolean useCurrentIteration = fUseCurrentIteration.getSelection();
        if (iteration != null) {
            fIterationTextPart.setText(iteration.getLabel());
            fIterationTextPart.setData(iteration);
        } else if (updateIterationText) {
            fIterationTextPart.setText("");
            fIterationTextPart.setData(null);
        }
        fIterationTextPart.setEnabled(!useCurrentIteration);
        fBrowseIteration.setEnabled(!useCurrentIteration);

        updateMessage();
    }

    /**
     * Project areas show their name; team areas show the chain of names from the top-level team
     * area down, for example Parent/Child, built as Parent/Child/ and then trimmed of the final
     * slash.
     */
    private static String processAreaToString(final IProcessArea processArea, final IProgressMonitor monitor) throws TeamRepositoryException {
        if (processArea instanceof IProjectArea) {
            return ((IProjectArea) processArea).getName();
        } else {
            final StringBuilder result = new StringBuilder();
            final IItemManager manager = PlanningClientPlugin.getTeamRepository(processArea).itemManager();
            // The owning project area is fetched in full to read its team area hierarchy.
            final IProjectArea projectArea = (IProjectArea) manager.fetchCompleteItem(processArea.getProjectArea(), 0, monitor);
            final ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();

            teamAreaToString(result, (ITeamArea) processArea, hierarchy, manager, monitor);

            result.trimToSize();
            // remove last "/"
            result.deleteCharAt(result.length() - 1);
            return result.toString();
        }
    }

    /**
     * Recurses to the top of the hierarchy before appending, so ancestors come first; each name is
     * followed by a slash, and each ancestor costs one fetch.
     */
    private static void teamAreaToString(final StringBuilder result, final ITeamArea teamArea, final ITeamAreaHierarchy hierarchy,
            final IItemManager manager, final IProgressMonitor monitor) throws TeamRepositoryException {
        final ITeamAreaHandle parent = hierarchy.getParent(teamArea);
        if (parent != null) {
            final ITeamArea resolvedParent = (ITeamArea) manager.fetchCompleteItem(parent, 0, monitor);
            teamAreaToString(result, resolvedParent, hierarchy, manager, monitor);
        }
        result.append(teamArea.getName());
        result.append("/"); //$NON-NLS-1$
    }

    /**
     * Uses one tick of the given monitor. A TeamRepositoryException is printed and not rethrown,
     * so a failed lookup returns null just like a line with no current iteration.
     */
    private IIteration retrieveCurrentIteration(final IDevelopmentLine devLine, final IProgressMonitor monitor) {
        IIteration currentIteration = null;
        final SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
        final IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(devLine);
        try {
            currentIteration = Iterations.getCurrentPlanLeafIteration(devLine, auditableClient, subMonitor);
        } catch (final TeamRepositoryException tre) {

            tre.printStackTrace();
        }
        return currentIteration;
    }
}
