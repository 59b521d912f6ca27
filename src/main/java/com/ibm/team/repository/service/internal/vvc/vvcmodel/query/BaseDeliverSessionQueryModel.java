/*
 * Declares the queryable fields of a deliver session: its source and target configurations, the
 * selected change sets, the target change set, two enum fields, two string fields, the creation
 * time and the creator. Each reference returns another query model, so conditions can reach into
 * the related items.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.DeliverSessionQueryModelImpl;

public abstract interface BaseDeliverSessionQueryModel
  extends BaseSimpleItemQueryModel
{
  public abstract IEnumField state();
  
  /**
   * Both source() and target() return single configuration models, so one query can constrain each
   * end of the session separately.
   */
  public abstract BaseConfigurationQueryModel.ConfigurationQueryModel source();
  
  /**
   * Many-valued, because a session can hold several selected change sets. By contrast,
   * targetChangeSet() below is single-valued.
   */
  public abstract BaseChangeSetQueryModel.ManyChangeSetQueryModel selectedChangeSets();
  
  public abstract BaseConfigurationQueryModel.ConfigurationQueryModel target();
  
  public abstract IDateTimeField creationTime();
  
  public abstract BaseContributorQueryModel.ContributorQueryModel creator();
  
  public abstract IEnumField type();
  
  public abstract IStringField changeId();
  
  public abstract IStringField title();
  
  public abstract BaseChangeSetQueryModel.ChangeSetQueryModel targetChangeSet();
  
  public static abstract interface ManyDeliverSessionQueryModel
    extends BaseDeliverSessionQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface DeliverSessionQueryModel
    extends BaseDeliverSessionQueryModel, ISingleItemQueryModel
  {
    /**
     * One static instance shared by all users, built with null for both constructor arguments.
     */
    public static final BaseDeliverSessionQueryModel.DeliverSessionQueryModel ROOT = new DeliverSessionQueryModelImpl(null, null);
  }
}
