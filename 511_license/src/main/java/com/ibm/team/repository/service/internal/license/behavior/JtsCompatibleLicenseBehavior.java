package com.ibm.team.repository.service.internal.license.behavior;

import com.ibm.team.repository.service.internal.license.IContributorLicensePolicy;
import com.ibm.team.repository.service.internal.license.LicenseState;

/**
 * ICompatibleApplicationLicenseBehavior implementation for the foundation server product itself.
 */
public class JtsCompatibleLicenseBehavior implements LicenseState.ICompatibleApplicationLicenseBehavior {

    /**
     * This id is returned as the application id of the foundation server.
     */
    private static final String FOUNDATION_SERVER_PRODUCT_ID = "com.ibm.team.jazz.foundation.server"; //$NON-NLS-1$
    
    /**
     * @return	true; the product is trivially compatible with itself, thus returns true.
     */
    public boolean isCompatible(IContributorLicensePolicy licensePolicy) {
        // Every policy is compatible, whatever behaviors it lists.
        return true;
    }

    public String getApplicationId() {
        return FOUNDATION_SERVER_PRODUCT_ID;
    }

    /**
     * @return the empty string.  As the implementation returns true, regardless
     * 			of the license policy, the behavior is irrelevant, so the empty
     * 			string is returned.
     */
    public String getApplicationBehavior() {
        return "";
    }

}
