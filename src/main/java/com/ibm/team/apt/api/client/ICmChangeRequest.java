/*
 * Declares one shared planning attribute identifier constant, built from a fixed key string when
 * the interface is first initialized.
 */
package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;

public interface ICmChangeRequest
{
    //--------------------------------------------
    // Planning Attributes for the Change Request
    //--------------------------------------------
    IPlanningAttributeIdentifier DC_TITLE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.dcTitle");
}
