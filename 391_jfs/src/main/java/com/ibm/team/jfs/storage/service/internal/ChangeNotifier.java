/*
 * A two-step change hook: start returns a change record that end later completes with resource and
 * outcome.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.resource.IResource;

public interface ChangeNotifier
{
  IIndexingService.ResourceChange start(String ETag, int method);

  void end(IIndexingService.ResourceChange pChange, IResource pResource, boolean pSuccess, String pInfo);
}
