/*
 * Declares the query model for Library items, which has no scalar attributes of its own, only
 * references. Address and contactInfo return single variants, while books, members and events
 * return many variants, so conditions on those collections go through the collection models.
 * LibraryQueryModelImpl implements both variants below.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.LibraryQueryModelImpl;

/**
 * Query model interface.
 */
public interface BaseLibraryQueryModel extends BaseAuditableQueryModel {



  /**
   * [attr]
   *     address : Address
   * [/attr]
   */
  BaseAddressQueryModel.AddressQueryModel address();

  /**
   * [attr]
   *     books : &lt;Book>
   * [/attr]
   */
  BaseBookQueryModel.ManyBookQueryModel books();

  /**
   * [attr]
   *     members : &lt;Person>
   * [/attr]
   */
  BasePersonQueryModel.ManyPersonQueryModel members();

  /**
   * [attr]
   *     contactInfo : ContactInfo
   * [/attr]
   */
  BaseContactInfoQueryModel.ContactInfoQueryModel contactInfo();

  /**
   * [attr]
   *     events : &lt;Event>
   * [/attr]
   */
  BaseEventQueryModel.ManyEventQueryModel events();

  /**
   * Variant for a path that reaches many libraries.
   */
  public interface ManyLibraryQueryModel extends
      BaseLibraryQueryModel,
      IManyItemQueryModel {
  }

  /**
   * Variant for a path that reaches one library.
   */
  public interface LibraryQueryModel extends
      BaseLibraryQueryModel,
      ISingleItemQueryModel {
      /**
       * Shared top-level Library model with null extent and null field name.
       */
      LibraryQueryModel ROOT = new LibraryQueryModelImpl(null, null);
  }

}
