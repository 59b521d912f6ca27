/*
 * Localized message constants for the dependency-set classes, loaded from the bundle that
 * MessagesFile resolves for this class. The public static String fields are filled in by
 * NLS.initializeMessages, which matches field names to bundle keys. getCommonString instead looks
 * a key up at call time.
 */
package com.ibm.team.enterprise.build.common.dependencyset.nls;

import com.ibm.team.enterprise.common.common.MessagesFile;
import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

import org.eclipse.osgi.util.NLS;

/**
 * Message constants for the dependency set classes
 */
public class Messages
    extends NLS
{
    // The plug-in's resource bundle
    private static final Messages   SELF = new Messages();
    private static final String     BNDL = MessagesFile.get(Messages.class);
    
    /**
     * This block must come after BNDL, because static initializers run in textual order and the
     * bundle name has to be set first.
     */
    static
    {
        NLS.initializeMessages(BNDL, Messages.class);
    }

    public static String getCommonString(final String key)
    {
        try
        {
            return CommonMessages.getString(SELF, BNDL, key);
        }
        catch ( MissingResourceException e )
        {
            // A missing key does not throw. It comes back wrapped in exclamation marks, so the key
            // "X" yields "!X!".
            return new StringBuilder(String.valueOf('!')).append(key).append('!').toString();
        }
    }
    
    
    public static String DependencySet_MissingSelfDependency;
    public static String ValidationHelper;
    
    public static String COMPARE_DEPENDENCY_BUILDMAP_NOT_FOUND;
    public static String COMPARE_DEPENDENCY_SIZE_NOT_MATCH;
    public static String COMPARE_DEPENDENCY_NOT_MATCH;
    public static String COMPARE_DEPENDENCY_FILE_STATE_NOT_MATCH;
    
    public static String COMPARE_DEPENDENCY_DEPENDENCY_UNMATCHED_FILES;
    public static String COMPARE_DEPENDENCY_INPUT_UNMATCHED_FILES;
    
    
    
    /**
     * The private constructor means that SELF is the only instance.
     */
    private Messages()
    {
    }
}
