package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

import java.util.List;

/**
 * Widget set backed by a list of properties, such as a table with one property per row.
 * getPropertyValue returns values drawn from those rows.
 */
public interface IComplexWidgetSet extends IAbstractWidgetSet {

  /**
   * This allows for quick access to a list of properties which represent the
   * actual data associated to a given WorkItem.
   *
   * @return The list of populated and underlying transport properties that
   *         reside on this work item.
   */
  List<TransportProperty> getProperty();

  /**
   * For Compound type items within a workflow we need the relevant
   * transport property value in order to obtain the underlying value
   * named PropertyList that contains any (dependency) information of
   * the PDS or other aggregate model type.
   *
   * @return The transport property values of this property
   */
  List<TransportPropertyValue> getPropertyValue();
}
