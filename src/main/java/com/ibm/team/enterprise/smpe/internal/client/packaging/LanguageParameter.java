/*
 * A pair of name and value strings, with copy and update that transfer both from another
 * LanguageParameter; any other type gives null from copy and no change from update.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.ILanguageParameter;

public class LanguageParameter implements ILanguageParameter {

    private String name;
    private String value;

    /**
     * Both fields stay null until they are set.
     */
    public LanguageParameter() {
    }

    public LanguageParameter(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Builds on a fresh instance from original.newInstance(), so the result does not depend on the
     * receiver, and a later setName or setValue on the original does not reach it.
     */
    public final ILanguageParameter copy(final ILanguageParameter original) {
        if (original != null && original instanceof LanguageParameter) {
            ILanguageParameter oldItem = original;
            ILanguageParameter newItem = oldItem.newInstance();
            newItem.setName(oldItem.getName());
            newItem.setValue(oldItem.getValue());
            return newItem;
        }
        return null;
    }

    public final ILanguageParameter newInstance() {
        return new LanguageParameter();
    }

    /**
     * Replaces both fields, including any null values.
     */
    public final void update(final ILanguageParameter updated) {
        if (updated != null && updated instanceof LanguageParameter) {
            setName(updated.getName());
            setValue(updated.getValue());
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
}
