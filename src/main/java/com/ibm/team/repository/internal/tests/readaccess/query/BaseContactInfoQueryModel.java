/*
 * Declares a query model for ContactInfo, built on the helper base rather than the auditable one,
 * with phone and email string attributes. Its variants extend IManyQueryModel and
 * ISingleQueryModel, not the item variants, and neither declares a ROOT, so it is reached only
 * through a reference such as Library's contactInfo().
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Query model interface.
 */
public interface BaseContactInfoQueryModel extends BaseHelperQueryModel {



  /**
   * [attr]
   *     phone : String
   * [/attr]
   */
  IStringField phone();

  /**
   * [attr]
   *     email : String
   * [/attr]
   */
  IStringField email();

  /**
   * Many variant; it uses the plain many marker instead of the many-item marker.
   */
  public interface ManyContactInfoQueryModel extends
      BaseContactInfoQueryModel,
      IManyQueryModel {
  }

  /**
   * Single variant; Library's contactInfo() returns this type.
   */
  public interface ContactInfoQueryModel extends
      BaseContactInfoQueryModel,
      ISingleQueryModel {
  }

}
