/*
 * Supplies the editor for one process aspect: createProcessAspectEditor returns a new
 * RequireSubsetAspectEditor only when the id equals the require-subset advisor id, and null for
 * any other id.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Aspect editor factory providing the require subset aspect editor.
 *
 */
public class RequireSubsetAspectEditorFactory implements IProcessAspectEditorFactory {

  @Override
  public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
    if ("com.ibm.team.enterprise.internal.buildablesubset.advisors.requireSubsetAdvisor".equals(processAspectId)) { //$NON-NLS-1$
      return new RequireSubsetAspectEditor();
    }

    return null;
  }
}
