package com.ibm.team.enterprise.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation of IProcessAspectEditorFactory responsible for creating process
 * aspect editor instances.
 * 
 */
public class ProcessDefinitionsAspectEditorFactory implements IProcessAspectEditorFactory {

  /**
   * Creates a new instance of an aspect editor class based on the given
   * process aspect id. Only the set up project aspect is supported.
   * An IllegalArgumentException will be thrown for any other value.
   * 
   * @param processAspectId the id of the aspect editor to create
   */
  public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
  
    // Exact, case-sensitive match on the id. A null id throws NullPointerException here instead of
    // the documented IllegalArgumentException.
    if (processAspectId.equals("com.ibm.team.enterprise.process.server.setUpProject")) { //$NON-NLS-1$
      return new SetupProjectAspectEditor();
    }
    
    // The rejected id is filled into the message so the failure names it.
    throw new IllegalArgumentException(NLS.bind(Messages.ProcessDefinitionsAspectEditorFactory_0, processAspectId));
  }
}
