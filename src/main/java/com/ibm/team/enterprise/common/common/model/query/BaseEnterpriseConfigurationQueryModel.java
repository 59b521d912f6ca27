/*
 * Query model for enterprise configuration items, extending the auditable model with a name, an
 * owning project area, a code page and typed extension entry collections. Two nested interfaces
 * split it into a single-item form, which holds the shared ROOT instance, and a many-item form
 * used where a query reaches a collection of configurations.
 */
package com.ibm.team.enterprise.common.common.model.query;

import com.ibm.team.enterprise.common.common.model.query.impl.EnterpriseConfigurationQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseFloatExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IEnumField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseEnterpriseConfigurationQueryModel extends BaseAuditableQueryModel {
	IStringField name();

	/**
	 * Returns a navigable project area model, so conditions can be placed on fields of the owning
	 * project area.
	 */
	BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();

	/**
	 * Enum-typed field, so conditions compare against enumeration literals rather than free
	 * strings.
	 */
	public IEnumField codePage();

	/**
	 * Each extension accessor returns the many-item model for one value type, from BigDecimal
	 * through timestamp.
	 */
	public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

	public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

	public BaseFloatExtensionEntryQueryModel.ManyFloatExtensionEntryQueryModel floatExtensions();

	public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

	public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

	public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

	public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

	public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

	public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
  
	/**
	 * Joins the base fields with ISingleItemQueryModel.
	 */
	public static interface EnterpriseConfigurationQueryModel extends BaseEnterpriseConfigurationQueryModel, ISingleItemQueryModel {
		/**
		 * Interface fields are implicitly public, static and final, so ROOT is built once when the
		 * interface is initialized, with both constructor arguments null, and every caller shares
		 * that one instance.
		 */
		static public EnterpriseConfigurationQueryModel ROOT=new EnterpriseConfigurationQueryModelImpl(null,null);
	}
 
  	/**
  	 * Declares no members of its own; it only pairs the base fields with IManyItemQueryModel.
  	 */
  	public static interface ManyEnterpriseConfigurationQueryModel extends BaseEnterpriseConfigurationQueryModel, IManyItemQueryModel{
  		
    }  

}
