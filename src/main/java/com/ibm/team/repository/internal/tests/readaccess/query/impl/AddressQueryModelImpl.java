/*
 * Implements both Address query variants on the auditable base. The constructor tags the model
 * with its item type, and initProperties creates one StringField per attribute and records it, by
 * name, in the lists and map it is given. The getters only return those fields, so their results
 * depend on initProperties having run first.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseAddressQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model interface implementation.
 */
public class AddressQueryModelImpl extends AuditableQueryModelImpl implements BaseAddressQueryModel.ManyAddressQueryModel, BaseAddressQueryModel.AddressQueryModel {

  /**
   * These four fields are assigned only in initProperties; until it runs, the matching getters
   * return null.
   */
  private StringField  street;
  private StringField  city;
  private StringField  state;
  private StringField  zip;

  /**
   * anExtent is the parent path this model hangs from and aField is its name there; ROOT passes
   * null for both, while BookQueryModelImpl.location() passes its own _implementation and
   * "location".
   */
  public AddressQueryModelImpl(IQueryPath anExtent, String aField) {
     super(anExtent, aField);
     // Runs after super so the item type is set on the _implementation that the base constructor
     // leaves in place.
     _implementation.setItemType("Address", "com.ibm.team.repository.tests.readaccess");
  }



  /**
   * {@inheritDoc}
   */
  public StringField street() {
     // Returns the same StringField object on every call once initProperties has run; no object is
     // created here.
     return this.street;
  }

  /**
   * {@inheritDoc}
   */
  public StringField city() {
     return this.city;
  }

  /**
   * {@inheritDoc}
   */
  public StringField state() {
     return this.state;
  }

  /**
   * {@inheritDoc}
   */
  public StringField zip() {
     return this.zip;
  }



  /**
   * Each attribute takes three steps: build the field on _implementation, add its name to
   * allFieldNames, and put it in allFields under the same name, so the list and the map stay in
   * step.
   */
  protected  void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
     // Called first so inherited attributes are recorded before street, city, state and zip, which
     // are then appended in that order.
     super.initProperties(allFieldNames, allReferenceNames, allFields);
     this.street = new StringField(_implementation, "street");
     allFieldNames.add("street");
     allFields.put("street", this.street);
     this.city = new StringField(_implementation, "city");
     allFieldNames.add("city");
     allFields.put("city", this.city);
     this.state = new StringField(_implementation, "state");
     allFieldNames.add("state");
     allFields.put("state", this.state);
     this.zip = new StringField(_implementation, "zip");
     allFieldNames.add("zip");
     allFields.put("zip", this.zip);
  }

}
