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
 * <!-- begin-user-doc -->
 * An implementation of the model <b>Factory</b>.
 * <!-- end-user-doc -->
 * @generated
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {
    /**
     * Creates the default factory implementation.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public static DtoFactory init() {
        try {
            DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.reports.dto"); 
            if (theDtoFactory != null) {
                return theDtoFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new DtoFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public DtoFactoryImpl() {
        super();
    }

    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createReportEngineDescriptorDTO();
            case 4: return (EObject)createReportParameterDTO();
            case 6: return (EObject)createReportParameterGroupDTO();
            case 8: return (EObject)createReportParameterValuesDTO();
            case 10: return (EObject)createReportParameterGroupValuesDTO();
            case 12: return (EObject)createReportDescriptorDTO();
            case 13: return (EObject)createReportQueryDescriptorDTO();
            case 14: return (EObject)createFolderDescriptorDTO();
            case 15: return (EObject)createRowDTO();
            case 17: return (EObject)createIntegerValueDTO();
            case 18: return (EObject)createStringValueDTO();
            case 19: return (EObject)createBooleanValueDTO();
            case 20: return (EObject)createLongValueDTO();
            case 21: return (EObject)createDoubleValueDTO();
            case 22: return (EObject)createFloatValueDTO();
            case 23: return (EObject)createTimestampValueDTO();
            case 24: return (EObject)createUUIDValueDTO();
            case 25: return (EObject)createNullValueDTO();
            case 26: return (EObject)createFilterDTO();
            case 27: return (EObject)createLogicalOperatorDTO();
            case 28: return (EObject)createRelationalOperatorDTO();
            case 29: return (EObject)createCustomParamsDTO();
            case 30: return (EObject)createReportRenderJobDTO();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public ReportEngineDescriptorDTO createReportEngineDescriptorDTO() {
        ReportEngineDescriptorDTOImpl reportEngineDescriptorDTO = new ReportEngineDescriptorDTOImpl();
        return reportEngineDescriptorDTO;
    }

    @Override
    public ReportParameterDTO createReportParameterDTO() {
        ReportParameterDTOImpl reportParameterDTO = new ReportParameterDTOImpl();
        return reportParameterDTO;
    }

    @Override
    public ReportParameterGroupDTO createReportParameterGroupDTO() {
        ReportParameterGroupDTOImpl reportParameterGroupDTO = new ReportParameterGroupDTOImpl();
        return reportParameterGroupDTO;
    }

    @Override
    public ReportParameterValuesDTO createReportParameterValuesDTO() {
        ReportParameterValuesDTOImpl reportParameterValuesDTO = new ReportParameterValuesDTOImpl();
        return reportParameterValuesDTO;
    }

    @Override
    public ReportParameterGroupValuesDTO createReportParameterGroupValuesDTO() {
        ReportParameterGroupValuesDTOImpl reportParameterGroupValuesDTO = new ReportParameterGroupValuesDTOImpl();
        return reportParameterGroupValuesDTO;
    }

    @Override
    public ReportDescriptorDTO createReportDescriptorDTO() {
        ReportDescriptorDTOImpl reportDescriptorDTO = new ReportDescriptorDTOImpl();
        return reportDescriptorDTO;
    }

    @Override
    public ReportQueryDescriptorDTO createReportQueryDescriptorDTO() {
        ReportQueryDescriptorDTOImpl reportQueryDescriptorDTO = new ReportQueryDescriptorDTOImpl();
        return reportQueryDescriptorDTO;
    }

    @Override
    public FolderDescriptorDTO createFolderDescriptorDTO() {
        FolderDescriptorDTOImpl folderDescriptorDTO = new FolderDescriptorDTOImpl();
        return folderDescriptorDTO;
    }

    @Override
    public RowDTO createRowDTO() {
        RowDTOImpl rowDTO = new RowDTOImpl();
        return rowDTO;
    }

    @Override
    public IntegerValueDTO createIntegerValueDTO() {
        IntegerValueDTOImpl integerValueDTO = new IntegerValueDTOImpl();
        return integerValueDTO;
    }

    @Override
    public StringValueDTO createStringValueDTO() {
        StringValueDTOImpl stringValueDTO = new StringValueDTOImpl();
        return stringValueDTO;
    }

    @Override
    public BooleanValueDTO createBooleanValueDTO() {
        BooleanValueDTOImpl booleanValueDTO = new BooleanValueDTOImpl();
        return booleanValueDTO;
    }

    @Override
    public LongValueDTO createLongValueDTO() {
        LongValueDTOImpl longValueDTO = new LongValueDTOImpl();
        return longValueDTO;
    }

    @Override
    public DoubleValueDTO createDoubleValueDTO() {
        DoubleValueDTOImpl doubleValueDTO = new DoubleValueDTOImpl();
        return doubleValueDTO;
    }

    @Override
    public FloatValueDTO createFloatValueDTO() {
        FloatValueDTOImpl floatValueDTO = new FloatValueDTOImpl();
        return floatValueDTO;
    }

    @Override
    public TimestampValueDTO createTimestampValueDTO() {
        TimestampValueDTOImpl timestampValueDTO = new TimestampValueDTOImpl();
        return timestampValueDTO;
    }

    @Override
    public UUIDValueDTO createUUIDValueDTO() {
        UUIDValueDTOImpl uuidValueDTO = new UUIDValueDTOImpl();
        return uuidValueDTO;
    }

    @Override
    public NullValueDTO createNullValueDTO() {
        NullValueDTOImpl nullValueDTO = new NullValueDTOImpl();
        return nullValueDTO;
    }

    @Override
    public FilterDTO createFilterDTO() {
        FilterDTOImpl filterDTO = new FilterDTOImpl();
        return filterDTO;
    }

    @Override
    public LogicalOperatorDTO createLogicalOperatorDTO() {
        LogicalOperatorDTOImpl logicalOperatorDTO = new LogicalOperatorDTOImpl();
        return logicalOperatorDTO;
    }

    @Override
    public RelationalOperatorDTO createRelationalOperatorDTO() {
        RelationalOperatorDTOImpl relationalOperatorDTO = new RelationalOperatorDTOImpl();
        return relationalOperatorDTO;
    }

    @Override
    public CustomParamsDTO createCustomParamsDTO() {
        CustomParamsDTOImpl customParamsDTO = new CustomParamsDTOImpl();
        return customParamsDTO;
    }

    @Override
    public ReportRenderJobDTO createReportRenderJobDTO() {
        ReportRenderJobDTOImpl reportRenderJobDTO = new ReportRenderJobDTOImpl();
        return reportRenderJobDTO;
    }

    @Override
    public DtoPackage getDtoPackage() {
        return (DtoPackage)getEPackage();
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static DtoPackage getPackage() {
        return DtoPackage.eINSTANCE;
    }

} //DtoFactoryImpl
