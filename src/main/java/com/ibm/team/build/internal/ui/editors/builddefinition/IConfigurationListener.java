/*
 * Declares one callback, configurationChanged, which takes no arguments and returns nothing.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

public interface IConfigurationListener {
    void configurationChanged();
}
