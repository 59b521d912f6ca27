/*
 * Declares the query model for Book items: title and author are string attributes, while
 * illustrator, checkedOutBy and location lead into the Person and Address models. Because those
 * accessors return the single-item variants, a condition can reach into the referenced item, for
 * example checkedOutBy().name(). BookQueryModelImpl implements both the many and single variants
 * below.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.BookQueryModelImpl;

/**
 * Query model interface.
 */
public interface BaseBookQueryModel extends BaseAuditableQueryModel {



  /**
   * [attr]
   *     title : String
   * [/attr]
   */
  IStringField title();

  /**
   * [attr]
   *     author : String
   * [/attr]
   */
  IStringField author();

  /**
   * [attr]
   *     illustrator : Person
   * [/attr]
   */
  BasePersonQueryModel.PersonQueryModel illustrator();

  /**
   * [attr]
   *     checkedOutBy : Person
   * [/attr]
   */
  BasePersonQueryModel.PersonQueryModel checkedOutBy();

  /**
   * [attr]
   *     location : Address
   * [/attr]
   */
  BaseAddressQueryModel.AddressQueryModel location();

  /**
   * Variant for a path that reaches a collection of books, as Library's books() does.
   */
  public interface ManyBookQueryModel extends
      BaseBookQueryModel,
      IManyItemQueryModel {
  }

  /**
   * Variant for a path that reaches exactly one book.
   */
  public interface BookQueryModel extends
      BaseBookQueryModel,
      ISingleItemQueryModel {
      /**
       * Shared top-level Book model with no extent or field name; being an interface field it is
       * public, static and final.
       */
      BookQueryModel ROOT = new BookQueryModelImpl(null, null);
  }

}
