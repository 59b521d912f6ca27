/*
 * Fixed-label folder for all plans; it stores no root mapping, so unmanage has nothing to remove.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

public class AllPlansFolder extends PlanningDomainFolder {

    protected AllPlansFolder(PlanningDomainFolder parent) {
        super(parent);
    }

    public String getName() {
        return Messages.AllPlansFolder_LABEL;
    }

    protected void unmanage(RootFolder root) {
    }

}
