/*
 * Declares no members, so every method it exposes comes from the same abstract base as the client
 * provider.
 */
package com.ibm.team.datawarehouse.service.derby.internal;

public class DerbyServerDataWarehouseDbProvider extends AbstractDerbyDataWarehouseDbProvider {

}
