/*
 * Declares the queryable fields of a component: two strings and a project-area UUID, on top of the
 * auditable-item fields it inherits. These come in single- and many-valued variants.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ComponentQueryModelImpl;

public abstract interface BaseComponentQueryModel
  extends BaseAuditableQueryModel
{
  public abstract IStringField id();
  
  public abstract IStringField name();
  
  /**
   * Typed as a UUID field, so conditions compare it against UUID values, not strings.
   */
  public abstract IUUIDField projectAreaId();
  
  public static abstract interface ManyComponentQueryModel
    extends BaseComponentQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface ComponentQueryModel
    extends BaseComponentQueryModel, ISingleItemQueryModel
  {
    /**
     * One shared static instance, built with null for both constructor arguments.
     */
    public static final BaseComponentQueryModel.ComponentQueryModel ROOT = new ComponentQueryModelImpl(null, null);
  }
}
