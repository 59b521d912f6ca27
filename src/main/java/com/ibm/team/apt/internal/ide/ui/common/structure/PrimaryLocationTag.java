/*
 * Value-less singleton tag; ProgressUpdater starts its parent walks from the item entry carrying
 * it and checks it on each ancestor.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;

public class PrimaryLocationTag extends EntryTag<Void> {

    public static final PrimaryLocationTag INSTANCE = new PrimaryLocationTag();

    private PrimaryLocationTag() {
        super(null);
    }

    @Override
    public String toString() {
        return "PrimaryLocation";
    }

}
