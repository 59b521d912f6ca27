/*
 * Declares the queryable properties of a single resource inside a container. Besides its own text
 * and size attributes, a resource links to a work item, a package definition and a package result.
 * Queries can therefore join from a resource out to work items and build records, and the Resource
 * and ManyResource roles let it be reached singly or as a collection.
 */
package com.ibm.team.enterprise.packaging.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

public interface BaseResourceQueryModel extends BaseHelperQueryModel {

	public IStringField name();
	public IStringField type();
	public IStringField creationTimestamp();
	public IStringField lastModifiedTimestamp();
	public IStringField ibmiType();
	public IStringField ibmiAttribute();
	public INumericField size();
	public IStringField tag();
	public IStringField packageName();
	/**
	 * Declared as a string field here, so conditions on it use string comparisons rather than the
	 * boolean form that containers use for missing.
	 */
	public IStringField missing();
	public IStringField deployType();
	public IStringField versionId();
	/**
	 * Single-valued link to a work item, typed with the work item component's query model.
	 */
	public BaseWorkItemQueryModel.WorkItemQueryModel workitem();
	public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel packageDefinition();
	public IBaseBuildResultQueryModel.IBuildResultQueryModel packageResult();

	public interface ResourceQueryModel extends ISingleQueryModel, BaseResourceQueryModel {
		
	}
	public interface ManyResourceQueryModel extends IManyQueryModel, BaseResourceQueryModel {
		
	}
}
