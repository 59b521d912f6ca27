/*
 * ILogger that prints each message to standard output, prefixed by level.toString().
 */
package com.ibm.team.social.common.contentlibrary.utils.log;

public class ConsoleLogger implements ILogger
{
    public final void Info(LogEnum level, String msg)
    {
        System.out.println(level.toString() + " " + msg); //$NON-NLS-1$
    }

    public final void Info(LogEnum level, String msg, Throwable t)
    {
        // t must not be null, because its toString is called.
        System.out.println(level.toString() + " " + msg + " " + t.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
