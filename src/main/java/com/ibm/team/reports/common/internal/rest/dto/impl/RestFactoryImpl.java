package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.FloatValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.IntegerValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.LongValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportParameterDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportParameterGroupDTO;
import com.ibm.team.reports.common.internal.rest.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestFactory;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.RowDTO;
import com.ibm.team.reports.common.internal.rest.dto.StringValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.TimestampValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.UUIDValueDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class RestFactoryImpl extends EFactoryImpl implements RestFactory {

	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static RestFactory init() {
		try {
			RestFactory theRestFactory = (RestFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.reports.rest"); 
			if (theRestFactory != null) {
				return theRestFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new RestFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public RestFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createReportQueryDescriptorDTO();
			case 1: return (EObject)createFolderDescriptorDTO();
			case 2: return (EObject)createReportParameterGroupDTO();
			case 3: return (EObject)createReportParameterDTO();
			case 5: return (EObject)createIntegerValueDTO();
			case 6: return (EObject)createStringValueDTO();
			case 7: return (EObject)createBooleanValueDTO();
			case 8: return (EObject)createLongValueDTO();
			case 9: return (EObject)createDoubleValueDTO();
			case 10: return (EObject)createFloatValueDTO();
			case 11: return (EObject)createTimestampValueDTO();
			case 12: return (EObject)createUUIDValueDTO();
			case 13: return (EObject)createRowDTO();
			case 14: return (EObject)createNullValueDTO();
			case 15: return (EObject)createReportDescriptorDTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public ReportQueryDescriptorDTO createReportQueryDescriptorDTO() {
		ReportQueryDescriptorDTOImpl reportQueryDescriptorDTO = new ReportQueryDescriptorDTOImpl();
		return reportQueryDescriptorDTO;
	}

	public FolderDescriptorDTO createFolderDescriptorDTO() {
		FolderDescriptorDTOImpl folderDescriptorDTO = new FolderDescriptorDTOImpl();
		return folderDescriptorDTO;
	}

	public ReportParameterGroupDTO createReportParameterGroupDTO() {
		ReportParameterGroupDTOImpl reportParameterGroupDTO = new ReportParameterGroupDTOImpl();
		return reportParameterGroupDTO;
	}

	public ReportParameterDTO createReportParameterDTO() {
		ReportParameterDTOImpl reportParameterDTO = new ReportParameterDTOImpl();
		return reportParameterDTO;
	}

	public IntegerValueDTO createIntegerValueDTO() {
		IntegerValueDTOImpl integerValueDTO = new IntegerValueDTOImpl();
		return integerValueDTO;
	}

	public StringValueDTO createStringValueDTO() {
		StringValueDTOImpl stringValueDTO = new StringValueDTOImpl();
		return stringValueDTO;
	}

	public BooleanValueDTO createBooleanValueDTO() {
		BooleanValueDTOImpl booleanValueDTO = new BooleanValueDTOImpl();
		return booleanValueDTO;
	}

	public LongValueDTO createLongValueDTO() {
		LongValueDTOImpl longValueDTO = new LongValueDTOImpl();
		return longValueDTO;
	}

	public DoubleValueDTO createDoubleValueDTO() {
		DoubleValueDTOImpl doubleValueDTO = new DoubleValueDTOImpl();
		return doubleValueDTO;
	}

	public FloatValueDTO createFloatValueDTO() {
		FloatValueDTOImpl floatValueDTO = new FloatValueDTOImpl();
		return floatValueDTO;
	}

	public TimestampValueDTO createTimestampValueDTO() {
		TimestampValueDTOImpl timestampValueDTO = new TimestampValueDTOImpl();
		return timestampValueDTO;
	}

	public UUIDValueDTO createUUIDValueDTO() {
		UUIDValueDTOImpl uuidValueDTO = new UUIDValueDTOImpl();
		return uuidValueDTO;
	}

	public RowDTO createRowDTO() {
		RowDTOImpl rowDTO = new RowDTOImpl();
		return rowDTO;
	}

	public NullValueDTO createNullValueDTO() {
		NullValueDTOImpl nullValueDTO = new NullValueDTOImpl();
		return nullValueDTO;
	}

	public ReportDescriptorDTO createReportDescriptorDTO() {
		ReportDescriptorDTOImpl reportDescriptorDTO = new ReportDescriptorDTOImpl();
		return reportDescriptorDTO;
	}

	public RestPackage getRestPackage() {
		return (RestPackage)getEPackage();
	}

	public static RestPackage getPackage() {
		return RestPackage.eINSTANCE;
	}

} //RestFactoryImpl
