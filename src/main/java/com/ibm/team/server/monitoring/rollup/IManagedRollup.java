/*
 * Joins the rollup and managed item contracts in one type, adding no members.
 */
package com.ibm.team.server.monitoring.rollup;

import com.ibm.team.server.monitoring.management.IManagedItem;

public interface IManagedRollup<T> extends IRollup<T>, IManagedItem  {
}
