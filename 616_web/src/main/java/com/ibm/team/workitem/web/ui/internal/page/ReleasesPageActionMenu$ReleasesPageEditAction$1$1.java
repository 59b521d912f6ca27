/*
 * Refreshes the edited row inside a model update and flags the releases page as unsaved. It runs
 * when the edit dialog's callback is invoked.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class ReleasesPageActionMenu$ReleasesPageEditAction$1$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu$ReleasesPageEditAction$1 this$2;

  ReleasesPageActionMenu$ReleasesPageEditAction$1$1(ReleasesPageActionMenu$ReleasesPageEditAction$1 callback)
  {
    this.this$2 = callback;
  }

  public Void run(IViewModelUpdater updateAccessor)
    throws RuntimeException
  {
    // Only the clicked row entry is refreshed; other selected rows are not touched.
    updateAccessor.update(this.this$2.this$1.fRowEntry, null);
    ((ReleasesModel)this.this$2.this$1.fRowEntry.getModel().getInput()).setPageDirty(true);
    return null;
  }
}
