/*
 * Toggles the team visibility of releases as a view model update. The new value is the opposite of
 * the clicked row's current visibility. It is written either to every selected release entry or
 * only to the clicked row. Each changed entry is marked dirty and modified and refreshed, and then
 * the page is flagged unsaved.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

class ReleasesPageActionMenu$ReleasesPageFilterAction$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu.ReleasesPageFilterAction this$1;
  /**
   * True when the action applies to the whole selection instead of only the clicked row.
   */
  private final boolean val$isMultiSelect;

  ReleasesPageActionMenu$ReleasesPageFilterAction$1(ReleasesPageActionMenu.ReleasesPageFilterAction action, boolean isMultiSelect)
  {
    this.this$1 = action;
    this.val$isMultiSelect = isMultiSelect;
  }

  public Void run(IViewModelUpdater updateAccessor)
    throws RuntimeException
  {
    // the new visibility of all affected entries is derived from the clicked row
    boolean isFiltered = !((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).isVisibleToTeam();

    // Example: the clicked row is visible, so isFiltered is false and every selected release
    // becomes hidden, including ones already hidden; entries are not flipped one by one.
    if (this.val$isMultiSelect)
    {
      List<IViewEntry<?>> selectedEntries = this.this$1.fRowEntry.getModel().getSelectedEntries();
      // With a null selection the update returns early, so the page is not flagged dirty.
      if (selectedEntries == null) {
        return null;
      }
      for (IViewEntry<?> entry : selectedEntries) {
        // Selected rows whose element is not a ReleaseEntry are skipped.
        if ((entry.getElement() instanceof ReleasesModel.ReleaseEntry)) {
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setVisibleToTeam(isFiltered);
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setDirty();
          ((ReleasesModel.ReleaseEntry)entry.getElement()).setModified();
          updateAccessor.update(entry, null);
        }

      }

    }
    else
    {
      ((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).setVisibleToTeam(isFiltered);
      ((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).setDirty();
      ((ReleasesModel.ReleaseEntry)this.this$1.fRowEntry.getElement()).setModified();
      updateAccessor.update(this.this$1.fRowEntry, null);
    }

    ((ReleasesModel)this.this$1.fRowEntry.getModel().getInput()).setPageDirty(true);

    return null;
  }
}
