package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.internal.util.VersionStringComparator;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;

/**
 * Verifies values for properties that control how server behaves with different remote versions.
 * This code piggybacks off of the 'AbstractRepositoryConfigurationPropertyValidator' component
 */
public class VersionCompatibilityRestServicePropertyValidator
	extends AbstractRepositoryConfigurationPropertyValidator
{
    private static final String NLS_ERROR =
        "VersionCompatibilityRestServicePropertyValidator.CompatibilityMode.invalidCompatibilityMode"; //$NON-NLS-1$
    
    private static final String MINIMUM_VERSION_INVALID_FORMATTING =
        "VersionCompatibilityRestServicePropertyValidator.MinimumClientCompatibilityVersion.invalidVersionFormat"; //$NON-NLS-1$
    
    private static final String MINIMUM_VERSION_EXCEEDS_SERVER_VERSION =
        "VersionCompatibilityRestServicePropertyValidator.MinimumClientCompatibilityVersion.minimumVersionExceedsServer"; //$NON-NLS-1$
    private static final String MINIMUM_VERSION_BELOW_SUPPORTED =
        "VersionCompatibilityRestServicePropertyValidator.MinimumClientCompatibilityVersion.minimumVersionBelowSupported"; //$NON-NLS-1$
	
	private static final Pattern versionPattern = Pattern.compile("\\d+(\\.\\d+(\\.\\d+(\\.\\d+)?)?)?");  //$NON-NLS-1$
	
	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> properties,
												   boolean fast)
	{
		Map<String, IStatus> results = new HashMap<String, IStatus>();
		
		// Verify "minimumClientCompatibilityVersion" string is formatted and versioned correctly.
        String minimumVersion = (String)properties.get("minimumClientCompatibilityVersion"); //$NON-NLS-1$
        Matcher matcher = versionPattern.matcher(minimumVersion);
        if (!matcher.matches()) {
        	String message = Messages.getClientString(MINIMUM_VERSION_INVALID_FORMATTING);
            IStatus error = createError(message);
            results.put("minimumClientCompatibilityVersion", error); //$NON-NLS-1$
        }
        else
        {	
        	// Get the server version
        	try {
        		final String vMinimum = VersionCompatibilityRestService.getNumericOnlyVersion(minimumVersion);
        		final Map<String,String> compatibilityMap = ComponentConfigurationRegistry.INSTANCE.getClientCompatibilityMap();
        		String versionServerFull = compatibilityMap.get("com.ibm.team.rtc"); //$NON-NLS-1$
            	if (versionServerFull == null) versionServerFull = compatibilityMap.get("com.ibm.team.jazz.foundation"); //$NON-NLS-1$
            	final String vServer = VersionCompatibilityRestService.getNumericOnlyVersion(versionServerFull);
            	
            	// Report an error in either of two cases:
            	// First, the listed 'minimumClientCompatibilityVersion' is greater than the server version.
            	// Second, the listed 'minimumClientCompatibilityVersion' is prior to 5.0, the oldest allowed version.
            	final String vMinimumAllowed = VersionCompatibilityRestService.getNumericOnlyVersion("5.0");
            	final VersionStringComparator comp = new VersionStringComparator();
            	if ( comp.compare(vMinimum, vServer) > 0 ) {
            		String message = NLS.bind(Messages.getClientString(MINIMUM_VERSION_EXCEEDS_SERVER_VERSION), vMinimum, versionServerFull);
                	IStatus error = createError(message);
                    results.put("minimumClientCompatibilityVersion", error); //$NON-NLS-1$
            	} else if ( comp.compare(vMinimum, vMinimumAllowed) < 0 ) {
            		String message = NLS.bind(Messages.getClientString(MINIMUM_VERSION_BELOW_SUPPORTED), vMinimum, vMinimumAllowed);
                	IStatus error = createError(message);
                    results.put("minimumClientCompatibilityVersion", error); //$NON-NLS-1$
            	}
        	} catch (IllegalArgumentException e) {
        		throw new RuntimeException("An unexpected error occurred while parsing version numbers", e);
        	}
        }
		
        // Verify that "versionCompatibiltyMode" is one of the allowed modes
        final String modeSetting = (String)properties.get("versionCompatibiltyMode"); //$NON-NLS-1$
        
        // Valid properties are NORMAL or 'STRICT' or 'TEST'
        if (modeSetting.equals("NORMAL")) return results; //$NON-NLS-1$
        if (modeSetting.equals("STRICT")) return results; //$NON-NLS-1$
        if (modeSetting.equals("TEST")) return results; //$NON-NLS-1$
        
        // Produce a NLS string error indicating that this is not a valid choice
        String message = Messages.getClientString(NLS_ERROR);
        IStatus error = createError(message);
        results.put("versionCompatibiltyMode", error); //$NON-NLS-1$
        return results;
	}
}
