/*
 * A LicensePolicy built from an id that also acts as an ILicenseKey.
 */
package com.ibm.team.repository.service.internal.license;

public class ServerLicensePolicy extends LicensePolicy implements ILicenseKey {

    public ServerLicensePolicy(String id) {
        super(id);
    }

}
