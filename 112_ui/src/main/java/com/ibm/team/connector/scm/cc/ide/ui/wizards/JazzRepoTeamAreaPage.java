/*
 * Lets the user pick a team area from a tree of logged-in repositories, their project areas and
 * their team areas, and reports that choice to the wizard. The tree is rooted by setRepository. A
 * repository given before the controls exist is kept and applied when createControl builds them.
 * Each selection change reads the tree's selection into m_teamArea, shows its display name in a
 * read-only field and sets page completion. A team area from the JazzInfo passed in is used as the
 * starting value only if its repository is in the logged-in list, and getTeamArea falls back to it
 * when nothing is selected.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzProvider;
import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.RetryQueue;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.List;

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
 * This page is a simple team area picker for multiple Jazz repositories.
 */

public class JazzRepoTeamAreaPage extends WizardPage {

	/**
	 * Chosen by the constructor from the full-wizard flag, and set again as the page message once
	 * the logged-in repositories are read.
	 */
	private String DEFAULT_MESSAGE;

    private static final int NUM_COLUMNS = 2;

    /**
     * Owned by this page and disposed in dispose; the tree provider runs its background queries
     * through it.
     */
    private RetryQueue m_runner;
    private SimpleTreeViewer m_viewer;
    private JazzRepoTeamAreaTreeProvider m_streamsQuery;

    /**
     * Holds a team area only; any other selected node sets it to null, and each call to
     * getTeamAreaSelected rewrites it.
     */
    private ITeamAreaHandle m_teamArea;
    /**
     * Keeps a repository passed to setRepository before the viewer exists, so createControl can
     * apply it.
     */
    private ITeamRepository m_origRepo;

    private Text m_teamAreaText;
    private static final String NO_TEAM_AREA = Messages.JazzRepoTeamAreaPage_DEFAULT_TEAM_AREA_STRING;

    private JazzInfo m_jazzInfo;		// original Jazz info, including possibly previously set team area
    /**
     * Set only in createControl, and only when the JazzInfo's repository is logged in; stays null
     * otherwise.
     */
    private ITeamAreaHandle m_origTeamArea;
	private final boolean m_bIncludeArchived;	// true if we include archived items (but not if full wizard)
	private List<ITeamRepository> m_repoList;	// list of known logged in repos

