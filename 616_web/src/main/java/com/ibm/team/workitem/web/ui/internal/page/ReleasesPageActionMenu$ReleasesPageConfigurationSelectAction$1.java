/*
 * Handles the resolved endpoint descriptor for the configuration select action. When a descriptor
 * is present, it opens a configuration picker for the action's project area. It returns the
 * descriptor unchanged as the handler's result.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.promise.Promise;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;

class ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1
implements Promise.IDeferredHandler<IEndPointDescriptor>
{
  final ReleasesPageActionMenu.ReleasesPageConfigurationSelectAction this$1;

  ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1(ReleasesPageActionMenu.ReleasesPageConfigurationSelectAction action)
  {
    this.this$1 = action;
  }

  public IEndPointDescriptor handle(IEndPointDescriptor endPointDescriptor)
  {
    // A null descriptor opens no picker, so no configuration can be chosen on that path.
    if (endPointDescriptor != null) {
      GcPickerWrapper.IOnOkCallback onOkCallback = new ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1(this, endPointDescriptor);
      GcPickerWrapper picker = this.this$1.createPickerWrapper();
      // The choice comes back later through onOkCallback; this handler does not wait for it.
      picker.open(onOkCallback, null, this.this$1.fProjectAreaId);
    }
    return endPointDescriptor;
  }
}
