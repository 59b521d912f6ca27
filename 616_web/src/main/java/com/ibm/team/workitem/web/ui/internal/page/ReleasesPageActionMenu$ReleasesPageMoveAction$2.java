/*
 * Read-only check, run as a view model read function, that decides whether a move up or down is
 * allowed. In multi-select mode it returns true only if canMove holds for every selected entry;
 * otherwise it asks canMove about the clicked row alone.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

class ReleasesPageActionMenu$ReleasesPageMoveAction$2
implements IViewModelReadFunction<Boolean, RuntimeException>
{
  final ReleasesPageActionMenu.ReleasesPageMoveAction this$1;
  private final boolean val$isMultiSelect;
  private final boolean val$isDirectionUp;

  ReleasesPageActionMenu$ReleasesPageMoveAction$2(ReleasesPageActionMenu.ReleasesPageMoveAction action, boolean isMultiSelect, boolean isDirectionUp)
  {
    this.this$1 = action;
    this.val$isMultiSelect = isMultiSelect;
    this.val$isDirectionUp = isDirectionUp;
  }

  public Boolean run(IViewModelReader readAccessor)
    throws RuntimeException
  {
    if (this.val$isMultiSelect) {
      boolean allMove = true;
      for (IViewEntry<?> selectedEntry : this.this$1.fRowEntry.getModel().getSelectedEntries()) {
        // The non-short-circuit &= still calls canMove for the entries after one fails. An empty
        // selection leaves allMove true. Example: with three entries selected where the second
        // cannot move, the result is false.
        allMove &= this.this$1.canMove(selectedEntry, readAccessor, this.val$isDirectionUp);
      }
      return Boolean.valueOf(allMove);
    }
    return Boolean.valueOf(this.this$1.canMove(this.this$1.fRowEntry, readAccessor, this.val$isDirectionUp));
  }
}
