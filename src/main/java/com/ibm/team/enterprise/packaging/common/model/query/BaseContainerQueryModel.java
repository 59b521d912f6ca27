/*
 * Declares the container properties that a packaging query can filter on, plus a many-valued path
 * into each container's resources. BasePackageQueryModel reaches containers, so a query can go
 * from package to container to resource, and ContainerQueryModelImpl serves both nested roles.
 */
package com.ibm.team.enterprise.packaging.common.model.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseContainerQueryModel extends BaseHelperQueryModel {
	public IStringField name();
	public IEnumField type();
	public IStringField changeType();
	public IBooleanField missing();
	public IStringField rootDir();
	public IStringField deployType();
	/**
	 * Returns the many-valued resource model, so one container path can match through any of
	 * several resources.
	 */
	public BaseResourceQueryModel.ManyResourceQueryModel resources();

	public interface ContainerQueryModel extends ISingleQueryModel, BaseContainerQueryModel {
		
	}
	public interface ManyContainerQueryModel extends IManyQueryModel, BaseContainerQueryModel {
		
	}
}
