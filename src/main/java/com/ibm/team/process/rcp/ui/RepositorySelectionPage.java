/*
 * Wraps a RepositorySelectionPart in a composite and ties its events to this wizard page. Each new
 * repository selection sets whether the page is complete, and a double-click moves to the next
 * page. Next stays enabled whatever the selection is.
 */
package com.ibm.team.process.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A page for selecting repositories
 * 
 * The selection part is encapsulated in the page.
 */
public class RepositorySelectionPage extends WizardPage 
{
	private RepositorySelectionPart fPart;

	public RepositorySelectionPage(String title, String description) 
    {
        super(title);
        setTitle(title);
        setDescription(description);
    }
	
	public RepositorySelectionPage(String description) 
    {
		this(Messages.RepositorySelectionPage_0, description);
	}
    public void createControl(Composite parent) 
    {
        
        RepositorySelectionPart.IRepositorySelectionListener selectionListener =
            new RepositorySelectionPart.IRepositorySelectionListener() {
                // Held per listener instance, so each created control tracks its own previous
                // pick.
                private ITeamRepository fLastRepo;

                // Skips re-selecting the same repository. For example, choosing A and then A does
                // nothing, while A and then null marks the page incomplete.
                public void repositorySelected(ITeamRepository repo) {
                    // if the selection changed
                    if (fLastRepo == null || repo != fLastRepo) {
                        setPageComplete(repo != null);
                    }
                    fLastRepo = repo;
                }
            };
            
        Composite wrapper = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        wrapper.setLayout(layout);
        
        fPart = new RepositorySelectionPart(wrapper,selectionListener,createDoubleClickListener());
        setControl(wrapper);
    }
    
    public RepositorySelectionPart.IRepositorySelectionListener createDoubleClickListener(){
    	return new RepositorySelectionPart.IRepositorySelectionListener() {
            // Ignores the repo argument and asks the container to show whatever page follows this
            // one.
            public void repositorySelected(ITeamRepository repo) {
                // go to the next page
            	getContainer().showPage(getNextPage());
            }
        };
    }
	public boolean canFlipToNextPage() 
	{
		// Returns true even when no repository is selected, so Next is enabled before the page is
		// complete.
		return true;
	}

    public ITeamRepository getTeamRepository() {
        return fPart.getTeamRepository();
    }
    
    public void dispose() {
        // The null check and reset allow dispose before createControl or twice without failing.
        if(fPart != null) {
            fPart.dispose();
            fPart = null;
        }
        super.dispose();
    }
}
