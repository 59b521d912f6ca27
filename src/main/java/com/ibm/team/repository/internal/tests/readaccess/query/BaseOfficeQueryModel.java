/*
 * Declares the query model for Office items, which adds to the Capital attributes one collection
 * reference, furniture, typed as the many Furniture variant; OfficeQueryModelImpl implements both
 * variants below.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.OfficeQueryModelImpl;

/**
 * Query model interface.
 */
public interface BaseOfficeQueryModel extends BaseCapitalQueryModel {



  /**
   * [attr]
   *     furniture : &lt;Furniture>
   * [/attr]
   */
  BaseFurnitureQueryModel.ManyFurnitureQueryModel furniture();

  /**
   * Variant for a path that reaches many offices.
   */
  public interface ManyOfficeQueryModel extends
      BaseOfficeQueryModel,
      IManyItemQueryModel {
  }

  public interface OfficeQueryModel extends
      BaseOfficeQueryModel,
      ISingleItemQueryModel {
      /**
       * Shared top-level Office model with null extent and null field name.
       */
      OfficeQueryModel ROOT = new OfficeQueryModelImpl(null, null);
  }

}
