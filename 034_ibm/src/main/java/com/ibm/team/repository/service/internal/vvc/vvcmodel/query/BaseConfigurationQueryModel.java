/*
 * Declares the queryable fields of a configuration. Its references lead to other query models: its
 * parent (the same type), its dependents, its component and its creator. This lets a query walk
 * the configuration hierarchy and reach related items.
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
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.ConfigurationQueryModelImpl;

public abstract interface BaseConfigurationQueryModel
  extends BaseSimpleItemQueryModel
{
  public abstract IStringField id();
  
  public abstract IStringField name();
  
  /**
   * Returns the single-valued model of this same interface, so parent().parent() chains upward
   * through as many levels as a query needs.
   */
  public abstract ConfigurationQueryModel parent();
  
  public abstract IDateTimeField creationTime();
  
  public abstract IEnumField type();
  
  public abstract IBooleanField archived();
  
  /**
   * Many-valued, unlike parent(), because several configurations can appear here.
   */
  public abstract ManyConfigurationQueryModel dependents();
  
  public abstract IUUIDField context();
  
  /**
   * Leads into the component query model, so a condition can test the component's id, name or
   * project area.
   */
  public abstract BaseComponentQueryModel.ComponentQueryModel component();
  
  public abstract BaseContributorQueryModel.ContributorQueryModel creator();
  
  public static abstract interface ManyConfigurationQueryModel
    extends BaseConfigurationQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface ConfigurationQueryModel
    extends BaseConfigurationQueryModel, ISingleItemQueryModel
  {
    /**
     * One shared static instance created when this interface is initialized; both constructor
     * arguments are null.
     */
    public static final BaseConfigurationQueryModel.ConfigurationQueryModel ROOT = new ConfigurationQueryModelImpl(null, null);
  }
}
