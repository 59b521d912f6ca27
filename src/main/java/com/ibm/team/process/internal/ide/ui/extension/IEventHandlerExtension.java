/*
 * Read-only view of a handler's event category and deprecation flag.
 */
package com.ibm.team.process.internal.ide.ui.extension;

public interface IEventHandlerExtension extends IProcessExtension {

    String getValidCategory();

    boolean isDeprecated();

}
