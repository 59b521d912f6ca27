/*
 * Declares the queryable fields of per-version information in a deliver session: the owning
 * session, two string fields and five boolean flags. These come with single- and many-valued
 * variants and a shared root instance.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.DeliverSessionVersionInfoQueryModelImpl;

public abstract interface BaseDeliverSessionVersionInfoQueryModel
  extends BaseSimpleItemQueryModel
{
  /**
   * Returns the deliver session's query model, so a condition can test fields of the owning
   * session, such as its state or target.
   */
  public abstract BaseDeliverSessionQueryModel.DeliverSessionQueryModel deliverSession();
  
  public abstract IStringField concept();
  
  public abstract IStringField version();
  
  public abstract IBooleanField accepted();
  
  public abstract IBooleanField rejected();
  
  public abstract IBooleanField merged();
  
  public abstract IBooleanField ignored();
  
  public abstract IBooleanField internal();
  
  public static abstract interface ManyDeliverSessionVersionInfoQueryModel
    extends BaseDeliverSessionVersionInfoQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface DeliverSessionVersionInfoQueryModel
    extends BaseDeliverSessionVersionInfoQueryModel, ISingleItemQueryModel
  {
    /**
     * One shared static instance, created when this interface is initialized, with null passed for
     * both constructor arguments.
     */
    public static final BaseDeliverSessionVersionInfoQueryModel.DeliverSessionVersionInfoQueryModel ROOT = new DeliverSessionVersionInfoQueryModelImpl(null, null);
  }
}
