/*
 * Supplies the web UI bootstrap properties: the application name and description depend on whether
 * the server description service, looked up through the OSGi services manager, reports this server
 * as the team server, with fixed alternative texts otherwise. The identifier is constant and the
 * icon URL is built from the frontside URL.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.discovery.AbstractJafBootstrapProperties;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.util.Locale;

public class WebUIBootstrapProperties extends AbstractJafBootstrapProperties {

    @Override
    public String getApplicationName(Locale locale) {
        try {
            IServerDescriptionService descriptionService =
                (IServerDescriptionService)OsgiServicesManager.INSTANCE.getServiceByClass(IServerDescriptionService.class);
            if (!descriptionService.isThisJazzTeamServer()) {
                return "Rational JTS Application Mode"; //$NON-NLS-1$
            }
        } catch (TeamServiceRegistryException e) {
            // A registry lookup failure is wrapped in an unchecked exception, so callers see a
            // runtime error instead of receiving a name.
            throw new RuntimeException(e);
        }
        return "Rational Jazz Team Server"; //$NON-NLS-1$
    }

    @Override
    public String getApplicationDescription(Locale locale) {
        try {
            IServerDescriptionService descriptionService =
                (IServerDescriptionService)OsgiServicesManager.INSTANCE.getServiceByClass(IServerDescriptionService.class);
            if (!descriptionService.isThisJazzTeamServer()) {
                return "The Jazz Team Server pretending to be an application."; //$NON-NLS-1$
            }
        } catch (TeamServiceRegistryException e) {
            throw new RuntimeException(e);
        }
        // Only this team-server description is localized for the given locale; the alternative
        // text ignores the locale.
        return Messages.getClientString("WebUIBootstrapProperties.applicationDescription", locale); //$NON-NLS-1$
    }

    @Override
    public String getApplicationIdentifier() {
        return "http://galbenia.net/application/jts"; //$NON-NLS-1$
    }

    @Override
    public String getApplicationIconUrl() {
        String publicURL = getFrontsideUrl();
        // While no frontside URL is known, null is returned instead of a relative icon path.
        if (publicURL == null) {
            return null;
        }
        return publicURL + "/web/jazz.app/graphics/JazzUI/icons/Jazz_16.png"; //$NON-NLS-1$
    }
}
