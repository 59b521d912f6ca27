/*
 * Implements the committer info query model on the helper base class, with one class serving the
 * single and many forms. initProperties creates the name and email string fields and registers
 * each in both the name list and the field map. contributor is registered only by name and built
 * lazily, and getReference turns that name back into the child model.
 */
package com.ibm.team.git.common.internal.model.query.impl;

import com.ibm.team.git.common.internal.model.query.BaseCommitterInfoQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class CommitterInfoQueryModelImpl extends HelperQueryModelImpl 
	implements BaseCommitterInfoQueryModel.ManyCommitterInfoQueryModel, BaseCommitterInfoQueryModel.CommitterInfoQueryModel {

	public  CommitterInfoQueryModelImpl(IQueryPath anExtent, String aField) {
		// Sets no item type. The helper-based models here do not set one, while the item-based
		// ones tag their type right after super.
		super(anExtent,aField);

	}

	private StringField name;
	public StringField name() { return name; }
	private StringField email;
	public StringField email() { return email; }
	private ContributorQueryModelImpl contributor;
	/**
	 * Builds the contributor model over this path the first time it is needed, inside the instance
	 * lock so that only one is ever created, and returns the cached one after that.
	 */
	public ContributorQueryModelImpl contributor() {
		synchronized(this) {
			if (contributor == null) {
				contributor = new ContributorQueryModelImpl(_implementation,"contributor");
			}
		
			return contributor;
		}
	    
	}
	/**
	   Overrides the parent method to do basic initialization 

	   */
	protected void initProperties(List allFieldNames,List allReferenceNames,Map allFields) {

		super.initProperties(allFieldNames,allReferenceNames,allFields);

		name = new StringField(_implementation,"name");
		allFieldNames.add("name");
		allFields.put("name",name);
		email = new StringField(_implementation,"email");
		allFieldNames.add("email");
		allFields.put("email",email);
        allReferenceNames.add("contributor");

	}

	/**
	   Overrides the parent method to get the reference
	 */

	 protected AbstractQueryPathModel getReference(String name) {
		 // This string must match the one added to allReferenceNames; any other name falls through
		 // to the parent lookup.
		 if ("contributor".equals(name)) return contributor();
	 	return super.getReference(name);
	 }

}
