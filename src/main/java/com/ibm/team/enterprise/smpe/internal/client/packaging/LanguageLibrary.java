/*
 * A named library carrying a list of language resources, with copy and update that transfer the
 * name and the list contents from another LanguageLibrary. Any other argument makes copy return
 * null and makes update a no-op.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.ILanguageLibrary;
import com.ibm.team.enterprise.smpe.common.ILanguageResource;

import java.util.ArrayList;
import java.util.List;

public class LanguageLibrary implements ILanguageLibrary {

    private String name;
    /**
     * The list is final and getResources returns it directly, so callers change it in place; copy
     * and update refill it rather than replace it.
     */
    private final List<ILanguageResource> resources = new ArrayList<ILanguageResource>();

    public LanguageLibrary() {
    }

    public LanguageLibrary(final String name, final String value) {
        this.name = name;
    }

    public final ILanguageLibrary copy(final ILanguageLibrary original) {
        if (original != null && original instanceof LanguageLibrary) {
            ILanguageLibrary oldItem = original;
            ILanguageLibrary newItem = oldItem.newInstance();
            newItem.setName(oldItem.getName());
            // The new list receives the same resource objects as the original, not copies of them,
            // so a change to a shared resource shows in both libraries.
            newItem.getResources().clear();
            newItem.getResources().addAll(oldItem.getResources());
            return newItem;
        }
        return null;
    }

    public final ILanguageLibrary newInstance() {
        return new LanguageLibrary();
    }

    public final void update(final ILanguageLibrary updated) {
        if (updated != null && updated instanceof LanguageLibrary) {
            setName(updated.getName());
            // Clearing first makes this a replace, not an append: a library holding [a, b] that is
            // updated from one holding [c] ends with [c].
            this.getResources().clear();
            this.getResources().addAll(updated.getResources());
        }
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final List<ILanguageResource> getResources() {
        return this.resources;
    }
}
