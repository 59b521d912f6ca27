/*
 * Read-only view of an advisor's target operation and deprecation flag.
 */
package com.ibm.team.process.internal.ide.ui.extension;

public interface IAdvisorExtension extends IProcessExtension {

    String getValidOperationIdentifier();

    boolean isDeprecated();

}
