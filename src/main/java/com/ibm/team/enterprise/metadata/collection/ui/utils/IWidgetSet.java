package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

/**
 * Single-property counterpart of IComplexWidgetSet. It has the same two accessors, but each
 * returns one property or value instead of a list.
 */
public interface IWidgetSet extends IAbstractWidgetSet {

  /**
   * This allows for quick access to the properties which represent the
   * actual data associated to a given WorkItem.
   *
   * @return The populated and underlying transport properties that
   *         reside on this work item.
   */
  TransportProperty getProperty();

  /**
   * For Compound type items within a workflow we need the relevant
   * transport property value in order to obtain the underlying value
   * named PropertyList that contains any (dependency) information of
   * the PDS or other aggregate model type.
   *
   * @return The transport property value of this property
   */
  TransportPropertyValue getPropertyValue();
}
