/*
 * Declares the query model for Furniture items, which adds one string attribute, type, to the
 * capitalId and category inherited from the Capital model; FurnitureQueryModelImpl implements both
 * variants below, and Office's furniture() returns the many variant.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.FurnitureQueryModelImpl;

/**
 * Query model interface.
 */
public interface BaseFurnitureQueryModel extends BaseCapitalQueryModel {



  /**
   * [attr]
   *     type : String
   * [/attr]
   */
  IStringField type();

  /**
   * Variant for a path that reaches many furniture items, as Office's furniture() does.
   */
  public interface ManyFurnitureQueryModel extends
      BaseFurnitureQueryModel,
      IManyItemQueryModel {
  }

  public interface FurnitureQueryModel extends
      BaseFurnitureQueryModel,
      ISingleItemQueryModel {
      /**
       * Shared top-level Furniture model, created once with null extent and null field name.
       */
      FurnitureQueryModel ROOT = new FurnitureQueryModelImpl(null, null);
  }

}
