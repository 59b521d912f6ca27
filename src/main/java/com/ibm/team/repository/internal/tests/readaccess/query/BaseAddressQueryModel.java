/*
 * Declares the query model for Address items: four string attributes, street, city, state and zip,
 * each returned as an IStringField from which query conditions are built. The many and single
 * variants below inherit these accessors unchanged, and AddressQueryModelImpl implements both
 * variants in one class.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.AddressQueryModelImpl;

/**
 * Query model interface.
 */
public interface BaseAddressQueryModel extends BaseAuditableQueryModel {



  /**
   * [attr]
   *     street : String
   * [/attr]
   */
  IStringField street();

  /**
   * [attr]
   *     city : String
   * [/attr]
   */
  IStringField city();

  /**
   * [attr]
   *     state : String
   * [/attr]
   */
  IStringField state();

  /**
   * [attr]
   *     zip : String
   * [/attr]
   */
  IStringField zip();

  /**
   * Variant for a query path that reaches a collection of addresses; it adds only the many-item
   * marker.
   */
  public interface ManyAddressQueryModel extends
      BaseAddressQueryModel,
      IManyItemQueryModel {
  }

  /**
   * Variant for a path that reaches one address, such as a Book's location or a Person's address.
   */
  public interface AddressQueryModel extends
      BaseAddressQueryModel,
      ISingleItemQueryModel {
      /**
       * Interface fields are implicitly public static final, so this single top-level model with
       * null extent and null field is shared by all callers.
       */
      AddressQueryModel ROOT = new AddressQueryModelImpl(null, null);
  }

}
