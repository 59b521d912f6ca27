/*
 * Adds no members of its own; all its behavior is inherited from the abstract Derby base class.
 */
package com.ibm.team.datawarehouse.service.derby.internal;

public class DerbyClientDataWarehouseDbProvider extends AbstractDerbyDataWarehouseDbProvider
{
}
