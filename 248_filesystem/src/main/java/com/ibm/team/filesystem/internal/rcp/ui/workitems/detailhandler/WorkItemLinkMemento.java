/*
 * Carries the UUIDs of the work items a link tag names, from parsing in
 * WorkItemDetailLinkHandler.start to its click handling.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.detailhandler;

import com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkDetailHandler;
import com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkMemento;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Memento for workitem links
 * 
 */
class WorkItemLinkMemento extends AbstractLinkMemento {

    List<UUID> uuids;

    public WorkItemLinkMemento(AbstractLinkDetailHandler toRun) {
        super(toRun);
    }
}
