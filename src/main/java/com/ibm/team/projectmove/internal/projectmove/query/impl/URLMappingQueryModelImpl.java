/*
 * Describes the query model for URL mapping items: a source and a target URL string field are
 * created and registered by initProperties, and one reference, to a project move status, is
 * registered by name and built lazily. getReference maps that name to the lazy accessor, so name
 * lookup and direct calls share one child model.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseURLMappingQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class URLMappingQueryModelImpl extends SimpleItemQueryModelImpl implements BaseURLMappingQueryModel.ManyURLMappingQueryModel, BaseURLMappingQueryModel.URLMappingQueryModel {

	private StringField targetURL;


	private StringField sourceURL;


	private ProjectMoveStatusQueryModelImpl projectMoveStatus;


	public URLMappingQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("URLMapping", "com.ibm.team.projectmove");
	}


	/**
	 * Returns null until initProperties has assigned the field; the same holds for sourceURL.
	 */
	public StringField targetURL() {
		return targetURL;
	}


	public StringField sourceURL() {
		return sourceURL;
	}


	public ProjectMoveStatusQueryModelImpl projectMoveStatus() {
		ProjectMoveStatusQueryModelImpl projectMoveStatus;
		// Synchronizing on this makes the lazy creation happen at most once per instance even
		// under concurrent calls; the child is rooted at this model's _implementation under
		// "projectMoveStatus".
		synchronized (this){
			if (this.projectMoveStatus == null) {
				this.projectMoveStatus = new ProjectMoveStatusQueryModelImpl(_implementation, "projectMoveStatus");
			}
			projectMoveStatus = this.projectMoveStatus;
		}
		return projectMoveStatus;
	}


	@Override
	@SuppressWarnings({"rawtypes","unchecked"})
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		targetURL = new StringField(_implementation, "targetURL");
		allFieldNames.add("targetURL");
		allFields.put("targetURL", targetURL);
		sourceURL = new StringField(_implementation, "sourceURL");
		allFieldNames.add("sourceURL");
		allFields.put("sourceURL", sourceURL);
		// Only the name is recorded; no model is put in allFields, since getReference creates it
		// on demand.
		allReferenceNames.add("projectMoveStatus");
	}

	@Override
	protected AbstractQueryPathModel getReference(String name) {
		// Must match the reference name registered in initProperties; other names are resolved by
		// the superclass.
		if ("projectMoveStatus".equals(name)) {
			return this.projectMoveStatus();
		}
		return super.getReference(name);
	}

}
