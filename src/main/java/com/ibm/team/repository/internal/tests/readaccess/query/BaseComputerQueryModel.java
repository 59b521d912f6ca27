/*
 * Declares the query model for Computer items, which adds one string attribute, os, to the
 * capitalId and category inherited from the Capital model; ComputerQueryModelImpl implements both
 * variants below.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.ComputerQueryModelImpl;

/**
 * Query model interface.
 */
public interface BaseComputerQueryModel extends BaseCapitalQueryModel {



  /**
   * [attr]
   *     os : String
   * [/attr]
   */
  IStringField os();

  /**
   * Variant for a path that reaches many computers.
   */
  public interface ManyComputerQueryModel extends
      BaseComputerQueryModel,
      IManyItemQueryModel {
  }

  public interface ComputerQueryModel extends
      BaseComputerQueryModel,
      ISingleItemQueryModel {
      /**
       * Shared top-level Computer model, created once with null extent and null field name.
       */
      ComputerQueryModel ROOT = new ComputerQueryModelImpl(null, null);
  }

}
