/*
 * Declares a query model for Event, on the helper base, with a string name and a date attribute
 * typed as IDateTimeField so that conditions compare date-time values. Like ContactInfo it uses
 * the non-item many and single markers, has no ROOT, and is reached through Library's events().
 */
package com.ibm.team.repository.internal.tests.readaccess.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Query model interface.
 */
public interface BaseEventQueryModel extends BaseHelperQueryModel {



  /**
   * [attr]
   *     name : String
   * [/attr]
   */
  IStringField name();

  /**
   * [attr]
   *     date : DateTime
   * [/attr]
   */
  IDateTimeField date();

  /**
   * Many variant, returned by Library's events().
   */
  public interface ManyEventQueryModel extends
      BaseEventQueryModel,
      IManyQueryModel {
  }

  /**
   * Single variant for a path that reaches one event.
   */
  public interface EventQueryModel extends
      BaseEventQueryModel,
      ISingleQueryModel {
  }

}
