package com.ibm.team.build.extensions.common.debug;

/**
 * Implementation of {@linkplain IDebugLogMsg} that writes to System.out.
 */

public class DebuggerLogMsg implements IDebugLogMsg
{
  private final IDebugger dbg;

  
  /**
   * Sets the {@linkplain IDebugger Debugger} so current state can be queried.
   * 
   * @param dbg {@linkplain IDebugger Debugger object}
   */
  public DebuggerLogMsg(IDebugger dbg)
  {
    this.dbg = dbg;
  }

  // All methods print; those with a level only when the debugger's log level allows it

  @Override
  public void log(String s)
  {
	// Printed regardless of the debugger's log level.
	System.out.println(s);
  }

  @Override
  public void log(String s, int level)
  {
    // A message passes when its level does not exceed the debugger's, e.g. a log level of 500
    // prints 100 and 500 but not 600. dbg must be non-null for these forms.
    if (dbg.getLogLevel() >= level)
    {
    	System.out.println(s);
    }
  }

  @Override
  public void log(Throwable t)
  {
	t.printStackTrace();
  }

  @Override
  public void log(Throwable t, int level)
  {
    if (dbg.getLogLevel() >= level)
    {
    	t.printStackTrace();
    }
  }

  @Override
  public void log(String s, Throwable t)
  {
    log(s);
    log(t);
  }

  @Override
  public void log(String s, Throwable t, int level)
  {
    log(s, level);
    log(t, level);
  }

}
