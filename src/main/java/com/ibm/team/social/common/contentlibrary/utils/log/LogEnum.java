/*
 * Declares six log levels as shared instances. The private constructor stops any others from being
 * made, so levels compare by identity.
 */
package com.ibm.team.social.common.contentlibrary.utils.log;

public class LogEnum
{
    public static final LogEnum No = new LogEnum();
    public static final LogEnum Info = new LogEnum();
    public static final LogEnum Warning = new LogEnum();
    public static final LogEnum Error = new LogEnum();
    public static final LogEnum Debug = new LogEnum();
    public static final LogEnum Failure = new LogEnum();
    
    private LogEnum()
    {
    }
}
