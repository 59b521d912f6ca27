/*
 * Empty subtype of IBaselineGroup that adds no methods.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

public interface IIncomingBaselineGroup extends IBaselineGroup {

}
