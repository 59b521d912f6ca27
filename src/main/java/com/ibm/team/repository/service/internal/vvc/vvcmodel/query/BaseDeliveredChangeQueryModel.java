/*
 * Declares the queryable fields of a delivered change: a creation time plus single-valued links to
 * a target configuration and a change set. These come with the usual single- and many-valued
 * variants.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.DeliveredChangeQueryModelImpl;

public abstract interface BaseDeliveredChangeQueryModel
  extends BaseSimpleItemQueryModel
{
  public abstract IDateTimeField creationTime();
  
  /**
   * Returns a configuration query model, so the fields of the target stream can be used in the
   * condition.
   */
  public abstract BaseConfigurationQueryModel.ConfigurationQueryModel targetStream();
  
  public abstract BaseChangeSetQueryModel.ChangeSetQueryModel changeSet();
  
  public static abstract interface ManyDeliveredChangeQueryModel
    extends BaseDeliveredChangeQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface DeliveredChangeQueryModel
    extends BaseDeliveredChangeQueryModel, ISingleItemQueryModel
  {
    /**
     * One shared static instance whose constructor receives null for both arguments.
     */
    public static final BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel ROOT = new DeliveredChangeQueryModelImpl(null, null);
  }
}
