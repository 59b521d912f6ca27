/*
 * EMF factory for the report DTO model, mapping each model class to a new instance of its
 * implementation class. init looks up the factory registered in the global EPackage registry and
 * falls back to a fresh instance. create dispatches on the classifier ID of the requested EClass
 * to one of the typed create methods. Each typed method constructs a new implementation object
 * with no further setup, so every call returns a distinct instance.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.dto.CustomParamsDTO;
import com.ibm.team.reports.common.internal.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.FloatValueDTO;
import com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.IntegerValueDTO;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.LongValueDTO;
import com.ibm.team.reports.common.internal.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportEngineDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterGroupDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterGroupValuesDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterValuesDTO;
import com.ibm.team.reports.common.internal.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportRenderJobDTO;
import com.ibm.team.reports.common.internal.dto.RowDTO;
import com.ibm.team.reports.common.internal.dto.StringValueDTO;
import com.ibm.team.reports.common.internal.dto.TimestampValueDTO;
import com.ibm.team.reports.common.internal.dto.UUIDValueDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Extends EFactoryImpl, so the generic EMF machinery reaches these DTO types through
 * create(EClass).
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory{
	
	/**
	 * Prefers whatever factory the registry holds for the model's namespace URI, so callers share
	 * a registered factory when one exists.
	 */
	public static DtoFactory init() {
		try {
			DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE
					.getEFactory("com.ibm.team.reports.dto"); 
			if (theDtoFactory != null) {
				return theDtoFactory;
			}
		}
		catch (Exception exception) {
			// Any failure is logged and then falls through to the fallback, including a registered
			// factory that is not a DtoFactory and so fails the cast.
			EcorePlugin.INSTANCE.log(exception);
		}
		// The fallback instance is not registered here, so later init calls repeat the lookup.
		return new DtoFactoryImpl();
	}
	
	@Override
	public EObject create(EClass eClass) {
		// Classifier IDs with no case, such as 1 to 3, 5, 7, 9, 11 and 16, reach the default
		// branch. The IDs listed must stay aligned with the package's classifier numbering, or
		// create builds the wrong type.
		switch (eClass.getClassifierID()) {
				case 0: return createReportEngineDescriptorDTO();
				case 4: return createReportParameterDTO();
				case 6: return createReportParameterGroupDTO();
				case 8: return createReportParameterValuesDTO();
				case 10: return createReportParameterGroupValuesDTO();
				case 12: return createReportDescriptorDTO();
				case 13: return createReportQueryDescriptorDTO();
				case 14: return createFolderDescriptorDTO();
				case 15: return createRowDTO();
				case 17: return createIntegerValueDTO();
				case 18: return createStringValueDTO();
				case 19: return createBooleanValueDTO();
				case 20: return createLongValueDTO();
				case 21: return createDoubleValueDTO();
				case 22: return createFloatValueDTO();
				case 23: return createTimestampValueDTO();
				case 24: return createUUIDValueDTO();
				case 25: return createNullValueDTO();
				case 26: return createFilterDTO();
				case 27: return createLogicalOperatorDTO();
				case 28: return createRelationalOperatorDTO();
				case 29: return createCustomParamsDTO();
				case 30: return createReportRenderJobDTO();
				default:
					// The message names the EClass, so an unsupported request can be traced to its
					// model class.
					throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Reached from create for classifier ID 0. Typed callers can call it directly without an
	 * EClass.
	 */
	public ReportEngineDescriptorDTO createReportEngineDescriptorDTO() {
		ReportEngineDescriptorDTOImpl reportEngineDescriptorDTO = new ReportEngineDescriptorDTOImpl();
		return reportEngineDescriptorDTO;
	}

	
	public ReportParameterDTO createReportParameterDTO() {
		ReportParameterDTOImpl reportParameterDTO = new ReportParameterDTOImpl();
		return reportParameterDTO;
	}

	
	public ReportParameterGroupDTO createReportParameterGroupDTO() {
		ReportParameterGroupDTOImpl reportParameterGroupDTO = new ReportParameterGroupDTOImpl();
		return reportParameterGroupDTO;
	}

	
	public ReportParameterValuesDTO createReportParameterValuesDTO() {
		ReportParameterValuesDTOImpl reportParameterValuesDTO = new ReportParameterValuesDTOImpl();
		return reportParameterValuesDTO;
	}

	
	public ReportParameterGroupValuesDTO createReportParameterGroupValuesDTO() {
		ReportParameterGroupValuesDTOImpl reportParameterGroupValuesDTO = new ReportParameterGroupValuesDTOImpl();
		return reportParameterGroupValuesDTO;
	}

	

	
	/**
	 * Classifier ID 12. Like every typed method here, it returns a new object and keeps no
	 * reference to it.
	 */
	public ReportDescriptorDTO createReportDescriptorDTO() {
		ReportDescriptorDTOImpl reportDescriptorDTO = new ReportDescriptorDTOImpl();
		return reportDescriptorDTO;
	}

	
	public ReportQueryDescriptorDTO createReportQueryDescriptorDTO() {
		ReportQueryDescriptorDTOImpl reportQueryDescriptorDTO = new ReportQueryDescriptorDTOImpl();
		return reportQueryDescriptorDTO;
	}

	
	public FolderDescriptorDTO createFolderDescriptorDTO() {
		FolderDescriptorDTOImpl folderDescriptorDTO = new FolderDescriptorDTOImpl();
		return folderDescriptorDTO;
	}

	
	/**
	 * Classifier ID 15. RowDTO has its own factory method, separate from the per-type value DTOs
	 * that follow.
	 */
	public RowDTO createRowDTO() {
		RowDTOImpl rowDTO = new RowDTOImpl();
		return rowDTO;
	}

	
	/**
	 * Classifier IDs 17 to 25 cover the value DTOs, one per value kind, each built by its own
	 * method.
	 */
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

	
	/**
	 * Classifier ID 25. It is created like every other value DTO, as a fresh object rather than a
	 * shared constant.
	 */
	public NullValueDTO createNullValueDTO() {
		NullValueDTOImpl nullValueDTO = new NullValueDTOImpl();
		return nullValueDTO;
	}

	
	/**
	 * Classifier IDs 26 to 28 build the filter, logical operator and relational operator objects.
	 */
	public FilterDTO createFilterDTO() {
		FilterDTOImpl filterDTO = new FilterDTOImpl();
		return filterDTO;
	}

	
	public LogicalOperatorDTO createLogicalOperatorDTO() {
		LogicalOperatorDTOImpl logicalOperatorDTO = new LogicalOperatorDTOImpl();
		return logicalOperatorDTO;
	}
	
	
	public RelationalOperatorDTO createRelationalOperatorDTO() {
		RelationalOperatorDTOImpl relationalOperatorDTO = new RelationalOperatorDTOImpl();
		return relationalOperatorDTO;
	}

	
	public CustomParamsDTO createCustomParamsDTO() {
		CustomParamsDTOImpl customParamsDTO = new CustomParamsDTOImpl();
		return customParamsDTO;
	}

	
	/**
	 * Classifier ID 30, the highest ID that create handles.
	 */
	public ReportRenderJobDTO createReportRenderJobDTO() {
		ReportRenderJobDTOImpl reportRenderJobDTO = new ReportRenderJobDTOImpl();
		return reportRenderJobDTO;
	}

	
	/**
	 * Casts the package this factory is attached to. The cast fails with ClassCastException if
	 * that package is not a DtoPackage.
	 */
	public DtoPackage getDtoPackage() {
		return (DtoPackage)getEPackage();
	}

	
	/**
	 * Static accessor that returns the DtoPackage.eINSTANCE singleton instead of the package
	 * attached to a factory instance.
	 */
	@Deprecated
	public static DtoPackage getPackage() {
		return DtoPackage.eINSTANCE;
	}

}
