/*
 * Attaches a list of links to a change set in its namespace context; equals and hashCode come from
 * ChangeSetInContextWrapper, so the links never affect equality.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.links.common.ILink;
import com.ibm.team.scm.common.IChangeSet;

import java.util.List;

public class ChangeSetWithLinksWrapper extends ChangeSetInContextWrapper
{
    private final List<ILink> links;
    
    public ChangeSetWithLinksWrapper( ItemNamespace namespace, IChangeSet changeSet, List<ILink> links )
    {
        super( namespace, changeSet );
        this.links = links;
    }

    public List<ILink> getLinks()
    {
        return this.links;
    }

}
