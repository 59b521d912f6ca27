/*
 * Dialog for choosing a translator, built entirely on the shared system definition selection
 * dialog. Both constructors end in the single superclass call, passing the repository, project
 * area and item type along with an optional viewer filter. It supplies the system definition label
 * provider and a deferred content provider that receives the same repository and type.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * The TranslatorSelectionDialog can select the target Translator to be added to the Translator Entry. 
 */

public class TranslatorSelectionDialog extends SystemDefinitionSelectionDialog {

  /**
   * Convenience form that applies no viewer filter by passing null.
   */
  public TranslatorSelectionDialog(Shell parentShell, 
                                      ITeamRepository teamRepository,
                                      IProjectArea projectArea,
   		                                IItemType translatorType) throws TeamRepositoryException {
    this(parentShell,teamRepository,projectArea,translatorType,null);
  }
    
    public TranslatorSelectionDialog(Shell parentShell, 
                         ITeamRepository teamRepository,
                         IProjectArea projectArea,
                         IItemType translatorType,
                         ViewerFilter filter) throws TeamRepositoryException {
        // The false flag and both providers are fixed here, so callers can only vary the shell,
        // repository, project area, type and filter.
        super(parentShell, teamRepository, projectArea, 
        		  translatorType, filter, false,
        		  new SystemDefinitionLabelProvider(),
        		  new SystemDefinitionDeferredContentProvider(teamRepository, translatorType));        
    }   
}
