/*
 * Reads a licenseActivationKey extension element and turns its "file" attribute into the URL of an
 * activation key. checkElement first looks the path up inside the bundle that contributed the
 * extension and, if it is not found there, parses the attribute as a full URL. getKeyURL returns
 * that result, so keyURL stays null until checkElement has run.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * extension point for specifying license activation keys for a given license policy
 * 
 */
public class LicenseKeyElementDescriptor extends AbstractElementDescriptor {
    
    private static final String ATTRIBUTE_FILE = "file"; //$NON-NLS-1$
    private static final String NAME = "licenseActivationKey"; //$NON-NLS-1$
    
    private URL keyURL;
    
    public LicenseKeyElementDescriptor(IConfigurationElement element) {
        // NAME is the element name passed to the base descriptor.
        super(element, NAME);
    }
    
    @Override
    protected void checkElement() {
        super.checkElement();
        String fileString = getAttribute(ATTRIBUTE_FILE);
        // look the key file up in the contributing bundle first
        String pluginId = getElement().getNamespaceIdentifier();
        Bundle bundle = Platform.getBundle(pluginId);
        IPath path = new Path(fileString);
        // FileLocator.find returns null when the path is not in the bundle, which triggers the URL
        // fallback below.
        keyURL = FileLocator.find(bundle, path, null);
        
        // otherwise treat the attribute as a URL
        if (keyURL == null) {
            try {
                keyURL = new URL(fileString);
            } catch (MalformedURLException e) {
                // A value that is neither a bundle entry nor a valid URL fails with a localized
                // message naming the attribute value.
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("LicenseKeyElementDescriptor.ErrorActivationKeyNotFound"), new Object[]{fileString}), e); //$NON-NLS-1$
            }
        }
    }
    
    public URL getKeyURL() {
        return keyURL;
    }

}
