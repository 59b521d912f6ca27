package com.ibm.team.reports.common.query;

import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.reports.common.internal.query.impl.ReportDescriptorQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Report descriptors are sharable, so this interface adds to the inherited projectArea() rather
 * than replacing it. parentProjectArea() is a separate navigation, so a query must use the one it
 * means. dataSets() reaches a helper model with no ROOT of its own, so data sets can only be
 * queried through a report descriptor. Each extension accessor is many-valued and covers one value
 * type. For example, an integer extension lives only under intExtensions(), not under
 * longExtensions().
 */
public interface IBaseReportDescriptorQueryModel extends IBaseSharableDescriptorQueryModel {

	/**
	 * Get the report descriptor id.
	 * 
	 * @return the report descriptor id
	 */
	public IStringField id();


	/**
	 * Get the parent project area.
	 * 
	 * @return the parent project area
	 */
	public BaseProjectAreaQueryModel.ProjectAreaQueryModel parentProjectArea();

	/**
	 * Get the data sets.
	 * 
	 * @return the data sets
	 */
	public IBaseDataSetQueryModel.IManyDataSetQueryModel dataSets();

	/**
	 * Get the big decimal extensions.
	 * 
	 * @return the big decimal extensions
	 */
	public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

	/**
	 * Get the boolean extensions.
	 * 
	 * @return the boolean extensions
	 */
	public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

	/**
	 * Get the integer extensions.
	 * 
	 * @return the integer extensions
	 */
	public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

	/**
	 * Get the large string extensions.
	 * 
	 * @return the large string extensions
	 */
	public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

	/**
	 * Get the long extensions.
	 * 
	 * @return the long extensions
	 */
	public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

	/**
	 * Get the medium string extensions.
	 * 
	 * @return the medium string extensions
	 */
	public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

	/**
	 * Get the string extensions.
	 * 
	 * @return the string extensions
	 */
	public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

	/**
	 * Get the timestamp extensions.
	 * 
	 * @return the timestamp extensions
	 */
	public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

	/**
	 * Root query model builder.
	 */
	public interface IReportDescriptorQueryModel extends IBaseReportDescriptorQueryModel, ISingleItemQueryModel {

		/**
		 * root report builder
		 */
		public final static IReportDescriptorQueryModel ROOT = new ReportDescriptorQueryModelImpl(null, null);

	}

	/**
	 * Many root query model builder interface.
	 */
	public interface IManyReportDescriptorQueryModel extends IBaseReportDescriptorQueryModel, IManyItemQueryModel {

	}
}
