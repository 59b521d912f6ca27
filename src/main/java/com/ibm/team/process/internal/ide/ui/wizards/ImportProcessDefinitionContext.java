/*
 * Mutable holder of import-wizard choices: workbench page, directory and archive paths, id and an
 * optional definition to overwrite, alongside inherited repository and name fields.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessDefinition;

import org.eclipse.ui.IWorkbenchPage;

public class ImportProcessDefinitionContext extends AbstractWizardContext
{
   public IWorkbenchPage fPage;

   public String fDirectoryPath;
   public String fArchivePath;
   public String fId;

   public IProcessDefinition fDefinitionToOverwrite = null;
   
   public ImportProcessDefinitionContext()
   {
   }

   /**
    * Sets directory path, repository, name, id and overwrite target to null; fPage and
    * fArchivePath keep their values.
    */
   public void clear()
   {
      fDirectoryPath = null;
      fTeamRepository = null;
      fName = null;
      fId = null;
      
      fDefinitionToOverwrite = null;
   }
}
