/*
 * Six log overloads accept a message, a throwable or both, each optionally with an int level.
 */
package com.ibm.team.build.extensions.common.debug;

public interface IDebugLogMsg
{
    void log(String message);
    
    void log(String message,int level);
    
    void log(Throwable throwable);
    
    void log(Throwable throwable,int level);

    void log(String message,Throwable throwable);

    void log(String message,Throwable throwable,int level);
}
