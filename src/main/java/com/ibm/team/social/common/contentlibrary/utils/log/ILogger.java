/*
 * Logging contract taking a LogEnum level, a message and optionally a throwable.
 */
package com.ibm.team.social.common.contentlibrary.utils.log;

public interface ILogger
{
    void Info(LogEnum level, String msg);
    
    void Info(LogEnum level, String msg, Throwable t);
}
