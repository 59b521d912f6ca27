/*
 * Holds a component's read scope and owner wrapper, and records whether the owner has been
 * replaced since the last reset so that an edited owner can be detected.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.scm.common.dto.IReadScope;

public class ComponentDetails {
    private IReadScope visibility;

    private AbstractWrapper owner;

    /**
     * Set only by setOwner when the new owner differs, and cleared only by reset.
     */
    private boolean ownerChanged = false;

    public ComponentDetails(IReadScope visibility, AbstractWrapper owner) {
        this.visibility = visibility;
        this.owner = owner;
    }

    public IReadScope getVisibility() {
        return visibility;
    }

    public AbstractWrapper getOwner() {
        return owner;
    }

    public void setOwner(AbstractWrapper owner) {
        // equals is called on the new owner, so it must be non-null. Setting an owner equal to the
        // current one changes nothing, not even the flag.
        if (!owner.equals(this.owner)) {
            this.ownerChanged = true;
            this.owner = owner;
        }
    }

    public boolean hasOwnerChanged() {
       return this.ownerChanged;
    }

    public void reset() {
        this.ownerChanged = false;
    }


    public String getOwnerText() {
        // Returns an empty string when no owner is set or when its item is neither a process area
        // nor a contributor.
        String ownerId = "";
        if (this.owner != null) {
            IItem owner = getOwner().getItem();

            if (owner instanceof IProcessArea) {
                ownerId = ((IProcessArea) owner).getName();
            } else if (owner instanceof IContributor) {
                ownerId = ((IContributor) owner).getName();
            }
        }
        return ownerId;
    }

}
