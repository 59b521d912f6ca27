package com.ibm.team.workitem.web.internal.setup.workitem;

import com.ibm.team.workitem.web.util.async.IAsyncCall;

/**
 * A setup interface used for perform calls to the server.
 *
 */
public interface IAsyncTestSetup
{
  /**
   * Sets the sequence of asynchronous operations to be run.
   * 
   * @param calls The list of operations in the order they will be run.
   * @return this setup.
   */
  IAsyncTestSetup sequential(IAsyncCall<?>[] calls);
  
  /**
   * Run this test setup.
   * 
   * @throws Exception In case an error happens during the execution.
   */
  void run() throws Exception;
}
