/*
 * Declares the only queryable field of this item, a project-area UUID, together with the usual
 * single- and many-valued variants and a shared root instance.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.PLEEnabledProjectAreaIdQueryModelImpl;

public abstract interface BasePLEEnabledProjectAreaIdQueryModel
  extends BaseSimpleItemQueryModel
{
  /**
   * Typed as a UUID field, so the condition is built against UUID values.
   */
  public abstract IUUIDField projectAreaId();
  
  public static abstract interface ManyPLEEnabledProjectAreaIdQueryModel
    extends BasePLEEnabledProjectAreaIdQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface PLEEnabledProjectAreaIdQueryModel
    extends BasePLEEnabledProjectAreaIdQueryModel, ISingleItemQueryModel
  {
    /**
     * One static instance shared by all users, whose constructor receives null for both arguments.
     */
    public static final BasePLEEnabledProjectAreaIdQueryModel.PLEEnabledProjectAreaIdQueryModel ROOT = new PLEEnabledProjectAreaIdQueryModelImpl(null, null);
  }
}
