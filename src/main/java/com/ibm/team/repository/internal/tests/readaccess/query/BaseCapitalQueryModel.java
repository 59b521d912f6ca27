/*
 * Declares the query model for Capital items, with two string attributes, capitalId and category.
 * The Computer, Furniture and Office models extend this interface, so each of them also offers
 * these two accessors. CapitalQueryModelImpl implements both variants below.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.CapitalQueryModelImpl;

/**
 * Query model interface.
 */
public interface BaseCapitalQueryModel extends BaseAuditableQueryModel {



  /**
   * [attr]
   *     capitalId : String
   * [/attr]
   */
  IStringField capitalId();

  /**
   * [attr]
   *     category : String
   * [/attr]
   */
  IStringField category();

  /**
   * Variant for a path that reaches many Capital items.
   */
  public interface ManyCapitalQueryModel extends
      BaseCapitalQueryModel,
      IManyItemQueryModel {
  }

  /**
   * Variant for a path that reaches a single Capital item.
   */
  public interface CapitalQueryModel extends
      BaseCapitalQueryModel,
      ISingleItemQueryModel {
      /**
       * Static, shared top-level model built with null extent and null field name.
       */
      CapitalQueryModel ROOT = new CapitalQueryModelImpl(null, null);
  }

}
