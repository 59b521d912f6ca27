package com.ibm.team.repository.service.internal.auth.proxy;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private final static String BUNDLE_NAME = "com.ibm.team.repository.service.internal.auth.proxy.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle( BUNDLE_NAME );

	public static String getClientString( String key )
	{
		return ClientMessages.getString( Messages.class, BUNDLE_NAME, key );
	}

	public static String getServerString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch( MissingResourceException e )
		{
			// Detect reference to missing key (possibly pasted from client).
			checkForWrongKey( key );

			// A missing key returns the key wrapped in exclamation marks instead of throwing, so
			// "foo" shows as "!foo!" in the output.
			return '!' + key + '!';
		}
	}
	
    /**
     * Detect:
     * <ul>
     * <li>Client-side uses of message keys, which have no effect on the
     * server</li>
     * <li>Missing _NoId prefix</li>
     * </ul> 
     * These cases can also be caused by a missing message.
     * 
     * @param key
     *            the particular key used in {@link #getServerString(String)}.
     * @throws RuntimeException
     *            <code>key</code> is invalid.
     */
    private static void checkForWrongKey(String key) {
        String prefix = "_NoId."; //$NON-NLS-1$
        boolean correct = key.startsWith(prefix);
        // This toggles the _NoId. prefix: "_NoId.a" is checked as "a", and "a" is checked as
        // "_NoId.a".
        final String correctKey = correct ? key.substring(prefix.length())
                        : prefix + key;

        // If the toggled key exists, the caller used the wrong form, and that is printed and
        // thrown. If it does not exist, the key is simply missing.
        try {
            // Detect case that requires start or end _NoId.
            RESOURCE_BUNDLE.getString(correctKey);

            final String err = String.format(
                    "The message key \"%s\" is wrong.  It should be \"%s\".", //$NON-NLS-1$
                    key, correctKey);
            System.err.println(err);
            throw new RuntimeException(err);
        } catch (MissingResourceException e) {
            // key is just missing (and it needs no _NoId prefix)
        }
    }

	private Messages()
	{}
}
