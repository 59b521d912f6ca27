/*
 * Read-only view of a participant's target operation and deprecation flag.
 */
package com.ibm.team.process.internal.ide.ui.extension;

public interface IParticipantExtension extends IProcessExtension {

    String getValidOperationIdentifier();

    boolean isDeprecated();

}
