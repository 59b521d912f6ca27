package com.ibm.team.workitem.web.internal.setup.workitem;

import com.ibm.team.workitem.web.internal.setup.SetupStore;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractSetup;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.util.async.IAsyncCall;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;
import com.ibm.team.workitem.web.util.async.SyncRunner;

/**
 * A class that extends the <code>AbstractSetup</code> and allows to execute calls to the server asynchronously.
 */
public class AsyncTestSetup extends AbstractSetup implements IAsyncTestSetup
{
  /**
   * Invoked once by run() after all queued calls have been handed to the runner.
   */
  private IAsyncCallback<Object> _callback;
  
  /**
   * Stored by reference, so changes to the array before run() are seen by run().
   */
  private IAsyncCall<?>[] _calls;

  /**
   * Constructor. 
   * 
   * @param buildContext A build context 
   * @param store A store used to store the created items
   * @param callback A low level call back object 
   */
  public AsyncTestSetup(IArtifactBuilderContext buildContext, SetupStore store, IAsyncCallback<Object> callback)
  {
    super(buildContext, store);
    _callback = callback;
  }
  
  /**
   * Sets the sequence of asynchronous operations to be run by {@link #run()}.
   * 
   * @param calls A list of {@link IAsyncCall} objects.
   * @return This setup instance.
   */
  public IAsyncTestSetup sequential(IAsyncCall<?>[] calls)
  {
    // Replaces any earlier sequence; calls are not appended.
    _calls = calls;
    return this;
  }
  
  /**
   * Runs all the provided asynchronous operations.
   */
  public void run()
  {
    // With no calls the callback is never invoked.
    if (_calls == null || _calls.length == 0) 
      return;
    
    // Every call is queued first and only started by execute, in array order.
    SyncRunner<Object> runner = new SyncRunner<Object>();
    for (IAsyncCall<?> cur : _calls)
    {
      runner.runAsync(cur);        
    }
    
    runner.execute(_callback);
  }
}
