/*
 * Read function that returns the children of the content domain's root entry, giving the
 * transformer the top-level content entries of the view model.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.List;

class ReleasesPageGridViewer$ReleasesTransformer$1
implements IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>
{
  final ReleasesPageGridViewer.ReleasesTransformer this$1;

  ReleasesPageGridViewer$ReleasesTransformer$1(ReleasesPageGridViewer.ReleasesTransformer transformer)
  {
    this.this$1 = transformer;
  }

  public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException
  {
    // Entries are read through the reader passed in, so nothing in the model is changed here.
    return readAccessor.getChildren(readAccessor.getRootEntry(IViewModel.Domain.Content));
  }
}
