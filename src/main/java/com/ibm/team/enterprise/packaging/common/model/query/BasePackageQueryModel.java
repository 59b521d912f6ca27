/*
 * Describes the package item as a query model. It has a label, a numeric timestamp, a deletion
 * flag, a many-valued path to its containers, and single paths to the build result and build
 * definition that produced it. It also has eight typed extension-entry collections for custom
 * attributes. PackageQueryModel adds the shared ROOT instance that queries start from.
 * ManyPackageQueryModel is the role used when packages are reached through a many-valued
 * reference. PackageQueryModelImpl implements both roles in one class.
 */
package com.ibm.team.enterprise.packaging.common.model.query;

import com.ibm.team.build.common.model.query.IBaseBuildDefinitionQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.enterprise.packaging.common.model.query.impl.PackageQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BasePackageQueryModel extends BaseAuditableQueryModel {
	public IStringField label();
	public INumericField timestamp();
	public IBooleanField markedForDeletion();
	/**
	 * Many-valued, so conditions on containers match a package if any of its containers satisfies
	 * them.
	 */
	public BaseContainerQueryModel.ManyContainerQueryModel containers();
	/**
	 * Single-valued item reference, unlike the many-valued containers and extension collections.
	 */
	public IBaseBuildResultQueryModel.IBuildResultQueryModel buildResult();
	public IBaseBuildDefinitionQueryModel.IBuildDefinitionQueryModel buildDefinition();
	/**
	 * Each extension accessor covers one value type, so a custom attribute is queried through the
	 * collection that matches its stored type.
	 */
	public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
	public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
	public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
	public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
	public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
	public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
	public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
	public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
	public interface PackageQueryModel extends ISingleItemQueryModel, BasePackageQueryModel {
		/**
		 * ROOT is built with no parent path and no field name, which makes it the top of a query
		 * path. Being an interface constant, it is one shared instance for every query that starts
		 * from packages.
		 */
		public final BasePackageQueryModel.PackageQueryModel ROOT = new PackageQueryModelImpl(null, null);
	}
	public interface ManyPackageQueryModel extends IManyItemQueryModel, BasePackageQueryModel {
		
	}
}
