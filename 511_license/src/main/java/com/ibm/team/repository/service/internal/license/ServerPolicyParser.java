/*
 * Parses server license policy XML, whose schema is the license-policy.xsd resource next to this
 * class, into a ServerLicensePolicy. The policy is built from the serverDetails element, taking
 * its id, the common attributes and the maxUsers value.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;
import java.net.URL;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerPolicyParser extends LicensePolicyFileParser<ServerLicensePolicy> {

    @Override
    protected URL getSchema() {
        return this.getClass().getResource("license-policy.xsd"); //$NON-NLS-1$
    }

    @Override
    protected ServerLicensePolicy doParse(Document doc) throws TeamRepositoryException, IOException {
        Element serverDetails = (Element) evaluateXPath(doc, "/p:policy/serverDetails", XPathConstants.NODE); //$NON-NLS-1$
        // A policy without serverDetails is rejected as not being a server policy.
        if (serverDetails == null) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.NotAServerPolicy")); //$NON-NLS-1$
        }
        String id = getAttribute(serverDetails, "id"); //$NON-NLS-1$
        ServerLicensePolicy policy = new ServerLicensePolicy(id);
        
        extractCommonAttributes(serverDetails, policy);

        String maxContributorsString = getAttribute(serverDetails, "maxUsers"); //$NON-NLS-1$
        // maxUsers is passed on unparsed, as the raw attribute string.
        policy.setMaxUsers(maxContributorsString);
        
        return policy;
    }
}
