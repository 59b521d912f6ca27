/*
 * Folder for one development line under the all-plans folder. It registers under the line's item
 * handle on construction and unregisters in unmanage, and its identity is the line's item id.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.process.common.IDevelopmentLine;

public class DevelopmentLineFolder extends PlanningDomainFolder {

    private final IDevelopmentLine fDevLine;

    public DevelopmentLineFolder(AllPlansFolder parent, IDevelopmentLine devLine) {
        super(parent);
        this.fDevLine= devLine;
        parent.getRoot().storeMapping(devLine.getItemHandle(), this);
    }

    public String getName() {
        // Uses the line's id when the name is null or empty.
        return (fDevLine.getName() != null && !"".equals(fDevLine.getName())) ? fDevLine.getName() : fDevLine.getId(); //$NON-NLS-1$
    }
    
    public IDevelopmentLine getDevelopmentLine() {
        return this.fDevLine;
    }

    protected void unmanage(RootFolder root) {
        root.removeMapping(fDevLine.getItemHandle(), this);
    }

    public boolean equals(Object o) {
        // An exact class match; equality then depends only on the development line item id, the
        // same value hashCode uses.
        if (o == null || !o.getClass().equals(DevelopmentLineFolder.class)) {
            return false;
        }
        DevelopmentLineFolder other= (DevelopmentLineFolder) o;
        return this.fDevLine.getItemId().equals(other.fDevLine.getItemId());
    }

    public int hashCode() {
        return fDevLine.getItemId().hashCode();
    }

}
