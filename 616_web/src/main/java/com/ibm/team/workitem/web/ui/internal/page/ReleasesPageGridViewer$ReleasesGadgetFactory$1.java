/*
 * Stores the resolved configuration endpoint descriptor on the gadget factory when the promise
 * completes, and returns it unchanged as the handler's result.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.promise.Promise;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;

class ReleasesPageGridViewer$ReleasesGadgetFactory$1
implements Promise.IDeferredHandler<IEndPointDescriptor>
{
  final ReleasesPageGridViewer.ReleasesGadgetFactory this$1;

  ReleasesPageGridViewer$ReleasesGadgetFactory$1(ReleasesPageGridViewer.ReleasesGadgetFactory factory)
  {
    this.this$1 = factory;
  }

  public IEndPointDescriptor handle(IEndPointDescriptor endPointDescriptor) {
    // A null descriptor is stored too, replacing any earlier value on the factory.
    this.this$1.fConfigurationEndPointDescriptor = endPointDescriptor;
    return endPointDescriptor;
  }
}
