/*
 * Answers whether project area name security is enforced by reading one boolean configuration
 * property through getBooleanConfigProperty, which is inherited from AbstractService. A single
 * constant holds the property name, so the lookup key is defined in one place. The service keeps
 * no state of its own, and each call does a fresh lookup.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.Path;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ISecurityOptionsService;

@Visibility("public")
@ServiceName("Security Options Service")
@ServiceDescription("Fetch values of various security-based Advanced Properties.<br/> " + "This class extends AbstractService.<br/>" + "This class implements ISecurityOptionsService.<br/>")

@ServiceMotivation("Required for fetching values of various security options for e.g., there is one Advanced Property which is determining whether security check from special characters needs to be enforced "
        + "or not while validating project area name.")

@Path(value = "/service/com.ibm.team.repository.service.internal.ISecurityOptionsService")

public class SecurityOptionsService extends AbstractService implements ISecurityOptionsService {

    /**
     * Name of the Advanced Property that controls whether project area name security is enforced.
     */
    private static final String PROJECT_AREA_NAME_SECURITY_ENFORCED = "projectAreaNameSecurityEnforced";

    /**
     * This method gives the boolean value of the projectAreaNameSecurityEnforced property.
     */
    @Override
    public boolean isProjectAreaNameSecurityEnforced() {
        // Looks up the property on every call, so a changed configuration value is seen on the
        // next call. Any value or default for a missing property comes from the inherited lookup,
        // not from this class.
        return getBooleanConfigProperty(PROJECT_AREA_NAME_SECURITY_ENFORCED);
    }

}
