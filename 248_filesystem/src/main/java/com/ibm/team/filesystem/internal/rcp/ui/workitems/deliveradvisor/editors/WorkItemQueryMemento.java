/*
 * Holds the query UUID and display name read from one query link tag. Its tooltip is the query
 * name when the tag supplied one.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkDetailHandler;
import com.ibm.team.filesystem.ide.ui.process.providers.AbstractLinkMemento;
import com.ibm.team.repository.common.UUID;

class WorkItemQueryMemento extends AbstractLinkMemento {

    UUID   queryId;
    /**
     * Stays null when the tag had no name attribute; getToolTipText then falls back to the base
     * tooltip.
     */
    String name = null;

    public WorkItemQueryMemento(AbstractLinkDetailHandler toRun) {
        super(toRun);
    }

    @Override
    protected String getToolTipText() {
        if (this.name != null) {
            return this.name;
        } else {
            return super.getToolTipText();
        }
    }
}
