/*
 * A runnable update that can wait for earlier updaters and be awaited for given configurations.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import java.util.Queue;

interface IUpdater extends Runnable {

  void setPreviousUpdaters(Queue<IUpdater> previousUpdaters);
  
  void wait(String... waiterConfigurations);

}
