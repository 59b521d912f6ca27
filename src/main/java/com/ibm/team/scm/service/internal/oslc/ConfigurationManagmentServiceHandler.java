/*
 * Publishes the OSLC configuration management service description. getServices returns one
 * ServiceResource at service/config under the public repository URL, and getService(IPath) serves
 * the same description only for a path with a single segment. Each description is built fresh with
 * the selection dialog looked up for the current repository URL.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IServiceHandler;
import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.extension.DialogExtensionRegistry;
import com.ibm.team.rtc.service.oslc.resources.IService;
import com.ibm.team.rtc.service.oslc.resources.Service;
import com.ibm.team.rtc.service.oslc.resources.ServiceResource;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IPath;

public final class ConfigurationManagmentServiceHandler extends AbstractService implements IServiceHandler {
    private static final String COMPONENT_ID = "com.ibm.team.scm.oslc.service"; //$NON-NLS-1$

    private static final String SELECTION_DIALOG_ID = "selection"; //$NON-NLS-1$

    @Override
    public IService getService(IPath servicePath) throws OslcException {
        // The first segment names this service; any further segment, as in "config/x", leaves a
        // non-empty path and is refused as not found.
        IPath catalogPath = servicePath.removeFirstSegments(1);

        if (!catalogPath.isEmpty()) {
            throw new OslcNotFoundException();
        }

        return getService();
    }

    @Override
    public Collection<IOslcResource> getServices() {
        String baseUri = getPublicRepositoryURL();
        // With a public URL of the form base, the service is published at base/service/config.
        URI resourceUri = ResourceUtils.createResourceUri(baseUri, "service/config"); //$NON-NLS-1$
        return Collections.<IOslcResource> singleton(new ServiceResource(resourceUri, getService()));
    }

    private IService getService() {
        // Built anew on each call, so the dialog list always uses the current public repository
        // URL.
        Service configService = Service.getService(Namespaces.OSLC_CONFIG);
        configService.setSelectionDialogs(getSelectionDialogs());
        return configService;
    }

    private Collection<IOslcResource> getSelectionDialogs() {
        String repositoryUri = getPublicRepositoryURL();

        // The dialog is found by this component's id and the "selection" dialog id, with links
        // rooted at the repository URI.
        IOslcResource dialog = DialogExtensionRegistry.getDialog(COMPONENT_ID, SELECTION_DIALOG_ID, repositoryUri);

        return Collections.singleton(dialog);
    }
}
