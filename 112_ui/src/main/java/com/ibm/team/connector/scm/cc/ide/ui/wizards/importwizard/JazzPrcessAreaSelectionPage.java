package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzProvider;
import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.RetryQueue;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page to select a Jazz process area
 * 
 */
public class JazzPrcessAreaSelectionPage extends WizardPage
{
    /**
     * Set once per instance in the constructor, since the description depends on whether the page
     * runs inside the full wizard.
     */
    private String DEFAULT_MESSAGE;

    private static final int NUM_COLUMNS = 2;
    private RetryQueue m_runner;
    private SimpleTreeViewer m_viewer;
    private JazzProcessAreaTreeProvider m_streamsQuery;

    private IProcessAreaHandle m_processArea;
    private ITeamRepository m_origRepo;

    private Text m_processAreaText;

    private static final String NO_PROCESS_AREA = Messages.JazzRepoTeamAreaPage_DEFAULT_TEAM_AREA_STRING;

    private JazzInfo m_jazzInfo;
    private IProcessAreaHandle m_origProcessArea;

    private final boolean m_bIncludeArchived;

    // List of repos we are logged into
    private List<ITeamRepository> m_repoList;

    // Did the user change the selection
    private boolean m_bSelectionChanged;

    // The process area name, set from a background job
    private String m_processAreaDisplayName;

