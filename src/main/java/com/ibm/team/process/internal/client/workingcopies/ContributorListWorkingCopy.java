/*
 * Keeps an editable client-side list of contributors and reports each change to listeners as a
 * working-copy change event. Direct edits through addContributors and removeContributors change
 * the list under the object lock, call per-item subclass hooks, mark the copy dirty and fire one
 * event per call. asyncUpdate reloads from an IContributorProvider: it diffs a snapshot of the
 * list against the provider's handles, fetches the added items, then swaps in the new list through
 * the update context. Disposal sets the list to null, and most entry points check for that before
 * acting. syncSave writes the current list into an IContributorContainer.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ContributorListWorkingCopy extends PropertyWorkingCopy implements IContributorListWorkingCopy {

  /**
   * Target of syncSave, which receives the whole current list as a handle array.
   */
  public interface IContributorContainer {
    void setContributors(IContributorHandle[] contributors);
  }
  
  /**
   * Source that asyncUpdate diffs the current list against, matching by item id.
   */
  public interface IContributorProvider {
    List/*<IContributorHandle>*/ getContributorHandles();
  }
  
  private final ITeamRepository fCachedTeamRepository;
  /**
   * Null means disposed, so isDisposed and the null checks below depend on this field and nothing
   * else.
   */
  private List/*<IContributor>*/ fWorkingCopy = new ArrayList/*<IContributor>*/();

  public ContributorListWorkingCopy(ITeamRepository teamRepository) {
    fCachedTeamRepository = teamRepository;
  }

  /**
   * Returns the live list rather than a copy, and returns null after dispose.
   */
  public List getContributors() {
    return fWorkingCopy;
  }
  
  // implementations of IWorkingCopy methods
  
  public void dispose() {
    fWorkingCopy = null;
    super.dispose();
  }
  
  public synchronized boolean isDisposed() {
    if (fWorkingCopy == null)
      return true;
    return false;
  }
  
  // implementations of IContributorListWorkingCopy
  
  public synchronized void addContributors(IContributor[] contributors) {

    // Called while holding the lock, so a concurrent asyncUpdate swap cannot interleave with this
    // loop; the array itself must be non-null.
    if (isDisposed())
      return;

    List added = new ArrayList();
    for (int i = 0; i < contributors.length; i++) {
      IContributor contributor = contributors[i];
      // The check reads the list as it grows, so a duplicate inside the same array is also
      // skipped: for [A, A] only the first A is added.
      if (hasContributor(contributor)) continue;
      fWorkingCopy.add(contributor);
      handleContributorAdded(contributor);
      added.add(contributor);
    }

    // Fires once per call, carrying only the newly added items, and does nothing when every item
    // was already present.
    if (!added.isEmpty()) {
      setDirty(true, true);
      fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "contributorList.add", null, added.toArray())); //$NON-NLS-1$
    }
  }

  protected void handleContributorAdded(IContributor contributor) {
    // hook for subclasses
  }

  protected boolean hasContributor(IContributorHandle contributorHandle) {
    return resolveContributor(contributorHandle) != null;
  }

  private boolean hasContributor(List memberList, IContributorHandle contributorHandle) {
    return resolveContributor(memberList, contributorHandle) != null;
  }

  /**
   * Linear search that matches by item id and returns the first matching member, or null when none
   * matches.
   */
  protected final IContributor resolveContributor(IContributorHandle contributorHandle) {
    return resolveContributor(fWorkingCopy, contributorHandle);
  }
  
  private final IContributor resolveContributor(List memberList, IContributorHandle contributorHandle) {
    for (Iterator e = memberList.iterator(); e.hasNext();) {
      IContributor member = (IContributor) e.next();
      if (member.sameItemId(contributorHandle))
        return member;
    }
    return null;
  }

  public synchronized void removeContributors(IContributorHandle[] contributors) {
    
    if (isDisposed())
      return;
    
    // Wraps the argument in a list so the private id-matching helpers can search it.
    List contributorsToRemove = Arrays.asList(contributors);
    List removed = new ArrayList();
    // Iterates the working copy and removes through the iterator, so every member whose id matches
    // any requested handle is removed, not just the first one.
    for (Iterator e = fWorkingCopy.iterator(); e.hasNext();) {
      IContributor contributor = (IContributor) e.next();
      if (hasContributor(contributorsToRemove, contributor)) {
        e.remove();
        handleContributorRemoved(contributor);
        removed.add(contributor);
      }
    }

    if (!removed.isEmpty()) {
      setDirty(true, true);
      fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "contributorList.delete", removed.toArray(), null)); //$NON-NLS-1$
    }
  }

  protected void handleContributorRemoved(IContributor contributor) {
    // hook for subclasses
  }
  
  /**
   * Does the reload inline or as a background job, depending on ExecUtil; the list is replaced
   * later, inside the runnable, never during the fetch.
   */
  public void asyncUpdate(final IContributorProvider provider, final int flags, final IUpdateContext context, IProgressMonitor monitor) {
    if (isDisposed())
      return;
    
    IUpdateRequest request = new UpdateRequest(Messages.getString("ContributorListWorkingCopy.0")) { //$NON-NLS-1$
      public IStatus execute(final IUpdateContext context, IProgressMonitor monitor) {
        if (isDisposed())
          return Status.OK_STATUS;
        monitor.beginTask(getName(), 1000);
        try {
          // Works on a snapshot so the fetch and the diff never touch fWorkingCopy while other
          // threads may read or edit it.
          final List/*<IContributor>*/ members = new ArrayList/*<IContributor>*/(fWorkingCopy);
          // Index 0 holds handles to add and index 1 holds members to remove, as computed by
          // computeChanges.
          List[] changes = computeChanges(members, provider.getContributorHandles());
          boolean teamModifiedOnLoad = false;
          boolean teamChanged = false;
          if (changes[0] != null) {
            IItemManager manager = fCachedTeamRepository.itemManager();
            // Uses 500 of the 1000 progress units; a null entry in the result marks the copy dirty
            // once the new list is applied.
            List/*<IContributor>*/ additions = manager.fetchCompleteItems(changes[0], flags, new SubProgressMonitor(monitor, 500));
            for (Iterator e = additions.iterator(); e.hasNext();) {
              IContributor contributor = (IContributor) e.next();
              if (contributor != null) {
                members.add(contributor);
              } else {
                teamModifiedOnLoad = true;
              }
            }
            teamChanged = true;
          } else {
            monitor.worked(500);
          }
          
          if (changes[1] != null) {
            // Removes only from the snapshot; the live list changes only once the runnable swaps
            // it in.
            removeAll(members, changes[1]);
            teamChanged = true;
          }
          
          // Rechecks disposal after the fetch, because dispose may have run while the server call
          // was in progress.
          if (isDisposed())
            return Status.OK_STATUS;
          
          // Subclass hook, given the remaining 500 units; a TeamRepositoryException it throws
          // aborts the update before anything is applied.
          doUpdate(provider, new SubProgressMonitor(monitor, 500));
          
          final boolean markInitiallyDirty = teamModifiedOnLoad;
          final boolean membersChanged = teamChanged;
          Runnable runnable = new Runnable() {
            public void run() {
              if (isDisposed())
                return;
              List oldMembers = null;
              List newMembers = null;
              if (membersChanged) {
                oldMembers = fWorkingCopy;
                newMembers = new ArrayList/*<IContributor>*/(members);
                fWorkingCopy = newMembers;
              }
              // The hook runs even when the members are unchanged, so a subclass can still request
              // a dirty mark and an event; the event carries the old and new lists, or nulls if
              // only the hook asked for it.
              if (handleContributorsUpdated(provider, membersChanged) || membersChanged) {
                setDirty(markInitiallyDirty, true);
                fireWorkingCopyChanged(new WorkingCopyChangeEvent(ContributorListWorkingCopy.this, "contributorList.change", oldMembers, newMembers)); //$NON-NLS-1$
              }
            }
          };
          // With no context the change is applied on the current thread.
          if (context != null) {
            context.execute(runnable);
          } else {
            runnable.run();
          }
          
          return Status.OK_STATUS;
        } catch (TeamRepositoryException x) {
          if (isDisposed())
            return Status.OK_STATUS;
          // Errors are turned into an ERROR status, except after disposal, which reports OK.
          return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), x); //$NON-NLS-1$
        } finally {
          monitor.done();
        }
      }
    };
    ExecUtil.asyncExec(request, context, monitor);
  }

  /**
   * Runs on the update thread before the new list is applied, and may call the server.
   */
  protected void doUpdate(IContributorProvider provider, IProgressMonitor monitor) throws TeamRepositoryException {
    // hook for subclasses
  }

  /**
   * @param provider the contributor source from which we were loaded
   * @param membersChanged true if the contributor handles changed between the old contributors and the new contributor handles we are loaded with 
   * @return true if the contributors changed or require a dirty marking.
   */
  protected boolean handleContributorsUpdated(IContributorProvider provider, boolean membersChanged) {
    return false;
  }

  // this must not require a server call
  public void syncSave(IContributorContainer container, IProgressMonitor monitor) throws TeamRepositoryException {
    // Reads the field once, so a concurrent dispose cannot null it between the check and the copy.
    List members = fWorkingCopy;
    if (members != null) {
      container.setContributors((IContributorHandle[]) members.toArray(new IContributorHandle[members.size()]));
    }
  }

  /**
   * Pairs each new handle with at most one old entry of the same id and drops both; leftovers are
   * the additions and removals. Example: old [A, B], new [B, C] gives additions [C] and removals
   * [A]. Both lists are always non-null.
   */
  private List[] computeChanges(List oldContributors, List newContributors) {
    List additions = new ArrayList(newContributors);
    List removals = oldContributors == null ? new ArrayList() : new ArrayList(oldContributors);
    
    outer: for (Iterator e1 = additions.iterator(); e1.hasNext();) {
      IContributorHandle potentialAddition = (IContributorHandle)e1.next();
      for (Iterator e2 = removals.iterator(); e2.hasNext();) {
        IContributorHandle potentialRemoval = (IContributorHandle)e2.next();
        if (potentialAddition.sameItemId(potentialRemoval)) {
          e1.remove();
          e2.remove();
          continue outer;
        }
      }
    }

    return new List[]{ additions, removals };
  }

  /**
   * For each removal, deletes only the first entry in contributors with the same item id.
   */
  private void removeAll(List contributors, List removals) {
    outer: for (Iterator e1 = removals.iterator(); e1.hasNext();) {
      IContributorHandle toRemove = (IContributorHandle) e1.next();
      for (Iterator e2 = contributors.iterator(); e2.hasNext();) {
        IContributorHandle handle = (IContributorHandle) e2.next();
        if (handle.sameItemId(toRemove)) {
          e2.remove();
          continue outer;
        }
      }
    }
  }
  
  public void handleContributorProviderChanged(final IContributorProvider provider, IUpdateContext context, IProgressMonitor monitor) {
    // Reloads with flags 0.
    asyncUpdate(provider, 0, context, monitor);
  }

  public void handleContributorChanged(final IContributor contributor, IUpdateContext context, IProgressMonitor monitor) {
    // Only fires an event when the changed contributor is currently a member, matched by id.
    if (fWorkingCopy == null)
      return;
    
    Runnable runnable = new Runnable() {
      public void run() {
        List members = fWorkingCopy;
        // Checked again because the runnable may run later, after a dispose.
        if (members == null)
          return;
        for (int i = 0; i < members.size(); i++) {
          IContributor member = (IContributor) members.get(i);
          if (member.sameItemId(contributor)) {
            fireWorkingCopyChanged(new WorkingCopyChangeEvent(ContributorListWorkingCopy.this, "contributorList.contributor", contributor, contributor)); //$NON-NLS-1$
            return;
          }
        }
      }
    };
    if (context != null) {
      context.execute(runnable);
    } else {
      runnable.run();
    }
  }
  
}
