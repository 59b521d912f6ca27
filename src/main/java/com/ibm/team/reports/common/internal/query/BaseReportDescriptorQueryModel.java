/*
 * Query model for report descriptors. It adds a string id, a single parentProjectArea, a
 * many-valued dataSets collection, and one many-valued extension collection per value type to the
 * sharable-descriptor fields. Many and single variants combine it with the framework's item
 * interfaces, and ROOT is a shared single instance built with null arguments.
 */
package com.ibm.team.reports.common.internal.query;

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

public interface BaseReportDescriptorQueryModel extends BaseSharableDescriptorQueryModel {
	public interface ManyReportDescriptorQueryModel extends BaseReportDescriptorQueryModel, IManyItemQueryModel {
	}
	
	public interface ReportDescriptorQueryModel extends BaseReportDescriptorQueryModel, ISingleItemQueryModel {
		static public final ReportDescriptorQueryModel ROOT = new ReportDescriptorQueryModelImpl(null, null);
	}
	
	IStringField id();
	/**
	 * This is separate from projectArea, which comes from the sharable-descriptor model, although
	 * both return a project-area model.
	 */
	BaseProjectAreaQueryModel.ProjectAreaQueryModel parentProjectArea();
	/**
	 * Returns a many-valued model, so conditions reach the table and snapshot fields of a
	 * descriptor's data sets.
	 */
	BaseDataSetQueryModel.ManyDataSetQueryModel dataSets();
	/**
	 * Each extension accessor from here on returns a many-valued model for entries of one value
	 * type. BigDecimal, boolean, int, large string, long, medium string, string and timestamp
	 * entries are each queried through their own collection.
	 */
	BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
	BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
	BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
	BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
	BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
	BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
	BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
	BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
