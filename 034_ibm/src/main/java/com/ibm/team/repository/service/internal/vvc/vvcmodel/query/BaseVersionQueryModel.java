/*
 * Declares the queryable fields of a version: its configuration, string fields, boolean flags,
 * creation time, change set, creator and the previous version. The reference fields return further
 * query models, so a query can test fields of the related items.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.VersionQueryModelImpl;

public abstract interface BaseVersionQueryModel
  extends BaseSimpleItemQueryModel
{
  /**
   * Single-valued, so the fields of the owning configuration can be used in a version query.
   */
  public abstract BaseConfigurationQueryModel.ConfigurationQueryModel configuration();
  
  public abstract IStringField concept();
  
  public abstract IStringField version();
  
  public abstract IStringField storage();
  
  public abstract IBooleanField current();
  
  public abstract IBooleanField deleted();
  
  public abstract IBooleanField unreferenced();
  
  public abstract IDateTimeField creationTime();
  
  public abstract IBooleanField internal();
  
  public abstract BaseChangeSetQueryModel.ChangeSetQueryModel changeSet();
  
  public abstract BaseContributorQueryModel.ContributorQueryModel creator();
  
  /**
   * Returns this same single-valued version model, so previousVersion() calls can be chained to
   * look further back through the version history.
   */
  public abstract VersionQueryModel previousVersion();
  
  public abstract IBooleanField ignored();
  
  public static abstract interface ManyVersionQueryModel
    extends BaseVersionQueryModel, IManyItemQueryModel
  {}
  
  public static abstract interface VersionQueryModel
    extends BaseVersionQueryModel, ISingleItemQueryModel
  {
    /**
     * One shared static instance, created when this interface is initialized, with null passed for
     * both constructor arguments.
     */
    public static final BaseVersionQueryModel.VersionQueryModel ROOT = new VersionQueryModelImpl(null, null);
  }
}
