/*
 * Query model for a helper structure with string fields phone and email plus a many-valued
 * reference, websites, to WebsiteQueryModelImpl. Unlike the item models here, it extends
 * HelperQueryModelImpl and sets no item type. The fields are created in initProperties. The
 * websites model is created on first use by websites(), which getReference also routes to.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseCContactInfoQueryModel;

import java.util.List;
import java.util.Map;

/**
 * CContactInfoQueryModelImpl
 * 
 */
public class CContactInfoQueryModelImpl extends HelperQueryModelImpl implements BaseCContactInfoQueryModel.ManyCContactInfoQueryModel, BaseCContactInfoQueryModel.CContactInfoQueryModel {
	
	/* scalar properties */
	
	private StringField phone;
	private StringField email;
	
	/**
	 * Null until websites() first runs.
	 */
	private WebsiteQueryModelImpl websites;
	
	public CContactInfoQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}
	
	/* scalar properties */
	
	public StringField phone() {
		return phone;
	}
	
	public StringField email() {
		return email;
	}
	
	/* reference properties */
	
	public WebsiteQueryModelImpl websites() {
		synchronized (this) { 
			if (websites == null) {
				websites = new WebsiteQueryModelImpl(_implementation, "websites");
				// Flags the reference as multi-valued; this happens only once, inside the null
				// check, together with creation, so no caller sees an unflagged model.
				getImplementation(websites).setSingleValueRef(false);
			}
			return websites;
		}
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		phone = new StringField(_implementation, "phone");
		allFieldNames.add("phone");
		allFields.put("phone", phone);
		
		email = new StringField(_implementation, "email");
		allFieldNames.add("email");
		allFields.put("email", email);
		
		allReferenceNames.add("websites");
	}

	/**
	 * "websites" here must equal the name registered in initProperties; unknown names fall through
	 * to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name) {
		if ("websites".equals(name)) {
			return websites();
		}
		return super.getReference(name);
	}
	
}
