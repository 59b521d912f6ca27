/*
 * A named translator holding four lists (options, libraries, resources and parameters) that
 * callers fill through the getters. copy builds a new translator and update rewrites this one;
 * each takes the name and the contents of all four lists from a LanguageTranslator argument. For
 * an argument of any other type, copy returns null and update changes nothing. The lists are
 * filled with the same element objects, so a copy and its original share their options, libraries,
 * resources and parameters.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.ILanguageLibrary;
import com.ibm.team.enterprise.smpe.common.ILanguageOption;
import com.ibm.team.enterprise.smpe.common.ILanguageParameter;
import com.ibm.team.enterprise.smpe.common.ILanguageResource;
import com.ibm.team.enterprise.smpe.common.ILanguageTranslator;

import java.util.ArrayList;
import java.util.List;

public class LanguageTranslator implements ILanguageTranslator {

    private String name;
    /**
     * Each list is final and the getters return the live list, so the state lives in the list
     * contents, not in the list object.
     */
    private final List<ILanguageOption> options = new ArrayList<ILanguageOption>();
    private final List<ILanguageLibrary> libraries = new ArrayList<ILanguageLibrary>();
    private final List<ILanguageResource> resources = new ArrayList<ILanguageResource>();
    private final List<ILanguageParameter> parameters = new ArrayList<ILanguageParameter>();

    public LanguageTranslator() {
    }
    
    /**
     * Sets only the name; all four lists start empty.
     */
    public LanguageTranslator(final String translator) {
        this.name = translator;
    }
    
    public final ILanguageTranslator copy(final ILanguageTranslator original) {
        if (original != null && original instanceof LanguageTranslator) {
            ILanguageTranslator oldItem = original;
            ILanguageTranslator newItem = oldItem.newInstance();
            newItem.setName(oldItem.getName());
            newItem.getOptions().clear();
            // Elements are added by reference; for example, an option disabled later through
            // either translator shows as disabled in both.
            newItem.getOptions().addAll(oldItem.getOptions());
            newItem.getLibraries().clear();
            newItem.getLibraries().addAll(oldItem.getLibraries());
            newItem.getResources().clear();
            newItem.getResources().addAll(oldItem.getResources());
            newItem.getParameters().clear();
            newItem.getParameters().addAll(oldItem.getParameters());
            return newItem;
        }
        return null;
    }

    public final ILanguageTranslator newInstance() {
        return new LanguageTranslator();
    }

    public final void update(final ILanguageTranslator updated) {
        if (updated != null && updated instanceof LanguageTranslator) {
            setName(updated.getName());
            // Each list is cleared before it is refilled, so afterwards this translator lists
            // exactly what the argument lists, in the same order, instead of adding to what was
            // there.
            this.getOptions().clear();
            this.getOptions().addAll(updated.getOptions());
            this.getLibraries().clear();
            this.getLibraries().addAll(updated.getLibraries());
            this.getResources().clear();
            this.getResources().addAll(updated.getResources());
            this.getParameters().clear();
            this.getParameters().addAll(updated.getParameters());
        }
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final List<ILanguageOption> getOptions() {
        return this.options;
    }

    public final List<ILanguageLibrary> getLibraries() {
        return this.libraries;
    }

    public final List<ILanguageResource> getResources() {
        return this.resources;
    }

    public final List<ILanguageParameter> getParameters() {
        return this.parameters;
    }
}
