package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.repository.common.UUID;

/**
 * State kept between the start and end of one process-area-link tag: the kind of area linked to,
 * its UUID and the tag's name attribute.
 */
class ProcessAreaLinkMemento extends AbstractLinkMemento {
    static enum LinkType {
        UNKNOWN,
        PROJECT_AREA,
        TEAM_AREA
    }
    
    public LinkType type;
    public UUID paUuid;
    public String name;
    
    public ProcessAreaLinkMemento(AbstractLinkDetailHandler toRun) {
        super(toRun);
    }
}
