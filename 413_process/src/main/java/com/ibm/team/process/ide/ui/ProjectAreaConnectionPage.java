/*
 * Wizard page that shows a repository's project areas in a checkbox table, so the user can choose
 * which ones to connect, and writes that choice to the connected project area registry. Making the
 * page visible clears errors and calls loginRepository. It then fetches the areas and the server
 * license in a cancelable background run, and updatePage later pushes the results to the widgets
 * on the UI thread. Archived areas hidden by the content provider are kept in fFiltered, so their
 * existing connections survive. Selections are stored per repository in the wizard context when
 * the user goes back.
 */
package com.ibm.team.process.ide.ui;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.ide.ui.CreateProjectAreaAction;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;
import com.ibm.team.process.internal.ide.ui.wizards.AbstractProcessWizardPage;
import com.ibm.team.process.internal.rcp.ui.LicenseAdminLibrary;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ProjectAreaConnectionPage extends AbstractProcessWizardPage {
    /**
     * Snapshot of the viewer's checked elements. It is null when the repository is not logged in
     * or no project areas were found, and getSelectedProjectAreas then returns null.
     */
    private Object[] fSelectedProjectAreas = null;
    private CheckboxTableViewer fViewer;
    private Label fLabel;
    private Link fLink;
    private Label fNumberSelectedLabel;
    private Button fDeselectAll;
    private Button fSelectAll;
    private Button fIncludeArchivedButton;
    /**
     * Archived project areas that the content provider left out of the viewer during its most
     * recent getElements call. The list stays empty while archived areas are being shown.
     */
    private List fFiltered = new ArrayList();
    /**
     * When false, no archived checkbox is created and isIncludeArchived always answers false, so
     * archived areas are always hidden.
     */
    private boolean fAllowShowingArchived;
    private Composite fStackContainer;
    private StackLayout fStackLayout;
    private Composite fProjectAreaConnection;
    private Composite fProjectAreaCreation;

    /**
     * Written by the background fetch, and read in the asynchronous updatePage runnable to add the
     * edition name to the repository label.
     */
    protected IServerLicenseType fServerLicense;
    /**
     * Set by any check change through updateCheckedState, including the select and deselect all
     * buttons. It is never reset on this page.
     */
    private boolean fUserHasMadeChanges;

    public ProjectAreaConnectionPage(WizardContext wizardContext) {
        // Defaults to letting the user show archived project areas.
        this(wizardContext, true);
    }

    public ProjectAreaConnectionPage(WizardContext wizardContext, boolean allowShowingArchived) {
        super(Messages.ProjectAreaConnectionPage_0);
        setTitle(Messages.ProjectAreaConnectionPage_1);
        setDescription(Messages.ProjectAreaConnectionPage_2);
        fWizardContext = wizardContext;
        fAllowShowingArchived = allowShowingArchived;
    }

    /**
     * return list of the projects that were selected to be be connected
     *
     * @return
     */
    public List getSelectedProjectAreas() {
        // Null means there is nothing to connect, so callers such as connectSelectedProjectAreas
        // leave the registry untouched.
        if (fSelectedProjectAreas == null)
            return null;

        // The list is sized for the checked areas only. Hidden archived areas may be appended
        // after them.
        List projectAreas = new ArrayList(fSelectedProjectAreas.length);

        for (int i = 0; i < fSelectedProjectAreas.length; i++) {
            IProjectArea projectArea = (IProjectArea) fSelectedProjectAreas[i];
            projectAreas.add(projectArea);
        }

        // Archived areas are not in the viewer, so they can never be checked. Adding those the
        // registry already reports as connected keeps hiding them from disconnecting them. There
        // are no duplicates, because fFiltered only holds areas absent from the viewer.
        for (Iterator iter = fFiltered.iterator(); iter.hasNext();) {
            IProjectArea projectArea = (IProjectArea) iter.next();
            if (ConnectedProjectAreaRegistry.getDefault().isConnectedProjectArea(projectArea)) {
                projectAreas.add(projectArea);
            }
        }
        return projectAreas;
    }

    public List connectSelectedProjectAreas() {
        List selectedProjectAreas = getSelectedProjectAreas();
        if (selectedProjectAreas != null) {
            // Replaces the registry's connected set for this repository with the page's full
            // result, hidden connected archived areas included.
            ConnectedProjectAreaRegistry.getDefault().setConnectedProjectAreas(fWizardContext.fTeamRepository,
                    selectedProjectAreas);
        }
        return selectedProjectAreas;
    }

    /*
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        // A StackLayout shows only its topControl. Only showProjectAreaConnection and
        // showProjectAreaCreation set it, so one of the children is chosen after the fetch.
        fStackContainer = new Composite(parent, SWT.NONE);
        fStackLayout = new StackLayout();
        fStackContainer.setLayout(fStackLayout);

        Composite loader = new Composite(fStackContainer, SWT.NONE);
        loader.setLayout(new GridLayout());

        Label loadingLabel = new Label(loader, SWT.NONE);
        loadingLabel.setText(Messages.ProjectAreaConnectionPage_14);
        loadingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

        // The connection and creation composites are both built up front, and switching between
        // them only changes the stack's topControl.
        createProjectAreaConnectionWidgets(fStackContainer);
        createProjectAreaCreationWidgets(fStackContainer);

        // The dialog font is applied before the button layout data is computed, so button widths
        // are measured with that font.
        Dialog.applyDialogFont(fStackContainer);
        setButtonLayoutData(fSelectAll);
        setButtonLayoutData(fDeselectAll);
        setControl(fStackContainer);
    }

    private void createProjectAreaCreationWidgets(Composite parent) {
        // The resource manager is tied to the parent control, so the icon image created below is
        // released when that control is disposed.
        LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);

        // The composite is placed in fStackContainer rather than the parent argument. These are
        // the same object when called from createControl.
        fProjectAreaCreation = new Composite(fStackContainer, SWT.NONE);
        GridLayout layout = new GridLayout();
        fProjectAreaCreation.setLayout(layout);
        layout.numColumns = 2;
        layout.verticalSpacing = 12;

        Label info = new Label(fProjectAreaCreation, SWT.WRAP);
        info.setText(Messages.ProjectAreaConnectionPage_15);
        info.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        Label image = new Label(fProjectAreaCreation, SWT.NONE);
        image.setImage(resourceManager.createImage(ProcessIdeUIPlugin
                .getImageDescriptor("icons/elcl16/create_pa_co.gif"))); //$NON-NLS-1$
        image.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

        Link link = new Link(fProjectAreaCreation, SWT.NONE);
        link.setText(Messages.ProjectAreaConnectionPage_16);
        link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The wizard is cancelled and its shell closed before the create action runs, so
                // the new project area dialog does not open on top of this wizard. The action's
                // selection is the current repository.
                getWizard().performCancel();
                getShell().close();
                CreateProjectAreaAction create = new CreateProjectAreaAction();
                create.selectionChanged(null, new StructuredSelection(fWizardContext.fTeamRepository));
                create.run();
            }
        });
    }

    private void createProjectAreaConnectionWidgets(Composite parent) {
        fProjectAreaConnection = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(0, 9).applyTo(fProjectAreaConnection);

        ProcessLabelProvider processLabelProvider = new ProcessLabelProvider(false);

        fLabel = new Label(fProjectAreaConnection, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(fLabel);

        Composite viewerComposite = new Composite(fProjectAreaConnection, SWT.NONE);
        viewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(viewerComposite);

        // Create viewer
        fViewer = CheckboxTableViewer.newCheckList(viewerComposite, SWT.BORDER);
        // The input is the Object array given to setInput in updatePage. Each call also rebuilds
        // fFiltered as a side effect.
        fViewer.setContentProvider(new IStructuredContentProvider() {
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // nothing to do.
            }

            public void dispose() {
            }

            public Object[] getElements(Object inputElement) {
                Object[] areas = (Object[]) inputElement;
                fFiltered.clear();
                // Example: input [A, B(archived), C] with archived hidden returns [A, C] and
                // leaves fFiltered holding [B]. When archived areas are included, the array is
                // returned unchanged and fFiltered stays empty.
                if (!isIncludeArchived()) {
                    List included = new ArrayList();
                    for (int i = 0; i < areas.length; i++) {
                        IProjectArea projectArea = (IProjectArea) areas[i];
                        if (projectArea.isArchived()) {
                            fFiltered.add(projectArea);
                        } else {
                            included.add(projectArea);
                        }
                    }
                    areas = included.toArray();
                    return areas;
                }
                return areas;
            }
        });
        fViewer.setLabelProvider(processLabelProvider);
        fViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                // Every user check or uncheck refreshes the selection snapshot and the count
                // label.
                updateCheckedState();
            }
        });

        // ViewerComparator passes the label text of each element to this comparator, so rows are
        // sorted by displayed name using the default locale's collation rules.
        fViewer.setComparator(new ViewerComparator(new Comparator() {
            public int compare(Object o1, Object o2) {
                Collator collator = Collator.getInstance();
                return collator.compare((String) o1, (String) o2);
            }
        }));
        fViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                // Screen readers announce the table by the heading label, which names the
                // repository.
                e.result = fLabel.getText();
            }
        });

        // Set size
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(-1, fViewer.getTable().getItemHeight() * 12).applyTo(fViewer.getTable());

        Composite buttonComposite = new Composite(fProjectAreaConnection, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(buttonComposite);
        GridLayoutFactory.swtDefaults().applyTo(buttonComposite);

        // Dialog units must be initialized before createControl calls setButtonLayoutData on the
        // two buttons below.
        initializeDialogUnits(parent);

        fSelectAll = new Button(buttonComposite, SWT.PUSH);
        fSelectAll.setText(Messages.ProjectAreaConnectionPage_4);
        fSelectAll.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectAll(true);
            }
        });

        fDeselectAll = new Button(buttonComposite, SWT.PUSH);
        fDeselectAll.setText(Messages.ProjectAreaConnectionPage_5);

        fDeselectAll.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectAll(false);
            }
        });

        Composite lowerComposite = new Composite(viewerComposite, SWT.NONE);
        lowerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The archived checkbox and the count label share one row when the checkbox exists.
        // Otherwise the count label sits alone in a single column.
        int numColumns = 2;
        if (!fAllowShowingArchived) {
            numColumns = 1;
        }
        GridLayoutFactory.swtDefaults().numColumns(numColumns).margins(0, 0).applyTo(lowerComposite);

        if (fAllowShowingArchived) {
            fIncludeArchivedButton = new Button(lowerComposite, SWT.CHECK);
            fIncludeArchivedButton.setText(Messages.ProjectAreaConnectionPage_6);
            fIncludeArchivedButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            // The checkbox starts from the saved preference, so the choice carries over between
            // uses of the page.
            fIncludeArchivedButton.setSelection(isIncludeArchived());
            fIncludeArchivedButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    setIncludeArchived(fIncludeArchivedButton.getSelection());
                }
            });
        }

        fNumberSelectedLabel = new Label(lowerComposite, SWT.NONE);
        fNumberSelectedLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

        fLink = new Link(fProjectAreaConnection, SWT.PUSH);
        GridDataFactory.swtDefaults().span(2, 1).applyTo(fLink);
        fLink.setText(Messages.ProjectAreaConnectionPage_7);
        fLink.setToolTipText(Messages.ProjectAreaConnectionPage_8);
        fLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The same cancel, close and create sequence as the link on the creation
                // composite, offered here when areas already exist.
                getWizard().performCancel();
                getShell().close();
                CreateProjectAreaAction create = new CreateProjectAreaAction();
                create.selectionChanged(null, new StructuredSelection(fWizardContext.fTeamRepository));
                create.run();
            }
        });

    }

    private void showProjectAreaConnection() {
        fStackLayout.topControl = fProjectAreaConnection;
        fStackContainer.layout(true, true);
        // Focus goes to the table, so the user can check rows with the keyboard right away.
        fViewer.getControl().setFocus();
    }

    private void showProjectAreaCreation() {
        fStackLayout.topControl = fProjectAreaCreation;
        fStackContainer.layout(true, true);
    }

    private void setIncludeArchived(boolean include) {
        // The choice is saved in the plugin preference store first, because isIncludeArchived
        // reads it back when the content provider runs again.
        ProcessIdeUIPlugin.getDefault().getPreferenceStore()
                .setValue("projectAreaConnect.includeArchived", include); //$NON-NLS-1$
        List allAreas = Arrays.asList((Object[]) fViewer.getInput());
        // Checks are rebuilt from the current viewer state, not from fSelectedProjectAreas.
        ArrayList checked = new ArrayList(Arrays.asList(fViewer.getCheckedElements()));
        // Turning archived areas on adds the hidden ones that are already connected to the checked
        // list, so they appear checked. This must be read before updatePage, because its setInput
        // call reruns getElements, which clears fFiltered.
        if (include) {
            for (Iterator iter = fFiltered.iterator(); iter.hasNext();) {
                IProjectArea projectArea = (IProjectArea) iter.next();
                if (ConnectedProjectAreaRegistry.getDefault().isConnectedProjectArea(projectArea)) {
                    checked.add(projectArea);
                }
            }
        }
        updatePage(allAreas, checked);
    }

    private boolean isIncludeArchived() {
        if (fAllowShowingArchived
                && ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean(
                        "projectAreaConnect.includeArchived")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private void selectAll(boolean state) {
        // Checking is done programmatically, so the check state listener does not fire. The
        // selection snapshot is refreshed here instead.
        fViewer.setAllChecked(state);
        updateCheckedState();
    }

    private void initialize() {
        setErrorMessage(null);
        // Queues an update with empty lists, which clears the table and disables its controls
        // until the fetch completes.
        updatePage(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        loginRepository(fWizardContext.fTeamRepository);
    }

    protected void updatePage(IProgressMonitor monitor) {
        // Ignores the monitor and resets the page to its empty state.
        updatePage(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }

    /**
     * Fetches the project areas of the repository and updates the page with
     * them.
     */
    private void fetchProjectAreas() {
        // Without a logged-in repository there is nothing to fetch. The selection is cleared, and
        // the stack's visible child and the viewer contents are left as they are.
        if (fWizardContext.fTeamRepository == null || !fWizardContext.fTeamRepository.loggedIn()) {
            fSelectedProjectAreas = null;
            return;
        }
        final List projectAreas = new ArrayList();
        final List currentProjectAreas = new ArrayList();

        try {
            // The work is forked and cancelable. Its 1000 ticks are split as 200 for the license
            // lookup and 800 for fetching the project areas.
            getContainer().run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        monitor.beginTask(Messages.ProjectAreaConnectionPage_17, 1000);

                        LicenseAdminLibrary adminLibrary = new LicenseAdminLibrary(fWizardContext.fTeamRepository);
                        fServerLicense = adminLibrary.getServerLicenseType(new SubProgressMonitor(monitor, 200));

                        collectProjectAreas(projectAreas, new SubProgressMonitor(monitor, 800));
                        String repoId = fWizardContext.fTeamRepository.getId().getUuidValue();
                        // The first visit for a repository seeds its selection from the registry's
                        // connected areas and stores that same list in the wizard context. Later
                        // visits copy what getPreviousPage saved, so edits survive going back and
                        // forward.
                        if (((WizardContext) fWizardContext).fSelectedProjectAreasMap.get(repoId) == null) {

                            currentProjectAreas.addAll(ConnectedProjectAreaRegistry.getDefault()
                                    .getConnectedProjectAreas(fWizardContext.fTeamRepository, true));
                            ((WizardContext) fWizardContext).fSelectedProjectAreasMap.put(repoId,
                                    (List) currentProjectAreas);
                        } else {

                            currentProjectAreas.addAll(((WizardContext) fWizardContext).fSelectedProjectAreasMap
                                    .get(repoId));
                        }

                    } catch (TeamRepositoryException e) {
                        throw new InvocationTargetException(e);
                    } catch (OperationCanceledException e) {
                        // On cancel, both lists are emptied, so the page ends up showing the
                        // creation prompt with the cancel message as its error.
                        projectAreas.clear();
                        currentProjectAreas.clear();
                        throw new InterruptedException(e.getMessage());
                    } finally {
                        monitor.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            reportError(e);
        } catch (InterruptedException e) {
            setErrorMessage(Messages.ProjectAreaConnectionPage_9);
        }
        // updatePage only queues work on the UI thread. Because this method already runs on that
        // thread, the stack switch below happens before the viewer is filled.
        updatePage(projectAreas, currentProjectAreas);
        // An empty result, whether there are no areas, the fetch was cancelled, or it failed
        // before areas were added, switches to the create project area prompt.
        if (projectAreas.isEmpty()) {
            showProjectAreaCreation();
        } else {
            showProjectAreaConnection();
        }
    }

    private void reportError(InvocationTargetException x) {
        Throwable targetException = x.getTargetException();
        String exceptionMessage = null;

        String message;
        if (targetException != null) {
            exceptionMessage = targetException.getMessage();
        }
        // When the wrapped exception has no message, a generic text is shown. Otherwise that
        // message is inserted into the error text. The exception is logged in both cases.
        if (exceptionMessage == null) {
            message = Messages.ProjectAreaConnectionPage_10;
        } else {
            message = NLS.bind(Messages.ProjectAreaConnectionPage_11, exceptionMessage);
        }
        setErrorMessage(message);
        ProcessIdeUIPlugin.getDefault().log(targetException);
    }

    private void updatePage(final List projectAreas, final List currentProjectAreas) {
        // Without a shell the page's controls have not been created, so there is nothing to
        // update.
        if (getShell() == null)
            return;
        // asyncExec lets this be called from any thread. The runnable checks for disposal, because
        // the wizard may have closed before it runs.
        getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (getShell().isDisposed())
                    return; // widgets are disposed.
                fViewer.setInput(projectAreas.toArray());
                List checkedProjectAreas = new ArrayList();
                // Each fetched area is checked if some current handle has the same item id. A
                // matched handle is removed from currentProjectAreas, so it checks at most one
                // area. Example: fetched [A, B, C] with current handles [B, X] checks [B] and
                // leaves [X] in the list.
                for (Iterator iter = projectAreas.iterator(); iter.hasNext();) {
                    IProjectArea projectArea = (IProjectArea) iter.next();
                    for (Iterator iterator = currentProjectAreas.iterator(); iterator.hasNext();) {
                        IProjectAreaHandle currentProjectAreaHandle = (IProjectAreaHandle) iterator.next();
                        if (currentProjectAreaHandle.sameItemId(projectArea)) {
                            checkedProjectAreas.add(projectArea);
                            iterator.remove();
                            break;
                        }
                    }
                }

                boolean noProjectAreas = projectAreas.isEmpty();
                fViewer.getTable().setEnabled(!noProjectAreas);

                String repoInformation;
                // When the server license and its edition name are known, the label shows the
                // repository text together with the edition. Otherwise it shows the repository
                // text alone.
                if (fServerLicense != null && fServerLicense.getEditionName() != null) {
                    repoInformation = NLS.bind(Messages.ProjectAreaConnectionPage_18, ((ProcessLabelProvider) fViewer
                            .getLabelProvider()).getText(fWizardContext.fTeamRepository), fServerLicense.getEditionName());
                } else {
                    repoInformation = ((ProcessLabelProvider) fViewer.getLabelProvider())
                            .getText(fWizardContext.fTeamRepository);
                }

                fLabel.setText(NLS.bind(Messages.ProjectAreaConnectionPage_12, repoInformation));
                fLabel.pack();
                fLabel.setEnabled(!noProjectAreas);
                fSelectAll.setEnabled(!noProjectAreas);
                fDeselectAll.setEnabled(!noProjectAreas);
                // fIncludeArchivedButton exists only when showing archived areas is allowed, so it
                // must not be touched otherwise.
                if (fAllowShowingArchived) {
                    fIncludeArchivedButton.setEnabled(!noProjectAreas);
                }
                if (noProjectAreas) {
                    fSelectedProjectAreas = null;
                    fNumberSelectedLabel.setText(""); //$NON-NLS-1$
                } else {
                    // Checks are applied after setInput, so only areas present in the viewer get
                    // checked, and the snapshot is read back from the viewer. Checked archived
                    // areas that the content provider filtered out do not appear in it.
                    fViewer.setCheckedElements(checkedProjectAreas.toArray());
                    fSelectedProjectAreas = fViewer.getCheckedElements();
                    String selected = NLS.bind(Messages.ProjectAreaConnectionPage_13, Integer
                            .valueOf(fSelectedProjectAreas.length), Integer.valueOf(fViewer.getTable().getItems().length));
                    fNumberSelectedLabel.setText(selected);
                }
                fNumberSelectedLabel.getParent().layout();
                boolean loggedIn = fWizardContext.fTeamRepository != null
                        && fWizardContext.fTeamRepository.loggedIn();
                fLink.setEnabled(loggedIn);
                // The page counts as complete whenever the repository is logged in, even with
                // nothing checked.
                setPageComplete(loggedIn);
            }
        });

    }

    /**
     * Updates the status of the page and the selection count based on the
     * current selection.
     */
    public void updateCheckedState() {
        fUserHasMadeChanges = true;
        fSelectedProjectAreas = fViewer.getCheckedElements();
        // The total is the number of visible rows, so hidden archived areas are not counted.
        int projectCount = fViewer.getTable().getItemCount();
        if (projectCount == 0) {
            fNumberSelectedLabel.setText(""); //$NON-NLS-1$
        } else {
            String selected = NLS.bind(Messages.ProjectAreaConnectionPage_13, Integer
                    .valueOf(fSelectedProjectAreas.length), Integer.valueOf(projectCount));
            fNumberSelectedLabel.setText(selected);
        }
        fNumberSelectedLabel.getParent().layout();
        // Any check change completes the page, even when the user leaves nothing checked.
        setPageComplete(true);
    }

    /**
     * gets a list of project areas
     *
     * @param projectAreas
     * @param monitor
     * @throws TeamRepositoryException
     */
    private void collectProjectAreas(List projectAreas, IProgressMonitor monitor) throws TeamRepositoryException {
        IProcessItemService service = (IProcessItemService) fWizardContext.fTeamRepository
                .getClientLibrary(IProcessItemService.class);
        // Areas are added only after findAllProjectAreas returns, so a failure inside it adds
        // nothing. ALL_PROPERTIES requests fully populated items, and the content provider reads
        // their archived flag.
        projectAreas.addAll(service.findAllProjectAreas(
                IProcessClientService.ALL_PROPERTIES, monitor));
    }

    /*
     * @see IDialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // Each time the page is shown, the project areas are fetched again. Stored selections
            // in the wizard context keep earlier choices.
            initialize();
            fetchProjectAreas();
        }
        super.setVisible(visible);
    }

    public CheckboxTableViewer getViewer() {
        return fViewer;
    }

    /**
     * Flag to indicate if the user has made a selection change on this page.
     *
     * @return
     */
    public boolean hasUserMadeChanges() {
        return fUserHasMadeChanges;
    }

    /**
     * Return the previous page if it exists. Any changes to the currently action are stored in {@link WizardContext#fSelectedProjectAreasMap}
     */
    public IWizardPage getPreviousPage() {
    	// The current checks are saved under the repository's UUID only when there is a snapshot
    	// and a logged-in repository, so fetchProjectAreas restores them when the page is shown
    	// again.
    	if (fSelectedProjectAreas != null && fWizardContext.fTeamRepository != null
    			&& fWizardContext.fTeamRepository.loggedIn()) {
    		String repoId = fWizardContext.fTeamRepository.getId().getUuidValue();
        	((WizardContext)fWizardContext).fSelectedProjectAreasMap.put(repoId, Arrays.asList(fSelectedProjectAreas));
        }
    	return super.getPreviousPage();
    }
    
}
