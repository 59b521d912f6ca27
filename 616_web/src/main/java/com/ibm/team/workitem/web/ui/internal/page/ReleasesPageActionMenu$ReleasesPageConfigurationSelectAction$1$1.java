/*
 * Picker OK callback: when the user confirms a configuration, it wraps that configuration and the
 * endpoint descriptor captured at creation into an update function. It then runs that function
 * through the view model of the row the action belongs to.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;

class ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1
implements GcPickerWrapper.IOnOkCallback
{
  final ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1 this$2;
  private final IEndPointDescriptor val$endPointDescriptor;

  ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1(ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1 handler, IEndPointDescriptor endPointDescriptor)
  {
    this.this$2 = handler;
    this.val$endPointDescriptor = endPointDescriptor;
  }

  public void onOk(GcPickerWrapper.Configuration configuration)
  {
    // Nothing is changed until the picker reports OK, so cancelling the picker leaves the model as
    // it was.
    this.this$2.this$1.fRowEntry.getModel().updateModel(new ReleasesPageActionMenu$ReleasesPageConfigurationSelectAction$1$1$1(this, configuration, this.val$endPointDescriptor));
  }
}