    /**
     * @param pageName - Name of the page.
     * 
     * @param title - Title to appear on wizard page.
     * 
     * @param info - The jazz info of the user setup info
     * 
     * @param titleImage - Image to use on wizard page.
     * 
     * @param bInFullWizard  Determines if this being used in the full setup wizard or stand alone page
     */
    protected JazzPrcessAreaSelectionPage(String pageName, String title, JazzInfo info,
            ImageDescriptor titleImage, boolean bInFullWizard)
    {
        super(pageName, title, titleImage);
        this.setPageComplete(false);
        // Owned by this page and disposed in dispose(). The tree provider shares it to run its
        // queries.
        m_runner = new RetryQueue(Messages.JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE, false);

        if (bInFullWizard)
        {
            // This is part of the full Jazz setup, so archived items are not shown
            DEFAULT_MESSAGE = Messages.JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE_DESCRIPTION;
            m_bIncludeArchived = false;
        }
        else
        {
            // This is running alone, so also search for archived items
            DEFAULT_MESSAGE = Messages.JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_ALTERNATE_PAGE_DESCRIPTION;
            m_bIncludeArchived = true;
        }
        setDescription(DEFAULT_MESSAGE);
        m_processArea = null;
        m_origRepo = null;
        m_jazzInfo = info;
        m_origProcessArea = null;
        m_bSelectionChanged = false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        initializeDialogUnits(composite);

        m_streamsQuery = new JazzProcessAreaTreeProvider(m_runner, m_bIncludeArchived);
        m_viewer = new SimpleTreeViewer(composite, m_streamsQuery, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER);
        m_viewer.setSorter(new TeamPlaceViewSorter());
        m_viewer.setDoubleClickHandler(new ITreePathRunnable()
        {
            public void run(TreePath selectedObject, Shell theShell)
            {
                // If it is a contributor place, expand or contract the tree
                if (!(selectedObject.getLastSegment() instanceof ContributorPlaceWrapper))
                {
                    // Advance the wizard when a repository or process area is selected
                    if (getTeamRepository() != null || getProcessAreaSelected() != null)
                    {
                        // getTeamRepository reads the process area from the last selection change;
                        // getProcessAreaSelected then re-reads the current tree selection.
                        AdvanceableWizard.advance(getWizard());
                    }
                }
                else
                {
                    m_viewer.toggleExpandedState(selectedObject);
                }
            }
        });
        m_viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                onSelectionChanged();
            }
        });
        // Applies a repository given before the controls existed. With null, the tree lists every
        // known repository.
        setRepository(m_origRepo);
        GridData data = new GridData();
        data.horizontalSpan = NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        m_viewer.getControl().setLayoutData(data);

        Label label = new Label(composite, SWT.WRAP);
        label.setText(Messages.JazzRepoTeamAreaPage_USING_TEAM_AREA_LABEL);
        data = new GridData();
        data.horizontalSpan = 1;
        label.setLayoutData(data);

        m_processAreaText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
        m_processAreaText.setText(NO_PROCESS_AREA);
        m_processAreaText.setToolTipText(Messages.JazzRepoTeamAreaPage_USING_TEAM_AREA_TOOLTIP);
        data = new GridData();
        data.horizontalSpan = 1;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_processAreaText.setLayoutData(data);

        GridLayoutFactory.fillDefaults()
                .numColumns(NUM_COLUMNS)
                .extendedMargins(LayoutConstants2.getWizardPageMargins())
                .generateLayout(composite);

        // Must run before the prior-selection check below, which reads the repository list it
        // fills in.
        setMessageFromJazzRepos();

        // If there is a prior selection, and we have logged into that repo, use it
        if (m_jazzInfo != null && m_repoList.contains(m_jazzInfo.getJazzRepo()))
        {
            // Use the prior process area and its display name directly
            m_origProcessArea = m_jazzInfo.getProcessArea();
            m_processAreaText.setText(m_jazzInfo.getProcessAreaDisplayName());
            m_processArea = m_origProcessArea;
            // Skipping onSelectionChanged keeps m_bSelectionChanged false. The first selection of
            // a repository node then still maps to the prior process area.
            this.setPageComplete(true);
        }
        else
        {
            // This also sets m_bSelectionChanged, so from here on selecting a repository node
            // gives no process area.
            onSelectionChanged();
        }

        setControl(composite);
        Dialog.applyDialogFont(composite);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.connector.scm.cc.ide.ui.jazz_repo_teamarea_page"); //$NON-NLS-1$
    }

    /**
     * @param repo - The repo to use, null to use default.
     */
    public void setRepository(ITeamRepository repo)
    {
        // Before createControl, or after disposal, the repository is only remembered for
        // createControl to apply.
        if (m_viewer == null || m_viewer.getControl().isDisposed())
        {
            m_origRepo = repo;
        }
        else
        {
            Control c = m_viewer.getControl();
            m_viewer.setInput(repo != null ? repo : TeamPlatform.getTeamRepositoryService());
            m_viewer.refresh();
            c.setFocus();
        }
    }

    /**
     * Get a list of the logged in Jazz repositories and set a message
     */
    private void setMessageFromJazzRepos()
    {
        m_repoList = JazzProvider.getLoggedInJazzReposList();

        if (m_repoList.size() == 0)
        {
            // JFace shows the error message in place of the description set next, until the error
            // is cleared.
            setErrorMessage(Messages.JazzRepoTeamAreaPage_NO_JAZZ_REPO_CONNECTIONS_FOUND_ERROR);
        }

        // Set the message with the description
        setMessage(DEFAULT_MESSAGE);
    }

    /**
     * Get the selection, and show the name of the selected process area
     */
    private void onSelectionChanged()
    {
        // Reads the selection before the flag is set, so the first change can still map a
        // repository node to the original process area.
        IProcessAreaHandle processArea = getProcessAreaSelected();
        m_bSelectionChanged = true;

        if (processArea != null)
        {
            // The page only becomes complete once the name resolves in the background. It is not
            // reset to incomplete here.
            setProcessAreaNameIntoText(processArea);
        }
        else
        {
            this.m_processAreaText.setText(NO_PROCESS_AREA);
            setPageComplete(false);
        }
    }

    /**
     * Get the process area name and on the UI thread set it in
     * Also, if found, mark the page as complete
     *
     * @param processArea  - The ProcessArea
     */
    private void setProcessAreaNameIntoText(final IProcessAreaHandle processArea)
    {
        // Cleared first, so the UI step never shows a name left over from an earlier selection.
        m_processAreaDisplayName = null;
        UIUpdaterJob job = new UIUpdaterJob(InteropConstants.EMPTY_STRING)
        {
            @Override
            public IStatus runInBackground(IProgressMonitor monitor)
            {
                if (processArea instanceof ITeamAreaHandle)
                {
                    // Team area handles need a lookup that takes the monitor. Only a full
                    // IProjectArea has its name at hand. Any other handle leaves the name null, so
                    // the text is unchanged and the page is not marked complete.
                    m_processAreaDisplayName = JazzInfo.getProcessAreaDisplayName(processArea, monitor);
                }
                else if (processArea instanceof IProjectArea)
                {
                    IProjectArea projectArea = (IProjectArea) processArea;
                    m_processAreaDisplayName = projectArea.getName();
                }
                return Status.OK_STATUS;
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor)
            {
                if (m_processAreaDisplayName != null)
                {
                    m_processAreaText.setText(m_processAreaDisplayName);
                    setPageComplete(true);
                }
                return Status.OK_STATUS;
            }
        };
        // A system job is kept out of the progress views.
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Get the selected repository
     * 
     * @return - Repo that is currently selected in the page.
     */
    public ITeamRepository getTeamRepository()
    {
        if (m_processArea == null)
        {
            return null;
        }
        else
        {
            // The repository is the origin of the chosen process area, so it is null whenever no
            // process area is chosen.
            return (ITeamRepository) m_processArea.getOrigin();
        }
    }

    /**
     * Get the process area from the tree selection. If a repository is selected and
     * the user has not changed the selection, the original process area is used
     *
     * @return a Process Area that represents the user's selection or null
     */
    private IProcessAreaHandle getProcessAreaSelected()
    {
        // Have to do this on the UI thread
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                IStructuredSelection selection = m_viewer.getSelection();
                Object element = selection.getFirstElement();

                // If we have a repository selected, and the selection was not changed, use the original input process area
                if ((element instanceof ITeamRepository) && !m_bSelectionChanged)
                {
                    m_processArea = m_origProcessArea;
                }
                else if (element instanceof IProcessAreaHandle)
                {
                    m_processArea = (IProcessAreaHandle) element;
                }
                else
                {
                    m_processArea = null;
                }
            }
        });

        return m_processArea;
    }

    /**
     * This should only be called if the selection is valid
     * @return the selected process area, or the original one if none is selected
     */
    public IProcessAreaHandle getProcessArea()
    {
        // Falls back to the prior process area when nothing maps to one, as when the page opened
        // with a prior selection that was left unchanged.
        return m_processArea == null ? m_origProcessArea : m_processArea;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        m_runner.dispose();
    }
}
