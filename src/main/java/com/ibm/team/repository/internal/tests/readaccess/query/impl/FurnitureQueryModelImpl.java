/*
 * Implements both Furniture query variants by extending CapitalQueryModelImpl, so a Furniture
 * model also carries capitalId and category. Its constructor sets the item type to Furniture after
 * the Capital constructor has set Capital, and initProperties appends the type string attribute
 * after the inherited ones.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseFurnitureQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model interface implementation.
 */
public class FurnitureQueryModelImpl extends CapitalQueryModelImpl implements BaseFurnitureQueryModel.ManyFurnitureQueryModel, BaseFurnitureQueryModel.FurnitureQueryModel {

  /**
   * Assigned only in initProperties; type() returns null before it runs.
   */
  private StringField  type;

  public FurnitureQueryModelImpl(IQueryPath anExtent, String aField) {
     super(anExtent, aField);
     // Follows the "Capital" call made inside the super constructor, so "Furniture" is the last
     // item type set.
     _implementation.setItemType("Furniture", "com.ibm.team.repository.tests.readaccess");
  }



  /**
   * {@inheritDoc}
   */
  public StringField type() {
     return this.type;
  }



  protected  void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
     // Runs first so capitalId and category precede type in allFieldNames and allFields.
     super.initProperties(allFieldNames, allReferenceNames, allFields);
     this.type = new StringField(_implementation, "type");
     allFieldNames.add("type");
     allFields.put("type", this.type);
  }

}
