/*
 * A mutable value holding a dataset name and a zFolder flag, with copy and update that move both
 * fields between LanguageDataset instances. Any argument that is not a LanguageDataset is ignored:
 * copy returns null and update leaves this object unchanged.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.ILanguageDataset;

public class LanguageDataset implements ILanguageDataset {
    
    private String dataset;
    /**
     * The no-argument constructor leaves this false and the dataset null.
     */
    private boolean zFolder = false;

    public LanguageDataset() {
    }

    public LanguageDataset(String dataset, boolean zFolder) {
        this.dataset = dataset;
        this.zFolder = zFolder;
    }

    /**
     * Builds a fresh instance from the original rather than from this object, so the receiver's
     * own fields play no part; for example, a.copy(b) yields b's dataset and flag whatever a
     * holds.
     */
    public final ILanguageDataset copy(final ILanguageDataset original) {
        if (original != null && original instanceof LanguageDataset) {
            LanguageDataset oldItem = (LanguageDataset)original;
            LanguageDataset newItem = (LanguageDataset)oldItem.newInstance();
            newItem.setDataset(oldItem.getDataset());
            newItem.setzFolder(oldItem.iszFolder());
            return newItem;
        }
        return null;
    }

    public final ILanguageDataset newInstance() {
        return new LanguageDataset();
    }

    public final void update(final ILanguageDataset updated) {
        if (updated != null && updated instanceof LanguageDataset) {
            setDataset(updated.getDataset());
            setzFolder(updated.iszFolder());
        }
    }

    public final String getDataset() {
        return this.dataset;
    }

    public final void setDataset(final String dataset) {
        this.dataset = dataset;
    }

    public final boolean iszFolder() {
        return this.zFolder;
    }

    public final void setzFolder(final boolean zFolder) {
        this.zFolder = zFolder;
    }
}
