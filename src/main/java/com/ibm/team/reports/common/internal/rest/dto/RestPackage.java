/*
 * Declares the package's name, namespace URI and prefix, one integer ID per class from 0 to 15,
 * one accessor per class, and Literals holding those classes as constants. Its single instance
 * comes from RestPackageImpl.init(), which builds and registers the package the first time it
 * runs, so touching eINSTANCE or Literals is enough to get a complete package.
 */
package com.ibm.team.reports.common.internal.rest.dto;

import com.ibm.team.reports.common.internal.rest.dto.impl.RestPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The reports' REST data-transfer model: its classes and their classifier IDs (the numbers that
 * RestFactoryImpl and RestSwitch dispatch on).
 */
public interface RestPackage extends EPackage {
	String eNAME = "rest"; //$NON-NLS-1$
	/**
	 * The key under which RestPackageImpl.init registers the package and later looks it up again.
	 */
	String eNS_URI = "com.ibm.team.reports.rest"; //$NON-NLS-1$
	String eNS_PREFIX = "rest"; //$NON-NLS-1$
	RestPackage eINSTANCE = RestPackageImpl.init();

	/**
	 * These IDs must match the order in which RestPackageImpl creates the classes; for example,
	 * VALUE_DTO is 4 because ValueDTO is the fifth class created.
	 */
	int REPORT_QUERY_DESCRIPTOR_DTO = 0;
	int FOLDER_DESCRIPTOR_DTO = 1;
	int REPORT_PARAMETER_GROUP_DTO = 2;
	int REPORT_PARAMETER_DTO = 3;
	int VALUE_DTO = 4;
	int INTEGER_VALUE_DTO = 5;
	int STRING_VALUE_DTO = 6;
	int BOOLEAN_VALUE_DTO = 7;
	int LONG_VALUE_DTO = 8;
	int DOUBLE_VALUE_DTO = 9;
	int FLOAT_VALUE_DTO = 10;
	int TIMESTAMP_VALUE_DTO = 11;
	int UUID_VALUE_DTO = 12;
	int ROW_DTO = 13;
	int NULL_VALUE_DTO = 14;
	int REPORT_DESCRIPTOR_DTO = 15;

	/**
	 * Each accessor returns the class built for the ID of the same name.
	 */
	EClass getReportQueryDescriptorDTO();
	EClass getFolderDescriptorDTO();
	EClass getReportParameterGroupDTO();
	EClass getReportParameterDTO();
	EClass getValueDTO();
	EClass getIntegerValueDTO();
	EClass getStringValueDTO();
	EClass getBooleanValueDTO();
	EClass getLongValueDTO();
	EClass getDoubleValueDTO();
	EClass getFloatValueDTO();
	EClass getTimestampValueDTO();
	EClass getUUIDValueDTO();
	EClass getRowDTO();
	EClass getNullValueDTO();
	EClass getReportDescriptorDTO();

	/**
	 * Each constant is read from eINSTANCE when Literals is first used, which runs
	 * RestPackageImpl.init() if the package is not built yet.
	 */
	interface Literals {
		EClass REPORT_QUERY_DESCRIPTOR_DTO = eINSTANCE.getReportQueryDescriptorDTO();
		EClass FOLDER_DESCRIPTOR_DTO = eINSTANCE.getFolderDescriptorDTO();
		EClass REPORT_PARAMETER_GROUP_DTO = eINSTANCE.getReportParameterGroupDTO();
		EClass REPORT_PARAMETER_DTO = eINSTANCE.getReportParameterDTO();
		EClass VALUE_DTO = eINSTANCE.getValueDTO();
		EClass INTEGER_VALUE_DTO = eINSTANCE.getIntegerValueDTO();
		EClass STRING_VALUE_DTO = eINSTANCE.getStringValueDTO();
		EClass BOOLEAN_VALUE_DTO = eINSTANCE.getBooleanValueDTO();
		EClass LONG_VALUE_DTO = eINSTANCE.getLongValueDTO();
		EClass DOUBLE_VALUE_DTO = eINSTANCE.getDoubleValueDTO();
		EClass FLOAT_VALUE_DTO = eINSTANCE.getFloatValueDTO();
		EClass TIMESTAMP_VALUE_DTO = eINSTANCE.getTimestampValueDTO();
		EClass UUID_VALUE_DTO = eINSTANCE.getUUIDValueDTO();
		EClass ROW_DTO = eINSTANCE.getRowDTO();
		EClass NULL_VALUE_DTO = eINSTANCE.getNullValueDTO();
		EClass REPORT_DESCRIPTOR_DTO = eINSTANCE.getReportDescriptorDTO();
	}
}
