package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Events are never client defined, as the constructor always passes false.
 */
public class EventExtension extends ConfigurationPointExtension {

    public EventExtension(IConfigurationElement element, URI schemaURI) {
        super(element, schemaURI, false);
    }

    /**
     * Returns whether the event is a project scoped event.
     * 
     * @return boolean
     */
    public boolean isProjectEvent() {
        return false;
    }
}
