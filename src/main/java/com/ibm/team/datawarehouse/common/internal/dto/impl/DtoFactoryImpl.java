package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.DtoFactory;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplicationData;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.datawarehouse.common.internal.dto.StatusCode;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {

    /**
     * This returns the factory registered for the package namespace when there is one. If lookup
     * fails the error is logged, and a null or failed lookup falls back to a new instance, so this
     * never returns null.
     */
    public static DtoFactory init() {
        try {
            DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.datawarehouse.dto");
            if (theDtoFactory != null) {
                return theDtoFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new DtoFactoryImpl();
    }

    public DtoFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // Dispatch is by classifier ID. IDs without a case, including 4 and 6, throw
        // IllegalArgumentException.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createSnapshotDescriptorDTO();
            case 1: return (EObject)createStatusDTO();
            case 2: return (EObject)createEtlJobDTO();
            case 3: return (EObject)createEtlApplicationData();
            case 5: return (EObject)createEtlJobData();
            case 7: return (EObject)createStringToEtlJobDataEntry();
            case 8: return (EObject)createEtlApplications();
            case 9: return (EObject)createDiagnosticsDTO();
            case 10: return (EObject)createPrecedenceDTO();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        switch (eDataType.getClassifierID()) {
            // ID 11 is the only data type this factory converts. Any other data type throws.
            case 11:
                return createStatusCodeFromString(eDataType, initialValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        switch (eDataType.getClassifierID()) {
            case 11:
                return convertStatusCodeToString(eDataType, instanceValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    public SnapshotDescriptorDTO createSnapshotDescriptorDTO() {
        SnapshotDescriptorDTOImpl snapshotDescriptorDTO = new SnapshotDescriptorDTOImpl();
        return snapshotDescriptorDTO;
    }

    public StatusDTO createStatusDTO() {
        StatusDTOImpl statusDTO = new StatusDTOImpl();
        return statusDTO;
    }

    public EtlJobDTO createEtlJobDTO() {
        EtlJobDTOImpl etlJobDTO = new EtlJobDTOImpl();
        return etlJobDTO;
    }

    public EtlApplicationData createEtlApplicationData() {
        EtlApplicationDataImpl etlApplicationData = new EtlApplicationDataImpl();
        return etlApplicationData;
    }

    public EtlJobData createEtlJobData() {
        EtlJobDataImpl etlJobData = new EtlJobDataImpl();
        return etlJobData;
    }

    /**
     * The entry is returned as a raw Map.Entry. It is the element type behind the etlJobDataMap
     * feature.
     */
    public Map.Entry createStringToEtlJobDataEntry() {
        StringToEtlJobDataMapImpl stringToEtlJobDataEntry = new StringToEtlJobDataMapImpl();
        return stringToEtlJobDataEntry;
    }

    public EtlApplications createEtlApplications() {
        EtlApplicationsImpl etlApplications = new EtlApplicationsImpl();
        return etlApplications;
    }

    public DiagnosticsDTO createDiagnosticsDTO() {
        DiagnosticsDTOImpl diagnosticsDTO = new DiagnosticsDTOImpl();
        return diagnosticsDTO;
    }

    public PrecedenceDTO createPrecedenceDTO() {
        PrecedenceDTOImpl precedenceDTO = new PrecedenceDTOImpl();
        return precedenceDTO;
    }

    public StatusCode createStatusCodeFromString(EDataType eDataType, String initialValue) {
        // A null result from the lookup becomes an IllegalArgumentException, so this never returns
        // null.
        StatusCode result = StatusCode.get(initialValue);
        if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
        return result;
    }

    public String convertStatusCodeToString(EDataType eDataType, Object instanceValue) {
        // Null passes through as null. Any other value is rendered with its toString.
        return instanceValue == null ? null : instanceValue.toString();
    }

    public DtoPackage getDtoPackage() {
        // The cast assumes this factory was created for DtoPackage.
        return (DtoPackage)getEPackage();
    }

    public static DtoPackage getPackage() {
        return DtoPackage.eINSTANCE;
    }

}
