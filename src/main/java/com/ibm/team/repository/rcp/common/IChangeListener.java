/*
 * Callback that receives the source object and the identifier of each change.
 */
package com.ibm.team.repository.rcp.common;

public interface IChangeListener<SourceType, EventType> {

	void changed(SourceType source, EventType propertyId);

}
