/*
 * Implements both Capital query variants and is the shared base of ComputerQueryModelImpl and
 * FurnitureQueryModelImpl. The constructor sets the item type to Capital, and initProperties
 * registers capitalId and category, in the same pattern the subclasses extend by calling super
 * first.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseCapitalQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model interface implementation.
 */
public class CapitalQueryModelImpl extends AuditableQueryModelImpl implements BaseCapitalQueryModel.ManyCapitalQueryModel, BaseCapitalQueryModel.CapitalQueryModel {

  /**
   * This and category are set only in initProperties; the getters return null before it runs.
   */
  private StringField  capitalId;
  private StringField  category;

  /**
   * Subclass constructors call this first, so every Computer or Furniture model passes through
   * this setItemType call.
   */
  public CapitalQueryModelImpl(IQueryPath anExtent, String aField) {
     super(anExtent, aField);
     // For a subclass this call is not the last one: ComputerQueryModelImpl, for instance, calls
     // setItemType again with "Computer" after this returns.
     _implementation.setItemType("Capital", "com.ibm.team.repository.tests.readaccess");
  }



  /**
   * {@inheritDoc}
   */
  public StringField capitalId() {
     return this.capitalId;
  }

  /**
   * {@inheritDoc}
   */
  public StringField category() {
     return this.category;
  }



  /**
   * Subclasses call this through super, so in a Computer model allFieldNames holds the auditable
   * attributes, then capitalId, category, and finally os.
   */
  protected  void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
     super.initProperties(allFieldNames, allReferenceNames, allFields);
     this.capitalId = new StringField(_implementation, "capitalId");
     allFieldNames.add("capitalId");
     allFields.put("capitalId", this.capitalId);
     this.category = new StringField(_implementation, "category");
     allFieldNames.add("category");
     allFields.put("category", this.category);
  }

}
