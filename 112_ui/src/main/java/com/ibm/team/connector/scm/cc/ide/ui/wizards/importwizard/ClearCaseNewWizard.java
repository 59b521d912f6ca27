package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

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
 * ClearCase new wizard for creating a ClearCase workspace
 */
public class ClearCaseNewWizard extends ClearCaseImportWizard implements INewWizard,
   IWorkbenchWindowActionDelegate
{
   private static final String WINDOW_TITLE = 
      Messages.ClearCaseNewWizard_NEW_CC_WORKSPACE_WIZARD_TITLE;
   
   /**
    * Set only by init(IWorkbenchWindow). run dereferences it, so the workbench must call init
    * before run.
    */
   IWorkbenchWindow m_activeWindow;

   /**
    * Default constructor
    */
   public ClearCaseNewWizard()
   {
      super();
      // Only this constructor sets the window title. The two page-based constructors leave the
      // title to the superclass.
      setWindowTitle(WINDOW_TITLE);
   }
   
   /**
    * Constructor for wizard
    * @param iStartPage Interface to previous page
    * @param iStream Current ClearCase stream for which import wizard is started
    */
   public ClearCaseNewWizard(StartPage iStartPage, ISynchronizedStream iStream)
   {
      super(iStartPage, iStream);
   }
   
   /**
    * Constructor for wizard
    * @param iStartPage Interface to previous page
    * @param bUseFullWizard Use the full wizard
    */
   public ClearCaseNewWizard(StartPage iStartPage, boolean bUseFullWizard)
   {
      super(iStartPage, bUseFullWizard);
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
    */
   public void init(IWorkbenchWindow window)
   {
      m_activeWindow = window;
   }


   /* (non-Javadoc)
    * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
    */
   public void run(IAction action)
   {
      // Each run opens a new wizard instance rather than reusing this delegate, so no page state
      // carries over between runs. The wizard is initialized with a null selection.
      ClearCaseNewWizard importWizard = new ClearCaseNewWizard();
      importWizard.init(m_activeWindow.getWorkbench(), null);
      WizardDialog dialog = new WizardDialog(getShell(), importWizard);
      dialog.open();
   }


   /* (non-Javadoc)
    * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
    */
   public void selectionChanged(IAction action, ISelection selection)
   {
   }

   /**
    * Banner image for the new wizard
    */
   @Override
   protected ImageDescriptor getWizBanner()
   {
      return ImagePool.NEW_WIZ_BAN;
   }
}
