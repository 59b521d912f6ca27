/*
 * Toggles the archived flag of releases within a view model update. The new value is the inverse
 * of the clicked row's archived state and is written to each selected release entry or to the
 * clicked row alone. Each touched entry is marked dirty and modified and refreshed, and then the
 * releases page is flagged unsaved.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

class ReleasesPageActionMenu$ReleasesPageToggleArchiveAction$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu.ReleasesPageToggleArchiveAction this$1;
  private final boolean val$isMultiSelect;

  ReleasesPageActionMenu$ReleasesPageToggleArchiveAction$1(ReleasesPageActionMenu.ReleasesPageToggleArchiveAction action, boolean isMultiSelect)
  {
    this.this$1 = action;
    this.val$isMultiSelect = isMultiSelect;
  }

  public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
    // Example: the clicked row is archived, so isArchived becomes false and all selected releases
    // are unarchived, even ones that were already active.
    boolean isArchived = !((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).isArchived();
    if (this.val$isMultiSelect) {
      List<IViewEntry<?>> selectedEntries = this.this$1.fRowEntry.getModel().getSelectedEntries();
      // A null selection ends the update early, without flagging the page dirty.
      if (selectedEntries == null) {
        return null;
      }
      for (IViewEntry<?> entry : selectedEntries) {
        // Elements in the selection that are not releases are skipped.
        if ((entry.getElement() instanceof ReleasesModel.ReleaseEntry)) {
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setArchived(isArchived);
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setDirty();
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setModified();
          updateAccessor.update(entry, null); }
      }
    }
    else {
      ((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).setArchived(isArchived);
      ((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).setDirty();
      ((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).setModified();
      updateAccessor.update(this.this$1.fRowEntry, null);
    }
    ((ReleasesModel)this.this$1.fRowEntry.getModel().getInput()).setPageDirty(true);
    return null;
  }
}
