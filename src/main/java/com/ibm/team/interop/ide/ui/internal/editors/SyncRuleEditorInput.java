/*
 * Editor input that wraps a sync rule in a SyncRuleWorkingCopy created once at construction. The
 * name, tooltip and rule are all read from that working copy, and saving is passed on to it, with
 * save conflicts turned into a CoreException. Two inputs are equal when their sync rules share an
 * item id, so the workbench matches an open editor for the same rule. A null persistable means the
 * input is not kept in workbench state across restarts.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.interop.rcp.ui.internal.SyncRuleWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SyncRuleEditorInput extends PlatformObject implements IEditorInput {

  /**
   * The sync rule and repository are required, while the process area is passed through without a
   * check.
   */
  public SyncRuleEditorInput(final ISyncRule syncRule,
                             final ITeamRepository repository,
                             final IProcessArea processArea) {
    if (syncRule == null)
      throw new IllegalArgumentException("syncRule cannot be null"); //$NON-NLS-1$

    if (repository == null)
      throw new IllegalArgumentException("repository cannot be null"); //$NON-NLS-1$

    fSyncRuleWorkingCopy = new SyncRuleWorkingCopy(syncRule, repository, processArea);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IEditorInput#exists()
   */
  public boolean exists() {
    // Reports existence unconditionally, without consulting the repository.
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
   */
  public ImageDescriptor getImageDescriptor() {
    return InteropRcpUiPlugin.SYNC_RULE_IMAGE_DESCRIPTOR;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IEditorInput#getName()
   */
  @Override
  public String getName() {
    return fSyncRuleWorkingCopy.getName();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IEditorInput#getPersistable()
   */
  public IPersistableElement getPersistable() {
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IEditorInput#getToolTipText()
   */
  public String getToolTipText() {
    return fSyncRuleWorkingCopy.getToolTipText();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
   */
  @SuppressWarnings("rawtypes")
  @Override
  public Object getAdapter(Class adapter) {
    return super.getAdapter(adapter);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj) {
    // Two inputs are compared by the item id of their rules. Objects of any other type fall back
    // to the inherited equality test.
    if (obj == this) return true;
    
    if (obj instanceof SyncRuleEditorInput) {
      final SyncRuleEditorInput inp = (SyncRuleEditorInput) obj;
      return this.getSyncRule().sameItemId(inp.getSyncRule());
    }
    
    return super.equals(obj);
  }

  public ISyncRule getSyncRule() {
    return fSyncRuleWorkingCopy.getSyncRule();
  }

  public SyncRuleWorkingCopy getWorkingCopy() {
    return fSyncRuleWorkingCopy;
  }

  /**
   * A SaveConflictException is wrapped in a CoreException whose status is built from it, so
   * callers handle only one exception type.
   */
  public void saveSyncRule(final IProgressMonitor monitor) throws CoreException {
    if (fSyncRuleWorkingCopy == null)
      return;

    try {
      fSyncRuleWorkingCopy.save(monitor);
    } catch (SaveConflictException e) {
      throw new CoreException(StatusUtil.newStatus(this, e));
    }
  }

  /**
   * Assigned once in the constructor and shared by every accessor and by the save path.
   */
  private SyncRuleWorkingCopy fSyncRuleWorkingCopy;

}
