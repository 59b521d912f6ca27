/*
 * Implements both Event query variants on the helper base, with no item type and no ROOT.
 * initProperties builds a StringField for name and a DateTimeField for date and records each by
 * name; the two getters return those fields, so the result type of date() is a date-time field,
 * not a string.
 */
package com.ibm.team.repository.internal.tests.readaccess.query.impl;

import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.readaccess.query.BaseEventQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Query model interface implementation.
 */
public class EventQueryModelImpl extends HelperQueryModelImpl implements BaseEventQueryModel.ManyEventQueryModel, BaseEventQueryModel.EventQueryModel {

  private StringField  name;
  /**
   * Typed as DateTimeField, so conditions on date compare date-time values; set only in
   * initProperties.
   */
  private DateTimeField  date;

  /**
   * Only forwards to the helper base; there is no setItemType call for Event.
   */
  public EventQueryModelImpl(IQueryPath anExtent, String aField) {
     super(anExtent, aField);
  }



  /**
   * {@inheritDoc}
   */
  public StringField name() {
     return this.name;
  }

  /**
   * {@inheritDoc}
   */
  public DateTimeField date() {
     return this.date;
  }



  protected  void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
     super.initProperties(allFieldNames, allReferenceNames, allFields);
     this.name = new StringField(_implementation, "name");
     allFieldNames.add("name");
     allFields.put("name", this.name);
     // Built as DateTimeField, which is why date() returns that type; it is recorded in the list
     // and map like the string attribute.
     this.date = new DateTimeField(_implementation, "date");
     allFieldNames.add("date");
     allFields.put("date", this.date);
  }

}
