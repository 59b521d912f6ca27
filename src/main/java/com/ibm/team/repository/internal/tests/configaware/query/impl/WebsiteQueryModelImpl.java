/*
 * Query path model for the Website helper type, with one string field, url, that is created and
 * registered by name in initProperties; url() returns null until that method has run.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseWebsiteQueryModel;

import java.util.List;
import java.util.Map;

public class WebsiteQueryModelImpl extends HelperQueryModelImpl implements BaseWebsiteQueryModel.ManyWebsiteQueryModel, BaseWebsiteQueryModel.WebsiteQueryModel {

  private StringField url;

  public WebsiteQueryModelImpl(final IQueryPath anExtent, final String aField) {
    super(anExtent, aField);
  }

  public StringField url() {
    return this.url;
  }

  protected void initProperties(final List/*<String>*/ allFieldNames, final List/*<String>*/ allReferenceNames, final Map/*<IQueryPath>*/ allFields) {
    // The parent registers its entries first, then url is added to both allFieldNames and
    // allFields under the same name.
    super.initProperties(allFieldNames, allReferenceNames, allFields);
    this.url = new StringField(this._implementation, "url") ;
    allFieldNames.add("url");
    allFields.put("url", this.url);
  }

}
