/*
 * Pairs an outline entry with a count, both fixed at construction.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

class CopyResult<T> {
    public final OutlineEntry<T> entry;
    public final int count;

    public CopyResult(OutlineEntry<T> e, int c) {
        entry = e;
        count = c;
    }

}
