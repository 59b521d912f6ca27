/*
 * Discards every message; Logger uses it as the default and installs it when Init gets null.
 */
package com.ibm.team.social.common.contentlibrary.utils.log;

public class NullLogger implements ILogger
{
    public final void Info(LogEnum level, String msg)
    {
    }

    public final void Info(LogEnum level, String msg, Throwable t)
    {
    }
}
