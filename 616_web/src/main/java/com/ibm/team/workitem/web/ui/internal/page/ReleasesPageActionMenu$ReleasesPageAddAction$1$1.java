/*
 * Adds one release entry to the content domain of the view model inside a model update. Only when
 * the view model returns a new view entry does it also record the release in the underlying
 * releases model and flag the page as unsaved. It runs as the update function that the add
 * dialog's callback passes to updateModel.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

class ReleasesPageActionMenu$ReleasesPageAddAction$1$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu$ReleasesPageAddAction$1 this$2;
  private final ReleasesModel.ReleaseEntry val$entry;

  ReleasesPageActionMenu$ReleasesPageAddAction$1$1(ReleasesPageActionMenu$ReleasesPageAddAction$1 callback, ReleasesModel.ReleaseEntry entry)
  {
    this.this$2 = callback;
    this.val$entry = entry;
  }

  public Void run(IViewModelUpdater updateAccessor)
    throws RuntimeException
  {
    // The release is captured at construction, so the entry inserted is the same object the dialog
    // filled in.
    IViewEntry<ReleasesModel.ReleaseEntry> addEntry = updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], this.val$entry);
    // A null result means the view model created no entry, so the releases model and the page
    // dirty flag are left untouched and the two stay consistent.
    if (addEntry == null) {
      return null;
    }
    ((ReleasesModel)this.this$2.this$1.fModel.getInput()).addReleaseEntry(this.val$entry);
    ((ReleasesModel)this.this$2.this$1.fModel.getInput()).setPageDirty(true);
    return null;
  }
}
