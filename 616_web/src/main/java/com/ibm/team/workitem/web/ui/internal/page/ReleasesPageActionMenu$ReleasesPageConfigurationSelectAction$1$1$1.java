/*
 * Last step of choosing a configuration for releases, run as a view model update. For each target
 * release entry it stores a new configuration entry built from the picked configuration's uri and
 * label and the endpoint descriptor resolved before the picker opened. It then marks the entry
 * dirty and modified and refreshes its row. After the loop the releases page is flagged unsaved
 * even if no target entry matched.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;

import java.util.List;

class ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1$1
implements IViewModelUpdateFunction<Void, RuntimeException>
{
  final ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1 this$3;
  /**
   * The configuration the user confirmed in the picker; its uri and label fill each new
   * configuration entry.
   */
  private final GcPickerWrapper.Configuration val$configuration;
  /**
   * The descriptor resolved by the deferred handler that opened the picker.
   */
  private final IEndPointDescriptor val$endPointDescriptor;

  ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1$1(ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1 callback, GcPickerWrapper.Configuration configuration, IEndPointDescriptor endPointDescriptor)
  {
    this.this$3 = callback;
    this.val$configuration = configuration;
    this.val$endPointDescriptor = endPointDescriptor;
  }

  public Void run(IViewModelUpdater updateAccessor) throws RuntimeException
  {
    // Target entries are read from the select action reached through the chain of enclosing
    // callbacks.
    List<IViewEntry<?>> targetEntries = this.this$3.this$2.this$1.getTargetEntries();
    for (IViewEntry<?> currentEntry : targetEntries) {
      if ((currentEntry.getElement() instanceof ReleasesModel.ReleaseEntry)) {
        ReleasesModel.ReleaseEntry releaseEntry = (ReleasesModel.ReleaseEntry)currentEntry.getElement();
        // Each release gets its own ConfigurationEntry instance, and the third constructor
        // argument is passed as null.
        releaseEntry.setConfigurationEntry(new ReleasesModel.ConfigurationEntry(this.val$configuration.uri, this.val$configuration.label, null, this.val$endPointDescriptor));
        releaseEntry.setDirty();
        releaseEntry.setModified();
        updateAccessor.update(currentEntry, null);
      }
    }
    ((ReleasesModel)this.this$3.this$2.this$1.fRowEntry.getModel().getInput()).setPageDirty(true);
    return null;
  }
}
