/*
 * Looks up message text for a return code in a properties resource. The resource is loaded on the
 * first lookup and cached in a static field. If the resource is not found, the cached table stays
 * empty, so every lookup returns null.
 */
package com.ibm.team.enterprise.build.common;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Properties;

public class GatewayErrorMessages
{
    // Properties file resource name
    private static final String PROPERTIES_FILE = "gatewayErrors.properties"; //$NON-NLS-1$
    /**
     * Filled on the first getProperties call and not reloaded while it is non-null.
     */
    public static Properties propertiesFromFile_ = null;

    private static Properties getProperties()
    {
        if (propertiesFromFile_ == null)
    	{
        	propertiesFromFile_ = new Properties();
        	InputStream in = null;
        	BufferedInputStream bis = null;
        	try
        	{
        		in = GatewayErrorMessages.class.getResourceAsStream(PROPERTIES_FILE);
        		
        		// Falls back to the system class loader when the class-relative lookup finds
        		// nothing.
        		if (in == null)
        			in = ClassLoader.getSystemResourceAsStream(PROPERTIES_FILE);
        		
        		
        		if (in != null)
        		{
        			bis = new BufferedInputStream(in);
        			propertiesFromFile_.load(bis);
        			// The stream is closed and both references are nulled here so the finally
        			// block does not close it a second time.
        			bis.close();
        			bis = null;
        			in = null;
        		}
        	}
        	catch (Exception ex)
        	{
        		// Ignore errors... properties just will not be used
        	}
        	finally
        	{
        		// Reached with a non-null bis only if load or close threw. Closing the buffered
        		// stream also closes the underlying stream, so in is cleared.
        		if (bis != null)
        		{
        			try
        			{
        				bis.close();
        				in = null;
        			}
        			catch (Throwable t)
        			{
        				// none
        			}
        		}
        		if (in != null)
        		{
        			try
        			{
        				in.close();
        			}
        			catch (Throwable t)
        			{
        				// none
        			}
        		}
        	}
    	}
    	return propertiesFromFile_;
    }

    public static String msg(int rc)
    {
        String result = null;
        try
        {
            // The code is turned into its decimal string as the key; 12 looks up "12".
            result = msg(String.valueOf(rc));
        }
        catch (Exception ex)
        {
            result = null;
        }
        return result;
    }

    public static String msg(String rc)
    {
        String result = null;
        String key = rc;

        Properties props = getProperties();
        // An absent key leaves the result null.
        if (props.containsKey(key))
        {
            result = props.getProperty(key);
        }

        return result;
    }
}
