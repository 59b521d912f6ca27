/*
 * A resource entry holding a name, a value and a zFolder flag, with copy and update that transfer
 * all three from another LanguageResource. LanguageLibrary and LanguageTranslator hold resources
 * by reference, so an update to one resource is seen in every list that contains it.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.ILanguageResource;

public class LanguageResource implements ILanguageResource {
    
    private String name;
    private String value;
    private boolean zFolder;
    
    /**
     * The name and value start null and zFolder starts false.
     */
    public LanguageResource() {
    }
    
    public LanguageResource(final String name, final String value, final boolean zFolder) {
        this.name = name;
        this.value = value;
        this.zFolder = zFolder;
    }

    /**
     * Returns a new, unshared instance, unlike the list copies in the library and translator
     * classes; returns null for any argument that is not a LanguageResource.
     */
    public final ILanguageResource copy(final ILanguageResource original) {
        if (original != null && original instanceof LanguageResource) {
            ILanguageResource oldItem = original;
            ILanguageResource newItem = oldItem.newInstance();
            newItem.setName(oldItem.getName());
            newItem.setValue(oldItem.getValue());
            newItem.setzFolder(oldItem.iszFolder());
            return newItem;
        }
        return null;
    }

    public final ILanguageResource newInstance() {
        return new LanguageResource();
    }

    /**
     * Changes this object in place, so every list holding it sees the new values.
     */
    public final void update(final ILanguageResource updated) {
        if (updated != null && updated instanceof LanguageResource) {
            setName(updated.getName());
            setValue(updated.getValue());
            setzFolder(updated.iszFolder());
        }
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(final String value) {
        this.value = value;
    }

    public final boolean iszFolder() {
        return this.zFolder;
    }

    public final void setzFolder(final boolean zFolder) {
        this.zFolder = zFolder;
    }
}