    protected JazzRepoTeamAreaPage(String pageName, String title, JazzInfo info, ImageDescriptor titleImage, boolean bInFullWizard) 
    {
        super(pageName, title, titleImage);
        // The page is incomplete until a team area is known, from either the JazzInfo or the tree.
        setPageComplete(false);
    	
        m_runner = new RetryQueue(Messages.JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE, false);

        if (bInFullWizard) {
        	DEFAULT_MESSAGE = Messages.JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_PAGE_DESCRIPTION;
        	m_bIncludeArchived = false;
        }
        else {
        	DEFAULT_MESSAGE = Messages.JazzRepoTeamAreaPage_JAZZ_TEAM_AREA_SELECTION_ALTERNATE_PAGE_DESCRIPTION;
        	// outside the full wizard, include archived items
        	m_bIncludeArchived = true;  
        }
        setDescription(DEFAULT_MESSAGE);
        m_teamArea = null;
        m_origRepo = null;
        m_jazzInfo = info;
        m_origTeamArea = null;

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) 
    {
        Composite composite = new Composite(parent, SWT.NONE);

        // The archived flag from the constructor decides whether the provider's team area queries
        // show archived team areas.
        m_streamsQuery = new JazzRepoTeamAreaTreeProvider(m_runner, m_bIncludeArchived);
        m_viewer = new SimpleTreeViewer(composite, m_streamsQuery, SWT.SINGLE | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER);
        m_viewer.setSorter(new TeamPlaceViewSorter());
        m_viewer.setDoubleClickHandler(new ITreePathRunnable() {
            public void run(TreePath selectedObject, Shell theShell) {
                // Contributor place nodes are containers, so a double-click on one only expands or
                // collapses it.
                if (selectedObject.getLastSegment() instanceof ContributorPlaceWrapper) {
                	// Expand or collapse the shared objects
                    m_viewer.toggleExpandedState(selectedObject);
                } else {
                	// getTeamRepository uses the team area already recorded, while
                	// getTeamAreaSelected reads the current selection, so either can allow the
                	// wizard to advance.
                	if ((getTeamRepository() != null) || (getTeamAreaSelected() != null)) {
                		AdvanceableWizard.advance(getWizard());
                	}
                }
            }
        });
        m_viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                onSelectionChanged();
            }
        });
        // With no earlier repository the input is the repository service, so the tree starts from
        // every known repository.
        setRepository(m_origRepo);

        GridData data = new GridData();
        data.horizontalSpan = NUM_COLUMNS;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        m_viewer.getControl().setLayoutData(data);

        Label infoLabel = new Label(composite, SWT.WRAP);
        infoLabel.setText(Messages.JazzRepoTeamAreaPage_USING_TEAM_AREA_LABEL);

        data = new GridData();
        data.horizontalSpan = 1;	
        infoLabel.setLayoutData(data);

        m_teamAreaText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
        m_teamAreaText.setText(NO_TEAM_AREA);
        m_teamAreaText.setToolTipText(Messages.JazzRepoTeamAreaPage_USING_TEAM_AREA_TOOLTIP);

        data = new GridData();
        data.horizontalSpan = 1;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        m_teamAreaText.setLayoutData(data);

        // Two columns: the tree spans both, and the label and the text field share the row below
        // it.
        GridLayoutFactory.fillDefaults()
        .numColumns(NUM_COLUMNS).
        extendedMargins(LayoutConstants2.getWizardPageMargins()).
        generateLayout(composite);

        // Must run before the check below, because it fills m_repoList, which is null until then.
        setMessageFromJazzRepos();
        
        // did we originally have a Jazz Info object and does its repo exist?
        if ((m_jazzInfo != null) && m_repoList.contains(m_jazzInfo.getJazzRepo())) {
            m_origTeamArea = m_jazzInfo.getTeamArea();
        	// set text for current team area so know something is set!
            m_teamAreaText.setText(m_jazzInfo.getTeamAreaDisplayName());
            m_teamArea = m_origTeamArea;	// remember that we have a team area set
            // Completion comes from the earlier team area alone, with no tree selection; the next
            // selection change replaces both the field and m_teamArea.
            setPageComplete(true);
        }
        else {
            // With nothing selected yet, this shows NO_TEAM_AREA and leaves the page incomplete.
            onSelectionChanged();
        }
        
        setControl(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.connector.scm.cc.ide.ui.jazz_repo_teamarea_page"); //$NON-NLS-1$
    }
    
    public void setRepository(ITeamRepository repo)
    {
    	
        // Before createControl, or after the tree is disposed, the repository is only stored for
        // later.
        if (m_viewer != null && !m_viewer.getControl().isDisposed()) {
            Control control = m_viewer.getControl();
            // A null repository roots the tree at the repository service; otherwise the tree
            // starts from that repository's connected project areas.
            m_viewer.setInput(repo != null ? repo : TeamPlatform.getTeamRepositoryService());
            m_viewer.refresh();
            control.setFocus();
        } else {
            m_origRepo = repo;
        }
    }

    private void setMessageFromJazzRepos()
    {
    	// get list of logged in repos
		m_repoList = JazzProvider.getLoggedInJazzReposList();
    	// With no logged-in repositories the error is set, and JFace shows an error message in
    	// place of the default message set next.
    	if (m_repoList.size() == 0) {
    		setErrorMessage(Messages.JazzRepoTeamAreaPage_NO_JAZZ_REPO_CONNECTIONS_FOUND_ERROR);
    	}
    	setMessage(DEFAULT_MESSAGE);
    }

    private void onSelectionChanged() 
    {
        // Also overwrites m_teamArea as a side effect.
        ITeamAreaHandle teamArea = getTeamAreaSelected();
        if (teamArea != null) {
            String teamAreaString = JazzInfo.getTeamAreaDisplayName(teamArea);
            // When no display name is found, the field and the completion state keep their
            // previous values.
            if (teamAreaString != null) {
                m_teamAreaText.setText(teamAreaString);
                setPageComplete(true);
            }
        } else {
            m_teamAreaText.setText(NO_TEAM_AREA);
            setPageComplete(false);
        }
    }

    /**
     * @return the Team Repository for the selected team area, or null if none selected
     */
    public ITeamRepository getTeamRepository() 
    {
    	if (m_teamArea == null) {
    		return null;
    	}
    	
        // The handle's origin is taken to be the repository it came from; this reads the recorded
        // team area and does not read the tree again.
        return (ITeamRepository) m_teamArea.getOrigin();
    }

    private ITeamAreaHandle getTeamAreaSelected() 
    {
        
        // syncExec runs the read on the UI thread and blocks the caller until it finishes, so the
        // viewer's selection can be read from any thread.
        Display.getDefault().syncExec(new Runnable() {
            
            public void run() {
                IStructuredSelection selection = m_viewer.getSelection();
                Object element = selection.getFirstElement();
                if (element instanceof ITeamAreaHandle) {
                    m_teamArea = (ITeamAreaHandle) element;
                } else {
                	m_teamArea = null;
                }
            }
        });
        return m_teamArea;
    }

    /**
     * @return the selected team area or original team area (if set) if none selected
     */
    public ITeamAreaHandle getTeamArea() 
    {
    	// Example: the JazzInfo gives team area A, then the user selects a repository node;
    	// m_teamArea becomes null, so this returns A again even though the page is now incomplete.
    	return (m_teamArea == null) ? m_origTeamArea : m_teamArea;
    }

    /**
     *  Clean up any resources created by the dialog.
     */
    @Override
    public void dispose() 
    {
    	super.dispose();
        // Frees the runner that this page created in its constructor.
        m_runner.dispose();
    }

}
