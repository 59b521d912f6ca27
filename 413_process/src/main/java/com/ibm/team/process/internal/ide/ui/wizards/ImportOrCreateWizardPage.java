/*
 * Wizard page with two radio buttons, create new or import, whose choice is held in fImporting;
 * canFlipToNextPage allows Next once importing is chosen or a working copy exists, provided the
 * repository is logged in without error. A page-changing listener on the WizardDialog records
 * whether the dialog is arriving here from ContributorSelectionPage or
 * FinishCreateContributorWizardPage. Each time the page is shown, updatePage asks whether the
 * external registry can be queried and written, then posts work through DisplayHelper.asyncExec.
 * That work disables the create option when needed, forces fImporting where only one choice is
 * possible, and skips this page in the direction of travel. createControl must run before
 * setImporting or updatePage, since both touch the buttons.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ImportOrCreateWizardPage extends AbstractProcessWizardPage
{
   /**
    * True when the user selected import or updatePage forced it; read by isImport and
    * canFlipToNextPage.
    */
   private boolean fImporting = false;
   private Button fCreateNew;
   private Button fImport;
   /**
    * Set by the page-changing listener when arriving from one of the later pages, so an automatic
    * skip goes back instead of forward; cleared after each update.
    */
   private boolean fMovingBack = false;

   public ImportOrCreateWizardPage(ContributorWizardContext context)
   {
      super("importOrCreate"); //$NON-NLS-1$
      fWizardContext = context;
      setTitle(Messages.ImportOrCreateWizardPage_1);
      setDescription(Messages.ImportOrCreateWizardPage_0);
   }

   public void createControl(Composite parent)
   {
      // Create the root composite
      initializeDialogUnits(parent);

      Composite composite = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      layout.makeColumnsEqualWidth = false;
      composite.setLayout(layout);

      // Set the composite as the control for this page
      setControl(composite);

      fCreateNew = new Button(composite, SWT.RADIO);
      fCreateNew.setText(Messages.ImportOrCreateWizardPage_4);
      // Create starts selected, matching the initial fImporting of false.
      fCreateNew.setSelection(true);
      
      fImport = new Button(composite, SWT.RADIO);
      fImport.setText(Messages.ImportOrCreateWizardPage_5);
      fImport.setSelection(false);
      // Reading getSelection rather than toggling keeps fImporting right for both the select and
      // deselect events this radio receives.
      fImport.addListener(SWT.Selection, new Listener()
      {
         public void handleEvent(Event event)
         {
            fImporting = fImport.getSelection();
            getContainer().updateButtons();
         }
      });
      
      ((WizardDialog) getWizard().getContainer()).addPageChangingListener(new IPageChangingListener()
      {
         public void handlePageChanging(PageChangingEvent event)
         {
            // For example, pressing Back on ContributorSelectionPage targets this page from that
            // page and sets the flag; any other transition clears it.
            if(event.getTargetPage() == ImportOrCreateWizardPage.this &&
               (event.getCurrentPage() instanceof ContributorSelectionPage ||
               event.getCurrentPage() instanceof FinishCreateContributorWizardPage))
            {
               fMovingBack = true;
            }
            else
            {
               fMovingBack = false;
            }
         }
      });

      Dialog.applyDialogFont(composite);
   }

   public boolean isImport()
   {
      return fImporting;
   }

   public void setImporting(boolean importing)
   {
      fImporting = importing;
      fImport.setSelection(importing);
   }

   @Override
   public void setVisible(boolean visible)
   {
      super.setVisible(visible);
      // Passes a null monitor, so no progress is reported when the page is shown.
      if(visible)
         updatePage(null);
   }

   @Override
   protected void updatePage(IProgressMonitor monitor)
   {
      final ITeamRepository teamRepository = fWizardContext.fTeamRepository;
      // Without a logged-in, error-free repository, nothing is queried and the buttons keep their
      // current state.
      if(teamRepository == null || !teamRepository.loggedIn() || teamRepository.getErrorState() != 0)
         return;

      if(monitor != null)
         monitor.beginTask("", 1000); //$NON-NLS-1$
      
      SubProgressMonitor subMonitor = null;
      if(monitor != null)
         subMonitor = new SubProgressMonitor(monitor, 500);
      // The 1000-tick task is split into two 500-tick halves, one per registry check.
      final boolean queryable = ContributorCreationWizard.isExternalRegistryQueryable(fWizardContext.fTeamRepository, (ContributorWizardContext) fWizardContext, getContainer(), subMonitor);

      if(monitor != null)
         subMonitor = new SubProgressMonitor(monitor, 500);
      // Short-circuit: writability is only asked about when the registry is queryable.
      final boolean ableToCreate = queryable && ContributorCreationWizard.isExternalRegistryWriteable(fWizardContext.fTeamRepository, (ContributorWizardContext) fWizardContext, getContainer(), subMonitor);

      DisplayHelper.asyncExec(getShell(), new Runnable()
      {
         public void run()
         {
            fCreateNew.setEnabled(ableToCreate);

            // If the registry cannot be queried, importing is impossible, so create is forced and
            // the page moves itself on.
            if(!queryable)
            {
               fImporting = false;
               if(fMovingBack)
                  getWizard().getContainer().showPage(getPreviousPage());
               else
                  getWizard().getContainer().showPage(getNextPage());
               // Needed because fImporting changed after the Next button was last evaluated.
               getWizard().getContainer().updateButtons();

               fMovingBack = false;
            }
            else if (!ableToCreate)
            {
               fImporting = true;
               if(fMovingBack)
                  getWizard().getContainer().showPage(getPreviousPage());
               else
                  getWizard().getContainer().showPage(getNextPage());
            }

            // Reset so that a later visit skips forward unless the listener sets it again.
            fMovingBack = false;
         }
      });
   }

   public boolean canFlipToNextPage()
   {
      ITeamRepository teamRepository = fWizardContext.fTeamRepository;
      // For example, importing true, logged in and error state 0 returns true; with a working copy
      // set, the import choice is not needed.
      if((fImporting || ((ContributorWizardContext) fWizardContext).fWorkingCopy != null) &&
         teamRepository != null && teamRepository.loggedIn() && teamRepository.getErrorState() == 0)
         return true;
      return false;
   }
}
