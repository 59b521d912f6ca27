/*
 * Declares the query model for Person items: phone and name are string attributes, address leads
 * into the single Address model, and photo leads into the common Content model. Book's illustrator
 * and checkedOutBy and Library's members all lead into this model. PersonQueryModelImpl implements
 * both variants below.
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseContentQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.readaccess.query.impl.PersonQueryModelImpl;

/**
 * Query model interface.
 */
public interface BasePersonQueryModel extends BaseAuditableQueryModel {



  /**
   * [attr]
   *     phone : String
   * [/attr]
   */
  IStringField phone();

  /**
   * [attr]
   *     address : Address
   * [/attr]
   */
  BaseAddressQueryModel.AddressQueryModel address();

  /**
   * [attr]
   *     photo : Content
   * [/attr]
   */
  BaseContentQueryModel.ContentQueryModel photo();

  /**
   * [attr]
   *     name : String
   * [/attr]
   */
  IStringField name();

  /**
   * Variant for a path that reaches many people, as Library's members() does.
   */
  public interface ManyPersonQueryModel extends
      BasePersonQueryModel,
      IManyItemQueryModel {
  }

  /**
   * Variant for a path that reaches one person, as Book's illustrator() and checkedOutBy() do.
   */
  public interface PersonQueryModel extends
      BasePersonQueryModel,
      ISingleItemQueryModel {
      /**
       * Shared top-level Person model with null extent and null field name.
       */
      PersonQueryModel ROOT = new PersonQueryModelImpl(null, null);
  }

}
