/*
 * Formats a message with String.format, turning null parameters into empty strings.
 */
package com.ibm.team.social.common.contentlibrary.utils;

public final class Utils
{
    public static String format(String msg, Object[] msgparams)
    {
        try
        {
            if (msg == null)
                return ""; //$NON-NLS-1$
            
            Object[] arr = new Object[msgparams.length];
            for(int i=0; i < arr.length; i++)
            {
                if (msgparams[i] == null)
                    arr[i] = ""; //$NON-NLS-1$
                else
                    arr[i] = msgparams[i];
            }
            
            return String.format(msg, arr);
        }
        catch(Exception e)
        {
            // Any failure, such as a format mismatch or a null parameter array, falls back to the
            // unformatted message.
            return msg;
        }
    }
}
