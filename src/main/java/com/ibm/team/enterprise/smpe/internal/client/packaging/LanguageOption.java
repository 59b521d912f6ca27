/*
 * A named option with two independent flags, state and enabled, plus copy and update that transfer
 * all three fields from another LanguageOption. An argument of any other type gives null from copy
 * and leaves the receiver unchanged on update.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.ILanguageOption;

public class LanguageOption implements ILanguageOption {
    
    private String name;
    private boolean state;
    private boolean enabled;
    
    /**
     * Leaves the name null and both flags false.
     */
    public LanguageOption() {
    }
    
    public LanguageOption(String name, boolean state, boolean enabled) {
        this.name = name;
        this.state = state;
        this.enabled = enabled;
    }
    
    /**
     * The result comes from original.newInstance(), so the receiver's fields are never read; the
     * three values are copied one at a time through the interface setters.
     */
    public final ILanguageOption copy(final ILanguageOption original) {
        if (original != null && original instanceof LanguageOption) {
            ILanguageOption oldItem = original;
            ILanguageOption newItem = oldItem.newInstance();
            newItem.setName(oldItem.getName());
            newItem.setState(oldItem.getState());
            newItem.setEnabled(oldItem.getEnabled());
            return newItem;
        }
        return null;
    }

    @Override
    public final ILanguageOption newInstance() {
        return new LanguageOption();
    }

    /**
     * Overwrites all three fields, so a null name in the argument is copied across as null.
     */
    public final void update(final ILanguageOption updated) {
        if (updated != null && updated instanceof LanguageOption) {
            setName(updated.getName());
            setState(updated.getState());
            setEnabled(updated.getEnabled());
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void setName(final String name) {
        this.name = name;
    }

    @Override
    public final boolean getState() {
        return this.state;
    }

    @Override
    public final void setState(final boolean state) {
        this.state = state;
    }

    @Override
    public final boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
