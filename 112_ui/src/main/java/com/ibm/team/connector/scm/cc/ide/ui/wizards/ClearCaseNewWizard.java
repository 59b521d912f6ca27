package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview.ImagePool;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Wizard for creating a new Jazz Workspace that contains all
 * resources from a given Synchronized ClearCase Stream.
 * 
 *
 */
public class ClearCaseNewWizard extends ClearCaseImportWizard  implements INewWizard, IWorkbenchWindowActionDelegate
{

    /** The window title of the Wizard dialog */
    private static final String WINDOW_TITLE  = Messages.ClearCaseNewWizard_NEW_CC_WORKSPACE_WIZARD_TITLE; 
    /**
     * Set by init(IWorkbenchWindow), which must come before run(), because run() reads the
     * workbench from it.
     */
    IWorkbenchWindow m_activeWindow;
    
	/**
	 * Default constructor when an object of this class is instantiated
	 */
	public ClearCaseNewWizard()
	{
        // Set the Wizard dialog window title
        setWindowTitle(WINDOW_TITLE);
	}

	
	/**
	 * Constructor when an object of this class is instantiated with a sync stream
	 * @param page  The start page that instantiated this wizard
	 * @param syncStream  The sync stream for which to create a new workspace
	 */
	public ClearCaseNewWizard(StartPage page, ISynchronizedStream syncStream)
	{
		 super(page, syncStream);
	}


	
	/**
	 * Constructor when an object of this class is instantiated with a flag to specify which wizard type is being done
	 * @param page           The start page that instantiated this wizard
	 * @param bFullWizard    If true then framework 'Sync Stream' wizard,
	 *                       otherwise framework 'New Workspace' wizard is being done
	 */
	public ClearCaseNewWizard( StartPage page, boolean bFullWizard )
	{
		super( page, bFullWizard );
	}

    
	/* (non-Javadoc)
	 * @see com.ibm.team.connector.scm.cc.ide.ui.wizards.ClearCaseImportWizard#getWizBanner()
	 */
	@Override
	protected ImageDescriptor getWizBanner()
	{
		// This overrides the import wizard banner with the new-workspace banner.
		return ImagePool.NEW_WIZ_BAN;
	}


   /**
	* Remembers the workbench window this action delegate works in
	*
	* @param activeWindow  The current workbench window
	*/
	public void init(IWorkbenchWindow activeWindow) {
		m_activeWindow = activeWindow;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#run(org.eclipse.ui.IAction)
	 */
	public void run(IAction action) {
		// Each action run opens a new wizard instance, so no state is carried over from earlier
		// runs.
		ClearCaseNewWizard wizard = 
			new ClearCaseNewWizard();
		// No selection is passed, so the wizard starts without a preselected resource.
		wizard.init( m_activeWindow.getWorkbench(), null );
		
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
