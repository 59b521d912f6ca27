/*
 * Moves releases up or down as a view model update, handing each move to the action's moveEntry
 * together with the updater and the direction. In multi-select mode it moves each selected entry
 * in the order the selection lists them; otherwise it moves only the clicked row. The releases
 * page is then flagged unsaved.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class ReleasesPageActionMenu$ReleasesPageMoveAction$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu.ReleasesPageMoveAction this$1;
  private final boolean val$isMultiSelect;
  private final boolean val$isDirectionUp;

  ReleasesPageActionMenu$ReleasesPageMoveAction$1(ReleasesPageActionMenu.ReleasesPageMoveAction action, boolean isMultiSelect, boolean isDirectionUp)
  {
    this.this$1 = action;
    this.val$isMultiSelect = isMultiSelect;
    this.val$isDirectionUp = isDirectionUp;
  }

  public Void run(IViewModelUpdater updateAccessor)
    throws RuntimeException
  {
    // Selected entries are passed to moveEntry as they are, without checking their element type.
    if (this.val$isMultiSelect) {
      for (IViewEntry<?> entry : this.this$1.fRowEntry.getModel().getSelectedEntries()) {
        this.this$1.moveEntry(entry, updateAccessor, this.val$isDirectionUp);
      }

    }
    else
    {
      this.this$1.moveEntry(this.this$1.fRowEntry, updateAccessor, this.val$isDirectionUp);
    }

    ((ReleasesModel)this.this$1.fRowEntry.getModel().getInput()).setPageDirty(true);
    return null;
  }
}
