/*
 * Common parent for pool resources that adds nothing beyond IManagedItem.
 */
package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.management.IManagedItem;

public interface IPoolResource extends IManagedItem
{

}
