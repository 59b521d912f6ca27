package com.ibm.team.reports.common.internal.rest.dto;

import com.ibm.team.reports.common.internal.rest.dto.impl.RestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface RestFactory extends EFactory {
	RestFactory eINSTANCE = RestFactoryImpl.init();

	ReportQueryDescriptorDTO createReportQueryDescriptorDTO();
	FolderDescriptorDTO createFolderDescriptorDTO();
	ReportParameterGroupDTO createReportParameterGroupDTO();
	ReportParameterDTO createReportParameterDTO();
	IntegerValueDTO createIntegerValueDTO();
	StringValueDTO createStringValueDTO();
	BooleanValueDTO createBooleanValueDTO();
	LongValueDTO createLongValueDTO();
	DoubleValueDTO createDoubleValueDTO();
	FloatValueDTO createFloatValueDTO();
	TimestampValueDTO createTimestampValueDTO();
	UUIDValueDTO createUUIDValueDTO();
	RowDTO createRowDTO();
	NullValueDTO createNullValueDTO();
	ReportDescriptorDTO createReportDescriptorDTO();

	RestPackage getRestPackage();
}
