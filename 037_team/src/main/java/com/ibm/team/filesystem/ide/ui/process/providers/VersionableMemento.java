/*
 * Carries the values parsed from one versionable tag and rebuilds a typed repository handle from
 * them.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;

class VersionableMemento extends AbstractSourceControlLinkMemento {
    UUID uuid;
    UUID state;
    ResourceType type;
    /**
     * Set when the tag carries make-content, telling end to find the shown name from loaded copies
     * or metadata.
     */
    boolean useNameFromMetadata;

    public VersionableMemento(AbstractLinkDetailHandler toRun) {
        super(toRun);
    }

    /**
     * Builds a file, folder or symbolic-link handle from uuid and state according to type; a null
     * or other type returns null.
     */
    IVersionableHandle getHandle() {
        if (type == ResourceType.FILE) {
            return (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(uuid, state);
        }
        if (type == ResourceType.FOLDER) {
            return (IVersionableHandle) IFolder.ITEM_TYPE.createItemHandle(uuid, state);
        }
        if (type == ResourceType.SYMBOLIC_LINK) {
            return (IVersionableHandle) ISymbolicLink.ITEM_TYPE.createItemHandle(uuid, state);
        }
        return null;
    }
}
