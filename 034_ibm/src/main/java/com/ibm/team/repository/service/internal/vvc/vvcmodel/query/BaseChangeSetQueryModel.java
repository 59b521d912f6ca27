/*
 * Declares the queryable fields of a change set, each returned as a typed field or nested model
 * for building query predicates. References to other items, such as the parent stream, return
 * their own query models, so a query can follow them. Each nested variant pairs these fields with
 * single-valued or many-valued item-model behaviour.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ChangeSetQueryModelImpl;

public abstract interface BaseChangeSetQueryModel
  extends BaseSimpleItemQueryModel
{
  public abstract IStringField id();
  
  public abstract IEnumField state();
  
  public abstract IStringField name();
  
  /**
   * Returns a single-valued configuration model, so the parent stream's own fields can be used in
   * the condition.
   */
  public abstract BaseConfigurationQueryModel.ConfigurationQueryModel parentStream();
  
  /**
   * Returns the many-valued variant because a change set can reference several dependents.
   * mergedFrom() below works the same way.
   */
  public abstract ManyChangeSetQueryModel dependents();
  
  public abstract ManyChangeSetQueryModel mergedFrom();
  
  public abstract IBooleanField userCreated();
  
  public abstract IDateTimeField creationTime();
  
  public abstract BaseContributorQueryModel.ContributorQueryModel creator();
  
  public abstract IBooleanField dependenciesComputed();
  
  public static abstract interface ManyChangeSetQueryModel
    extends BaseChangeSetQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface ChangeSetQueryModel
    extends BaseChangeSetQueryModel, ISingleItemQueryModel
  {
    /**
     * One static instance shared by all users, created when this interface is initialized; its
     * constructor receives null for both arguments.
     */
    public static final BaseChangeSetQueryModel.ChangeSetQueryModel ROOT = new ChangeSetQueryModelImpl(null, null);
  }
}
