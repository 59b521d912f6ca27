/*
 * Implements the container query model for both its single and many roles in one class.
 * initProperties builds one field object per simple property and registers each name so the base
 * class can look fields up by name. The resources child model is created lazily on first access.
 * getReference maps the registered reference name back to that accessor.
 */
package com.ibm.team.enterprise.packaging.common.model.query.impl;

import com.ibm.team.enterprise.packaging.common.model.query.BaseContainerQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class ContainerQueryModelImpl extends HelperQueryModelImpl implements BaseContainerQueryModel.ManyContainerQueryModel, BaseContainerQueryModel.ContainerQueryModel {

	/**
	 * These field objects stay null until initProperties assigns them, and the getters below
	 * return them as they are.
	 */
	private StringField name;
	private EnumField type;
	private StringField changeType;
	private BooleanField missing;
	private StringField rootDir;
	private StringField deployType;
	private ResourceQueryModelImpl resources;

	public ContainerQueryModelImpl(final IQueryPath anExtent, final String aField) {
	
		super(anExtent, aField);
	}

	public StringField name() {
	
		return this.name;
	}

	public EnumField type() {
	
		return this.type;
	}

	public StringField changeType() {
	
		return this.changeType;
	}

	public BooleanField missing() {
	
		return this.missing;
	}

	public StringField rootDir() {
	
		return this.rootDir;
	}

	public StringField deployType() {
	
		return this.deployType;
	}

	/**
	 * Lazily builds the resource child under the container's own path with the field name
	 * "resources". The lock makes concurrent first calls share one instance, and later calls
	 * return the same object.
	 */
	public ResourceQueryModelImpl resources() {
		synchronized(this) {
		if (this.resources == null) {
			this.resources = new ResourceQueryModelImpl(_implementation, "resources"); //$NON-NLS-1$
			// Marks the reference as many-valued, matching the Many role that resources()
			// declares.
			getImplementation(this.resources).setSingleValueRef(false);
		}
		return this.resources;
		}
	}

	/**
	 * The superclass properties are registered first, then each simple field is created against
	 * this model's path. Its name goes into allFieldNames and the name-to-field map. Names must
	 * match the accessor names, because callers look fields up by these strings.
	 */
	protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
	
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// single-value simple properties
		this.name = new StringField(this._implementation, "name"); //$NON-NLS-1$
		allFieldNames.add("name"); //$NON-NLS-1$
		allFields.put("name", this.name); //$NON-NLS-1$
		this.type = new EnumField(this._implementation, "type"); //$NON-NLS-1$
		allFieldNames.add("type"); //$NON-NLS-1$
		allFields.put("type", this.type); //$NON-NLS-1$
		this.changeType = new StringField(this._implementation, "changeType"); //$NON-NLS-1$
		allFieldNames.add("changeType"); //$NON-NLS-1$
		allFields.put("changeType", this.changeType); //$NON-NLS-1$
		this.missing = new BooleanField(this._implementation, "missing"); //$NON-NLS-1$
		allFieldNames.add("missing"); //$NON-NLS-1$
		allFields.put("missing", this.missing); //$NON-NLS-1$
		this.rootDir = new StringField(this._implementation, "rootDir"); //$NON-NLS-1$
		allFieldNames.add("rootDir"); //$NON-NLS-1$
		allFields.put("rootDir", this.rootDir); //$NON-NLS-1$
		this.deployType = new StringField(this._implementation, "deployType"); //$NON-NLS-1$
		allFieldNames.add("deployType"); //$NON-NLS-1$
		allFields.put("deployType", this.deployType); //$NON-NLS-1$
		// many-value reference properties
		allReferenceNames.add("resources");
		
		
	}

	/**
	 * Resolves a reference name from allReferenceNames to its lazily built model, so "resources"
	 * here must stay identical to the string registered in initProperties. Any other name falls
	 * through to the superclass.
	 */
	protected AbstractQueryPathModel getReference(final String name) {
	
		if ("resources".equals(name)) {
			return resources();
		}
		return super.getReference(name);
	}

}
