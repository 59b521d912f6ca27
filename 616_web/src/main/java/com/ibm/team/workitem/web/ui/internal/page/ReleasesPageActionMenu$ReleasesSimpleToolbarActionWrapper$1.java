/*
 * Applies a fixed archive or unarchive request from the toolbar to the current selection inside a
 * model update. Only release entries whose archived flag differs from the request are changed,
 * marked modified and dirty, and refreshed. The page is flagged unsaved only when at least one
 * entry changed.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class ReleasesPageActionMenu$ReleasesSimpleToolbarActionWrapper$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu.ReleasesSimpleToolbarActionWrapper this$1;
  /**
   * True to archive the selection, false to unarchive it.
   */
  private final boolean val$archiveAction;

  ReleasesPageActionMenu$ReleasesSimpleToolbarActionWrapper$1(ReleasesPageActionMenu.ReleasesSimpleToolbarActionWrapper wrapper, boolean archiveAction)
  {
    this.this$1 = wrapper;
    this.val$archiveAction = archiveAction;
  }

  public Void run(IViewModelUpdater updateAccessor)
    throws RuntimeException
  {
    // Example: archiveAction is true and three releases are selected, one already archived; the
    // XOR is false for that one, so only the other two change.
    for (IViewEntry<?> entry : this.this$1.fModel.getSelectedEntries())
      if ((entry.getElement() instanceof ReleasesModel.ReleaseEntry)) {
        // only touch entries whose archived state differs from the requested one
        if (((ReleasesModel.ReleaseEntry)entry.getElement()).isArchived() ^ this.val$archiveAction)
        {
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setArchived(this.val$archiveAction);
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setModified();
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setDirty();
          updateAccessor.update(entry, null);
          ((ReleasesModel)this.this$1.fModel.getInput()).setPageDirty(true);
        }
      }
    return null;
  }
}
