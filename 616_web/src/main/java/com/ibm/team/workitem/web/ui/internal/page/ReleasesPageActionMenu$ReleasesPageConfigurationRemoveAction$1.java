/*
 * Clears the configuration of each release entry among the action's target entries inside a view
 * model update. Each cleared entry is marked dirty and modified and reported to the updater so its
 * row reflects the change. Afterwards the releases page is flagged unsaved, even when no target
 * entry held a release.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

class ReleasesPageActionMenu$ReleasesPageConfigurationRemoveAction$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu.ReleasesPageConfigurationRemoveAction this$1;

  ReleasesPageActionMenu$ReleasesPageConfigurationRemoveAction$1(ReleasesPageActionMenu.ReleasesPageConfigurationRemoveAction action)
  {
    this.this$1 = action;
  }

  public Void run(IViewModelUpdater updateAccessor)
    throws RuntimeException
  {
    List<IViewEntry<?>> targetEntries = this.this$1.getTargetEntries();
    for (IViewEntry<?> currentEntry : targetEntries) {
      // Target entries whose element is not a ReleaseEntry are skipped and not refreshed.
      if ((currentEntry.getElement() instanceof ReleasesModel.ReleaseEntry)) {
        ReleasesModel.ReleaseEntry releaseEntry = (ReleasesModel.ReleaseEntry)currentEntry.getElement();
        releaseEntry.removeConfiguration();
        releaseEntry.setDirty();
        releaseEntry.setModified();
        // Passing the changed entry to the updater is what makes the grid show the removed
        // configuration.
        updateAccessor.update(currentEntry, null);
      }
    }
    ((ReleasesModel)this.this$1.fRowEntry.getModel().getInput()).setPageDirty(true);

    return null;
  }
}
