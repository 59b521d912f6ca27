package com.ibm.team.jis.lqe.espresso.writer;

import com.ibm.team.jis.lqe.util.ThreadUtil;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatcherUtils {
  private static final Log _logger = LogFactory.getLog(BatcherUtils.class);

  /**
   * Shuts down the Batcher thread by shutting down its
   * <code>ExecutorService</code>.
   * 
   * @param batcherExecutor
   *          the batcher thread
   * @param batcherFuture
   *          ignored
   */
  public static void shutdownBatcher(ThreadPoolExecutor batcherExecutor, Future<Void> batcherFuture) {
    // A null executor is accepted, and interruption while waiting is logged and swallowed, so this
    // always returns normally.
    if (batcherExecutor != null) {
      try {
        ThreadUtil.shutdownExecutor(batcherExecutor, 2, 300, "Batcher Executor");
      } catch (InterruptedException e) {
        _logger.error("Interrupted Exception occurred when shutting down the Batcher Executor", e);
      }
    }
  }
}
