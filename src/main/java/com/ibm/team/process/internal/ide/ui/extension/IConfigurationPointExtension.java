/*
 * Adds the category identifier to a process extension's read-only view.
 */
package com.ibm.team.process.internal.ide.ui.extension;

public interface IConfigurationPointExtension extends IProcessExtension {

    String getCategoryId();

}
