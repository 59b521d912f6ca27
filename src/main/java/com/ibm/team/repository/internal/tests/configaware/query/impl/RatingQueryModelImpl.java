/*
 * Query path model for the Rating helper type, holding a string field userid and a numeric field
 * numStars; both are built in initProperties and registered under their names in the caller's
 * lists and map, so the accessors return null until that has run.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseRatingQueryModel;

import java.util.List;
import java.util.Map;

public class RatingQueryModelImpl extends HelperQueryModelImpl implements BaseRatingQueryModel.ManyRatingQueryModel, BaseRatingQueryModel.RatingQueryModel {

  private StringField userid;
  private NumericField numStars;

  public RatingQueryModelImpl(final IQueryPath anExtent, final String aField) {
    super(anExtent, aField);
  }

  public StringField userid() {
    return this.userid;
  }

  public NumericField numStars() {
    return this.numStars;
  }

  protected void initProperties(final List/*<String>*/ allFieldNames, final List/*<String>*/ allReferenceNames, final Map/*<IQueryPath>*/ allFields) {
    // Parent entries are registered before this type's own two fields.
    super.initProperties(allFieldNames, allReferenceNames, allFields);
    this.userid = new StringField(this._implementation, "userid") ;
    allFieldNames.add("userid");
    allFields.put("userid", this.userid);
    // Unlike StringField, NumericField also takes a value type name, here the fully qualified name
    // of Integer.
    this.numStars = new NumericField(this._implementation, "numStars", Integer.class.getName()) ;
    allFieldNames.add("numStars");
    allFields.put("numStars", this.numStars);
  }

}
