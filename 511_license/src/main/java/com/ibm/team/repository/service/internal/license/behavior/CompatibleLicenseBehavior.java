package com.ibm.team.repository.service.internal.license.behavior;

import com.ibm.team.repository.service.internal.license.IContributorLicensePolicy;
import com.ibm.team.repository.service.internal.license.LicenseState;
import com.ibm.team.repository.service.internal.util.RegularExpressionUtil;

import java.util.regex.Pattern;

/**
 * A basic implementation of an ICompatibleApplicationLicenseBehavior.
 */
public class CompatibleLicenseBehavior implements LicenseState.ICompatibleApplicationLicenseBehavior {

    private final String appId;
    private String behavior = null;
    
	/**
	 * Creates a new CompatibleLicenseBehavior instance. 
	 * @param appId 	The ID of the application
	 * @param behavior 	The compatibleLicenseBehavior as specified by the application's service provider.
	 * 					A {@code null} value for this parameter causes the value to default as an empty 
	 * 					string.
	 */
	public CompatibleLicenseBehavior(String appId, String behavior) {
        this.appId = appId;
        // This assigns the parameter, not the field. The next line stores it, so the field is
        // never null.
        behavior = behavior == null ? "" : behavior;
        this.behavior = behavior;
	}

    /**
     * True if both behavior and the policy's list are empty. Otherwise some glob in the list must
     * match from the start of behavior.
     */
    public boolean isCompatible(IContributorLicensePolicy licensePolicy) {
    	// if no compatibleLicenseBehavior is specified, return true
    	if (behavior.length() == 0 && licensePolicy.getCompatibleLicenseBehaviors().isEmpty())
    		return true;
    	
    	for (String calCompatibleAppBehavior : licensePolicy.getCompatibleLicenseBehaviors()) {
			// Each glob is converted and compiled anew on every call.
			Pattern regex = Pattern.compile(RegularExpressionUtil.convertGlobToRegex(calCompatibleAppBehavior));
    		// lookingAt needs a match from the start of behavior but not up to its end, unless the
    		// regex itself anchors the end.
    		if (regex.matcher(behavior).lookingAt())
    			return true;
    	}
        return false;
    }

    public String getApplicationId() {
        return appId;
    }

    public String getApplicationBehavior() {
        return behavior;
    }
    
    /**
     * Sets the application's compatibleLicenseBehavior.  This method is intended to be used when
     * the behavior changes.
     * 
     * @param behavior		The application behavior.  A null value causes the behavior to default to an
     * 						empty string, which indicates that the application does not specify a
     * 						compatibleLicenseBehavior.  
     */
    public void setApplicationBehavior(String behavior) {
    	this.behavior = behavior == null ? "" : behavior;
    }
}
