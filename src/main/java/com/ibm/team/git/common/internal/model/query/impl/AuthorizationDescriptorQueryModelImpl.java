/*
 * Implements the authorization descriptor query model on the simple item base, with one class
 * serving both the single and many interfaces. initProperties fills the field and reference
 * registries passed to it and builds isAdmin there. The contributor child model is built lazily on
 * first access, whether through contributor() or by name through getReference.
 */
package com.ibm.team.git.common.internal.model.query.impl;

import com.ibm.team.git.common.internal.model.query.BaseAuthorizationDescriptorQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class AuthorizationDescriptorQueryModelImpl extends SimpleItemQueryModelImpl 
	implements BaseAuthorizationDescriptorQueryModel.ManyAuthorizationDescriptorQueryModel, BaseAuthorizationDescriptorQueryModel.AuthorizationDescriptorQueryModel {

	public  AuthorizationDescriptorQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent,aField);

        // Tags the underlying path with item type AuthorizationDescriptor in the com.ibm.team.git
        // namespace.
        _implementation.setItemType("AuthorizationDescriptor", "com.ibm.team.git");
	}

	private ContributorQueryModelImpl contributor;
	/**
	 * Creates the contributor model once under the instance lock, so concurrent callers and
	 * repeated getReference lookups all get the same object bound to this path.
	 */
	public ContributorQueryModelImpl contributor() {
		synchronized(this) {
			if (contributor == null) {
				contributor = new ContributorQueryModelImpl(_implementation,"contributor");
			}
		
			return contributor;
		}
	    
	}
	private BooleanField isAdmin;
	/**
	 * Returns null until initProperties has assigned the field.
	 */
	public BooleanField isAdmin() { return isAdmin; }
	/**
	   Overrides the parent method to do basic initialization 

	   */
	protected void initProperties(List allFieldNames,List allReferenceNames,Map allFields) {

		super.initProperties(allFieldNames,allReferenceNames,allFields);

        allReferenceNames.add("contributor");

		isAdmin = new BooleanField(_implementation,"isAdmin");
		allFieldNames.add("isAdmin");
		allFields.put("isAdmin",isAdmin);

	}

	/**
	   Overrides the parent method to get the reference
	 */

	 protected AbstractQueryPathModel getReference(String name) {
		 if ("contributor".equals(name)) return contributor();
	 	return super.getReference(name);
	 }

}
