/*
 * Declares the EMF factory for the reports transfer objects. These cover report, query, folder and
 * engine descriptors, parameter definitions and their values, typed value wrappers, filter
 * operators, custom parameters, rows and render jobs. Callers get instances through eINSTANCE
 * instead of naming implementation classes, and getDtoPackage exposes the model metadata.
 */
package com.ibm.team.reports.common.internal.dto;

import com.ibm.team.reports.common.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DtoFactory extends EFactory {
	/**
	 * This field is built once by DtoFactoryImpl.init() when the interface loads, and all callers
	 * share it.
	 */
	DtoFactory eINSTANCE = DtoFactoryImpl.init();

	ReportEngineDescriptorDTO createReportEngineDescriptorDTO();
	ReportParameterDTO createReportParameterDTO();
	ReportParameterGroupDTO createReportParameterGroupDTO();
	ReportParameterValuesDTO createReportParameterValuesDTO();
	ReportParameterGroupValuesDTO createReportParameterGroupValuesDTO();
	ReportDescriptorDTO createReportDescriptorDTO();
	ReportQueryDescriptorDTO createReportQueryDescriptorDTO();
	FolderDescriptorDTO createFolderDescriptorDTO();
	RowDTO createRowDTO();
	IntegerValueDTO createIntegerValueDTO();
	StringValueDTO createStringValueDTO();
	BooleanValueDTO createBooleanValueDTO();
	LongValueDTO createLongValueDTO();
	DoubleValueDTO createDoubleValueDTO();
	FloatValueDTO createFloatValueDTO();
	TimestampValueDTO createTimestampValueDTO();
	UUIDValueDTO createUUIDValueDTO();
	NullValueDTO createNullValueDTO();
	FilterDTO createFilterDTO();
	LogicalOperatorDTO createLogicalOperatorDTO();
	RelationalOperatorDTO createRelationalOperatorDTO();
	CustomParamsDTO createCustomParamsDTO();
	ReportRenderJobDTO createReportRenderJobDTO();
	
	DtoPackage getDtoPackage();

}
