/*
 * Describes one licenseActivationKey configuration element and, when the element is checked,
 * resolves its file attribute to a URL that getKeyURL then returns.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class LicenseKeyElementDescriptor extends AbstractElementDescriptor {

    private static final String ATTRIBUTE_FILE = "file";

    private static final String NAME = "licenseActivationKey";

    private URL keyURL;

    public LicenseKeyElementDescriptor(IConfigurationElement element) {
        super(element, NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
     */
    @Override
    protected void checkElement() {
        super.checkElement();

        // The file is first looked up inside the bundle that contributed the element, found
        // through the element's namespace identifier. Only if that finds nothing is the attribute
        // parsed as a full URL, so a relative path missing from the bundle, such as keys/a.key,
        // has no protocol and fails.
        String fileString = getAttribute(ATTRIBUTE_FILE);
        String pluginId = getElement().getNamespaceIdentifier();
        Bundle bundle = Platform.getBundle(pluginId);
        IPath path = new Path(fileString);
        keyURL = FileLocator.find(bundle, path, null);
        if (keyURL == null) {
            try {
                keyURL = new URL(fileString);
            } catch (MalformedURLException e) {
                // The failure surfaces as an IllegalArgumentException that keeps the
                // MalformedURLException as its cause.
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("LicenseKeyElementDescriptor.ErrorActivationKeyNotFound"),  //$NON-NLS-1$
                    fileString), e);
            }
        }
    }

    public URL getKeyURL() {
        return keyURL;
    }

}
