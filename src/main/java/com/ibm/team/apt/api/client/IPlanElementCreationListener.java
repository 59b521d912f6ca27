/*
 * Function-typed callback: given an item type, returns planning attribute identifiers before
 * element creation.
 */
package com.ibm.team.apt.api.client;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.common.ItemType;

public interface IPlanElementCreationListener extends IJSFunction
{
    IPlanningAttributeIdentifier[] beforePlanElementCreation(ItemType type);
}
