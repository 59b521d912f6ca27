/*
 * Implements both Computer query variants by extending CapitalQueryModelImpl, so a Computer model
 * also carries capitalId and category. Its own part is small: it sets the item type to Computer
 * after the Capital constructor has set Capital, and it adds the os string attribute after the
 * inherited ones.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseComputerQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model interface implementation.
 */
public class ComputerQueryModelImpl extends CapitalQueryModelImpl implements BaseComputerQueryModel.ManyComputerQueryModel, BaseComputerQueryModel.ComputerQueryModel {

  /**
   * Assigned only in initProperties; os() returns null before that.
   */
  private StringField  os;

  public ComputerQueryModelImpl(IQueryPath anExtent, String aField) {
     super(anExtent, aField);
     // Runs after CapitalQueryModelImpl's constructor has called setItemType with "Capital", so
     // this "Computer" call is the last one made.
     _implementation.setItemType("Computer", "com.ibm.team.repository.tests.readaccess");
  }



  /**
   * {@inheritDoc}
   */
  public StringField os() {
     return this.os;
  }



  protected  void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
     // Runs first so capitalId and category are recorded before os is appended.
     super.initProperties(allFieldNames, allReferenceNames, allFields);
     this.os = new StringField(_implementation, "os");
     allFieldNames.add("os");
     allFields.put("os", this.os);
  }

}
