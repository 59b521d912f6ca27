/*
 * Memento for a component link, adding only the component id that ComponentLinkDetailHandler.start
 * parses.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.repository.common.UUID;

class ComponentLinkMemento extends AbstractLinkMemento {
    UUID componentId;

    public ComponentLinkMemento(AbstractLinkDetailHandler toRun) {
        super(toRun);
    }
}
