/*
 * Shows a dialog that collects a new snapshot's name and comment through a SnapshotEditPart, a
 * force-baseline-creation choice, and which workspace components to leave out. The details area
 * lists the workspace's components. A background Job fetches them, and the list is filled on the
 * UI thread. Check changes and the select-all and deselect-all buttons keep uncheckedComponents in
 * step. updateEnablements and reportProblem then decide whether OK is enabled and which red error
 * text is shown. After the dialog closes, callers read the results through getName, getComment,
 * getBaselineSetFlags and getExcludedComponents.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.filesystem.ui.views.TeamViewSorter;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.SnapshotEditPart;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class NewSnapshotDialog extends DetailsDialog implements IStatusCollector {

    private final ITeamRepository repo;
    private SnapshotEditPart snapshotPart;
    private Button forceBaselineCreationButton;
    private Label errorMessageLabel;
    /**
     * Kept as its own field so that a message set before the label exists is still shown once
     * createDialogArea builds the label.
     */
    private String errorMessage = "";  //$NON-NLS-1$
    private IWorkspace workspace;
    /**
     * Bit flags returned by getBaselineSetFlags; the force checkbox flips only the value 2.
     */
    private int baselineSetFlags = 1;
    /**
     * Stays null until the background job has loaded the components, and also stays null if that
     * load fails.
     */
    private List<WorkspaceComponentWrapper> components = null;
    /**
     * Holds distinct components, so a component is never listed twice even when several wrappers
     * share it.
     */
    private List<IComponent> uncheckedComponents = new ArrayList<IComponent>();

    public NewSnapshotDialog(Shell parentShell, String title, ITeamRepository repo, IWorkspace workspace) {
        super(parentShell, title, ButtonBar.OkCancelDetails);
        this.repo = repo;
        this.workspace = workspace;
    }

    @Override
    protected Composite createDialogArea(Composite top) {
        Composite parent = new Composite(top, SWT.NONE);
        // The dialog is passed to the edit part, and an open event in the part acts like pressing
        // OK.
        snapshotPart = new SnapshotEditPart(this, new IOpenEventListener() {
                       public void handleOpen(SelectionEvent event) {
                           buttonPressed(IDialogConstants.OK_ID);
                       }
        });
        snapshotPart.createContents(parent);

        forceBaselineCreationButton = new Button(parent, SWT.CHECK);
        forceBaselineCreationButton.setText(Messages.NewSnapshotDialog_ForceBaselineCreation);
        forceBaselineCreationButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // toggle the force-baseline-creation bit
                baselineSetFlags = baselineSetFlags ^ 2;
            }
        });

        // The note and warning are shown only for workspaces that are not streams.
        if (!workspace.isStream()) {
            createNoteComposite(JFaceResources.getDialogFont(), parent, Messages.NewSnapshotDialog_NOTE_TITLE,
                                Messages.NewSnapshotDialog_WARNING_MESSAGE);
        }

        errorMessageLabel = new Label(parent, SWT.NONE);
        errorMessageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        errorMessageLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        errorMessageLabel.setText(errorMessage);

        GridLayoutFactory.fillDefaults().applyTo(parent);
        return parent;
    }

    @Override
    public void create() {
        super.create();
        // This has to come after super.create(), because the OK button does not exist until the
        // button bar is built.
        snapshotPart.setDefaultButton(getButton(IDialogConstants.OK_ID));
    }

    @Override
    protected void enableButtons() {
        super.enableButtons();
        // Starts with OK disabled, whatever the base class enabled, until validation turns it on.
        setOkEnabled(false);
    }

    @Override
    protected String getHelpContextId() {
        return "com.ibm.team.filesystem.ide.ui.dialog_newsnapshot";
    }

    protected Composite createNoteComposite(Font font, Composite composite, String title, String message)
    {
        Composite messageComposite = new Composite(composite, SWT.NONE);
        messageComposite.setFont(font);

        Label noteLabel = new Label(messageComposite, 1);
        noteLabel.setText(title);
        noteLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        noteLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        // Switch the note label to the banner font whenever that font changes
        final IPropertyChangeListener fontListener = new IPropertyChangeListener() {
            private static final String BANNER_FONT = "org.eclipse.jface.bannerfont"; //$NON-NLS-1$
            public void propertyChange(PropertyChangeEvent event) {
                if (BANNER_FONT.equals(event.getProperty())) {
                    noteLabel.setFont(JFaceResources.getFont(BANNER_FONT));
                }
            }
        };

        // The registry holds this listener beyond the dialog's lifetime, so the dispose hook below
        // removes it. Otherwise a later font change would call setFont on a disposed label.
        JFaceResources.getFontRegistry().addListener(fontListener);

        noteLabel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                JFaceResources.getFontRegistry().removeListener(fontListener);
            }
        });

        Label messageLabel = new Label(messageComposite, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setFont(font);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(messageComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(messageComposite);
        return messageComposite;
    }

    @Override
    protected Composite createDropDownDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        Label label = new Label(container, SWT.NULL);
        label.setText(Messages.NewSnapshotDialog_1);
        GridDataFactory.swtDefaults().span(2, 1).applyTo(label);

        final CheckboxTableViewer componentsViewer = new CheckboxTableViewer(new Table(container, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL));
        componentsViewer.setContentProvider(new ArrayContentProvider());
        componentsViewer.setLabelProvider(LabelProviders.create(new ElementRemovedNotifierImpl()));
        componentsViewer.setSorter(new TeamViewSorter());
        componentsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Rebuilds the excluded list from scratch from the current check states. For
                // example, with wrappers A, B and C and only B unchecked, the list becomes just
                // B's component.
                uncheckedComponents.clear();
                if(components != null) {
                    for (WorkspaceComponentWrapper wrapper : components) {
                       IComponent component = wrapper.getComponent();
                       if(!componentsViewer.getChecked(wrapper)) {
                           if(!uncheckedComponents.contains(component)) {
                              uncheckedComponents.add(component);
                           }
                       }
                    }
                }
                updateEnablements();
            }
        });

        // The components are fetched off the UI thread so the dialog does not block while the
        // repository is queried.
        Job job = new Job(Messages.NewSnapshotDialog_2) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, monitor);
                    components = WorkspaceUtil.getComponentWrappers(workspaceConnection, monitor);
                    // The viewer is touched only through asyncExec on its display, and only if the
                    // dialog has not been closed in the meantime.
                    if(componentsViewer != null && !componentsViewer.getControl().isDisposed()) {
                        componentsViewer.getControl().getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                componentsViewer.setInput(components);
                                // Every component is checked by default, so nothing is excluded
                                // unless the user unchecks it.
                                componentsViewer.setAllChecked(true);
                            }
                        });
                    }
                } catch(TeamRepositoryException e) {
                } //ignore, componentsViewer will be empty
                // A failed fetch still reports OK, and only leaves the list empty.
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        componentsViewer.setAllChecked(true);

        Composite buttonsComposite = new Composite(container, SWT.NONE);
        Button selectAllButton = new Button(buttonsComposite, SWT.PUSH);
        selectAllButton.setText(Messages.NewSnapshotDialog_3);
        selectAllButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                componentsViewer.setAllChecked(true);
                // With everything checked, nothing is excluded.
                uncheckedComponents.clear();
                updateEnablements();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }
        });
        Button deselectAllButton = new Button(buttonsComposite, SWT.PUSH);
        deselectAllButton.setText(Messages.NewSnapshotDialog_4);
        deselectAllButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                componentsViewer.setAllChecked(false);
                // If the components have not loaded yet, the excluded list stays empty.
                if(components != null) {
                    for (WorkspaceComponentWrapper wrapper : components) {
                      IComponent component = wrapper.getComponent();
                      if(!uncheckedComponents.contains(component)) {
                         uncheckedComponents.add(component);
                      }
                    }
                }
                updateEnablements();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }
        });

        applyDialogFont(container);
        GridLayoutFactory.fillDefaults().generateLayout(buttonsComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(container);
        return container;
    }

    protected void updateEnablements() {
        boolean allValid = true;

        // OK is blocked when every component is excluded. For example, with 3 components and all 3
        // unchecked, the sizes match at 3 and message 5 is shown.
        if (uncheckedComponents != null && components != null &&
            uncheckedComponents.size() == components.size())
        {
            allValid = false;
            setErrorMessage(Messages.NewSnapshotDialog_5);
        }

        // The edit part is asked to update itself only when the component check passes, so the
        // component error message is not overwritten.
        if (allValid && snapshotPart != null && !snapshotPart.isValid()) {
            snapshotPart.updateEnablements();
            allValid = false;
        }

        setOkEnabled(allValid);

        // The error text is cleared only when both checks pass. Otherwise the message set above or
        // by the part stays visible.
        if (allValid) {
            setErrorMessage(null);
        }
    }

    protected final void setErrorMessage(String error) {
        // Null means no error and is stored as an empty string, so the label always gets text.
        errorMessage = error == null ? "" : error;   //$NON-NLS-1$
        if (errorMessageLabel != null) {
            errorMessageLabel.setText(errorMessage);
            errorMessageLabel.update();
        }
    }

    public String getName() {
        return snapshotPart.getName();
    }

    public String getComment() {
        return snapshotPart.getComment();
    }

    public int getBaselineSetFlags() {
        return baselineSetFlags;
    }

    /**
     * Returns the same list the dialog keeps changing, not a copy.
     */
    public List<IComponent> getExcludedComponents() {
        if(uncheckedComponents == null) {
            return Collections.emptyList();
        } else {
            return uncheckedComponents;
        }
    }

    @Override
    protected String getDetailsButtonLabelHide() {
        return Messages.NewSnapshotDialog_7;
    }

    @Override
    protected String getDetailsButtonLabelShow() {
        return Messages.NewSnapshotDialog_8;
    }

    public void reportProblem(IStatus toReport) {
        // An OK status enables the button only for a moment. updateEnablements then checks again
        // and may disable it when every component is excluded or the part is invalid.
        if(toReport.isOK()) {
            setOkEnabled(true);
            setErrorMessage(null);
            updateEnablements();
        }
        else {
            setOkEnabled(false);
            setErrorMessage(toReport.getMessage());
        }
    }

    public void setProblemSummary(String title, String message) {
        //Nothing
    }

    public void reportException(Throwable exception) {
        //Nothing
    }

    protected final void setOkEnabled(boolean complete) {
        // The button is null until the button bar has been created, so early calls do nothing.
        Button button =  getButton(IDialogConstants.OK_ID);
        if (button != null) {
            button.setEnabled(complete);
        }
    }
}
