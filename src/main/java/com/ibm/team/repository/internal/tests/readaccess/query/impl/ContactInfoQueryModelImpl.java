/*
 * Implements both ContactInfo query variants on the helper base. Unlike the item models, the
 * constructor sets no item type and there is no ROOT. initProperties builds the phone and email
 * StringFields and records each by name; the getters return those fields.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseContactInfoQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model interface implementation.
 */
public class ContactInfoQueryModelImpl extends HelperQueryModelImpl implements BaseContactInfoQueryModel.ManyContactInfoQueryModel, BaseContactInfoQueryModel.ContactInfoQueryModel {

  /**
   * Both fields are set only in initProperties and stay null until it runs.
   */
  private StringField  phone;
  private StringField  email;

  /**
   * Only forwards to the helper base; no setItemType call is made, unlike every item model in this
   * package.
   */
  public ContactInfoQueryModelImpl(IQueryPath anExtent, String aField) {
     super(anExtent, aField);
  }



  /**
   * {@inheritDoc}
   */
  public StringField phone() {
     return this.phone;
  }

  /**
   * {@inheritDoc}
   */
  public StringField email() {
     return this.email;
  }



  /**
   * Each attribute is built on _implementation, added to allFieldNames and put in allFields under
   * the same name, after the helper base's own entries.
   */
  protected  void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
     super.initProperties(allFieldNames, allReferenceNames, allFields);
     this.phone = new StringField(_implementation, "phone");
     allFieldNames.add("phone");
     allFields.put("phone", this.phone);
     this.email = new StringField(_implementation, "email");
     allFieldNames.add("email");
     allFields.put("email", this.email);
  }

}
