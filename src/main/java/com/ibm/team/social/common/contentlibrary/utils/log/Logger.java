/*
 * Static facade over one shared ILogger. It starts as a NullLogger, so messages are dropped until
 * Init installs a real logger. The Write, Debug and Error helpers format their arguments through
 * Utils.format and forward the result to the current instance. Logger also implements ILogger
 * itself by delegating to that instance.
 */
package com.ibm.team.social.common.contentlibrary.utils.log;

import com.ibm.team.social.common.contentlibrary.utils.Utils;

public class Logger implements ILogger
{
    public static ILogger getInstance()
    {
        return _instance;
    }
    
    public static void Init(ILogger paramLogger)
    {
        // A null argument resets the logger to discard output rather than leaving a null instance.
        if (paramLogger == null)
            _instance = new NullLogger();
        else
            _instance = paramLogger;
    }
    
    public static void Write(LogEnum logLevel, String msg, String arg1, String arg2)
    {
        // For example, msg "%s failed: %s" with "save" and null gives "save failed: ".
        getInstance().Info(logLevel, Utils.format(msg, new Object[] { arg1, arg2 }));
    }

    public static void Write(LogEnum logLevel, Throwable t, String msg, String arg1)
    {
        getInstance().Info(logLevel, Utils.format(msg, new Object[] { arg1 }), t);
    }
    
    public static void Write(LogEnum logLevel, String msg)
    {
        getInstance().Info(logLevel, msg);
    }
    
    public static void Write(LogEnum logLevel, String msg, Throwable t)
    {
        getInstance().Info(logLevel, msg, t);
    }
    
    public static void Debug(String msg, String arg1, String arg2)
    {
        Write(LogEnum.Debug, msg, arg1, arg2);
    }
    
    public static void Debug(String msg)
    {
        Write(LogEnum.Debug, msg);
    }

    public static void Error(String msg, String arg1, String arg2)
    {
        Write(LogEnum.Error, msg, arg1, arg2);
    }

    public static void Error(String msg)
    {
        Write(LogEnum.Error, msg);
    }

    public static void Error(Throwable t, String msg, String arg1)
    {
        Write(LogEnum.Error, t, msg, arg1);
    }

    public static void Error(String msg, Throwable t)
    {
        Write(LogEnum.Error, msg, t);
    }

    public final void Info(LogEnum level, String msg)
    {
        getInstance().Info(level, msg);
    }
    
    public final void Info(LogEnum level, String msg, Throwable t)
    {
        getInstance().Info(level, msg, t);
    }
    
    /**
     * Starts as a NullLogger, and Init never stores null, so getInstance never returns null.
     */
    private static ILogger _instance = new NullLogger();
}
