/*
 * Runs a type switch over the report DTO model in the usual EMF style. doSwitch finds the object's
 * EClass and calls the case method for that type. If that returns null, it tries the cases for the
 * supertypes and then for the facade interfaces, and last of all defaultCase. Each case method
 * here returns null, so a subclass overrides only the cases it cares about, and the first non-null
 * result wins. Classes from other packages are walked up their first supertype until one belongs
 * to the shared static modelPackage.
 */
package com.ibm.team.reports.common.internal.dto.util;

import com.ibm.team.reports.common.dto.IReportBaseParameter;
import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.dto.IReportParameter;
import com.ibm.team.reports.common.dto.IReportParameterGroup;
import com.ibm.team.reports.common.dto.IReportParameterGroupValues;
import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.common.internal.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.dto.CustomParamsDTO;
import com.ibm.team.reports.common.internal.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.FloatValueDTO;
import com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.IntegerValueDTO;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.LongValueDTO;
import com.ibm.team.reports.common.internal.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO;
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
import com.ibm.team.reports.common.internal.dto.ValueDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class DtoSwitch {
    /**
     * Shared by every instance and set by the first constructor call. doSwitch compares it by
     * identity with an EClass's container to decide whether a classifier ID may be used directly.
     */
    protected static DtoPackage modelPackage;

    /**
     * Makes sure modelPackage is set before any dispatch can run. Without it the container check
     * would compare against null and never match, so every object would be sent up its supertypes
     * to defaultCase.
     */
    public DtoSwitch() {
        if (modelPackage == null) {
            modelPackage = DtoPackage.eINSTANCE;
        }
    }

    /**
     * Public entry point. theEObject must not be null because eClass() is called on it at once.
     * The result is whatever the first case returns, or null when no case is overridden.
     */
    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    /**
     * Recurses one level per supertype until it reaches a class owned by modelPackage or a class
     * with no supertypes. For example, a foreign class whose first supertype is the RowDTO class
     * is handled by caseRowDTO. Only the first supertype is followed, so cases for any other
     * supertypes are never tried on this path.
     */
    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        }
        else {
            // A raw List, so each element is cast to EClass before the recursive call.
            List eSuperTypes = theEClass.getESuperTypes();
            return
                eSuperTypes.isEmpty() ?
                    defaultCase(theEObject) :
                    doSwitch((EClass)eSuperTypes.get(0), theEObject);
        }
    }

    /**
     * The switch has no case for IDs such as 1, 3, 5, 7, 9 or 11, or for any ID above 30. Those
     * IDs go straight to defaultCase. Each case casts theEObject to the type matching the ID, so
     * passing an object whose class does not match the ID throws ClassCastException.
     */
    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
            // The concrete case is tried first, then the case for the facade interface
            // IReportEngineDescriptor, then defaultCase. Each step runs only while the result is
            // still null.
            case 0: {
                ReportEngineDescriptorDTO reportEngineDescriptorDTO = (ReportEngineDescriptorDTO)theEObject;
                Object result = caseReportEngineDescriptorDTO(reportEngineDescriptorDTO);
                if (result == null) result = caseReportEngineDescriptorDTOFacade(reportEngineDescriptorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // The base parameter type has no supertype case in this switch, only its facade.
            case 2: {
                ReportBaseParameterDTO reportBaseParameterDTO = (ReportBaseParameterDTO)theEObject;
                Object result = caseReportBaseParameterDTO(reportBaseParameterDTO);
                if (result == null) result = caseReportBaseParameterDTOFacade(reportBaseParameterDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // The order is: own concrete case, base parameter concrete case, own facade, base
            // facade, default. All concrete cases come before any facade case. So a subclass that
            // overrides both caseReportBaseParameterDTO and caseReportParameterDTOFacade gets the
            // base parameter result, not the facade one.
            case 4: {
                ReportParameterDTO reportParameterDTO = (ReportParameterDTO)theEObject;
                Object result = caseReportParameterDTO(reportParameterDTO);
                if (result == null) result = caseReportBaseParameterDTO(reportParameterDTO);
                if (result == null) result = caseReportParameterDTOFacade(reportParameterDTO);
                if (result == null) result = caseReportBaseParameterDTOFacade(reportParameterDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This follows the same four-step order as the parameter case above. As a result, one
            // override of caseReportBaseParameterDTO answers for IDs 2, 4 and 6 unless a more
            // specific case returns non-null first.
            case 6: {
                ReportParameterGroupDTO reportParameterGroupDTO = (ReportParameterGroupDTO)theEObject;
                Object result = caseReportParameterGroupDTO(reportParameterGroupDTO);
                if (result == null) result = caseReportBaseParameterDTO(reportParameterGroupDTO);
                if (result == null) result = caseReportParameterGroupDTOFacade(reportParameterGroupDTO);
                if (result == null) result = caseReportBaseParameterDTOFacade(reportParameterGroupDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Parameter values and group values have only their own concrete case and facade
            // before the default. They do not fall back to any base parameter case.
            case 8: {
                ReportParameterValuesDTO reportParameterValuesDTO = (ReportParameterValuesDTO)theEObject;
                Object result = caseReportParameterValuesDTO(reportParameterValuesDTO);
                if (result == null) result = caseReportParameterValuesDTOFacade(reportParameterValuesDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 10: {
                ReportParameterGroupValuesDTO reportParameterGroupValuesDTO = (ReportParameterGroupValuesDTO)theEObject;
                Object result = caseReportParameterGroupValuesDTO(reportParameterGroupValuesDTO);
                if (result == null) result = caseReportParameterGroupValuesDTOFacade(reportParameterGroupValuesDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // IDs 12 through 16 have no supertype or facade fallback. An unhandled object here
            // goes straight to defaultCase.
            case 12: {
                ReportDescriptorDTO reportDescriptorDTO = (ReportDescriptorDTO)theEObject;
                Object result = caseReportDescriptorDTO(reportDescriptorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 13: {
                ReportQueryDescriptorDTO reportQueryDescriptorDTO = (ReportQueryDescriptorDTO)theEObject;
                Object result = caseReportQueryDescriptorDTO(reportQueryDescriptorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 14: {
                FolderDescriptorDTO folderDescriptorDTO = (FolderDescriptorDTO)theEObject;
                Object result = caseFolderDescriptorDTO(folderDescriptorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 15: {
                RowDTO rowDTO = (RowDTO)theEObject;
                Object result = caseRowDTO(rowDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // This handles a plain ValueDTO. The typed value cases below also fall back to
            // caseValueDTO.
            case 16: {
                ValueDTO valueDTO = (ValueDTO)theEObject;
                Object result = caseValueDTO(valueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // The typed value cases, IDs 17 to 25, each try their own case and then caseValueDTO.
            // For example, with only caseValueDTO overridden to return "v", an IntegerValueDTO
            // still yields "v".
            case 17: {
                IntegerValueDTO integerValueDTO = (IntegerValueDTO)theEObject;
                Object result = caseIntegerValueDTO(integerValueDTO);
                if (result == null) result = caseValueDTO(integerValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 18: {
                StringValueDTO stringValueDTO = (StringValueDTO)theEObject;
                Object result = caseStringValueDTO(stringValueDTO);
                if (result == null) result = caseValueDTO(stringValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 19: {
                BooleanValueDTO booleanValueDTO = (BooleanValueDTO)theEObject;
                Object result = caseBooleanValueDTO(booleanValueDTO);
                if (result == null) result = caseValueDTO(booleanValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 20: {
                LongValueDTO longValueDTO = (LongValueDTO)theEObject;
                Object result = caseLongValueDTO(longValueDTO);
                if (result == null) result = caseValueDTO(longValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 21: {
                DoubleValueDTO doubleValueDTO = (DoubleValueDTO)theEObject;
                Object result = caseDoubleValueDTO(doubleValueDTO);
                if (result == null) result = caseValueDTO(doubleValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 22: {
                FloatValueDTO floatValueDTO = (FloatValueDTO)theEObject;
                Object result = caseFloatValueDTO(floatValueDTO);
                if (result == null) result = caseValueDTO(floatValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 23: {
                TimestampValueDTO timestampValueDTO = (TimestampValueDTO)theEObject;
                Object result = caseTimestampValueDTO(timestampValueDTO);
                if (result == null) result = caseValueDTO(timestampValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 24: {
                UUIDValueDTO uuidValueDTO = (UUIDValueDTO)theEObject;
                Object result = caseUUIDValueDTO(uuidValueDTO);
                if (result == null) result = caseValueDTO(uuidValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 25: {
                NullValueDTO nullValueDTO = (NullValueDTO)theEObject;
                Object result = caseNullValueDTO(nullValueDTO);
                if (result == null) result = caseValueDTO(nullValueDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Filters form the third hierarchy. The two operator cases below fall back to
            // caseFilterDTO.
            case 26: {
                FilterDTO filterDTO = (FilterDTO)theEObject;
                Object result = caseFilterDTO(filterDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // If caseLogicalOperatorDTO returns null, caseFilterDTO gets the same object before
            // defaultCase is tried.
            case 27: {
                LogicalOperatorDTO logicalOperatorDTO = (LogicalOperatorDTO)theEObject;
                Object result = caseLogicalOperatorDTO(logicalOperatorDTO);
                if (result == null) result = caseFilterDTO(logicalOperatorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 28: {
                RelationalOperatorDTO relationalOperatorDTO = (RelationalOperatorDTO)theEObject;
                Object result = caseRelationalOperatorDTO(relationalOperatorDTO);
                if (result == null) result = caseFilterDTO(relationalOperatorDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // IDs 29 and 30 have no fallback other than defaultCase.
            case 29: {
                CustomParamsDTO customParamsDTO = (CustomParamsDTO)theEObject;
                Object result = caseCustomParamsDTO(customParamsDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            case 30: {
                ReportRenderJobDTO reportRenderJobDTO = (ReportRenderJobDTO)theEObject;
                Object result = caseReportRenderJobDTO(reportRenderJobDTO);
                if (result == null) result = defaultCase(theEObject);
                return result;
            }
            // Any ID with no case above lands here, with no cast and no other case tried.
            default:
                return defaultCase(theEObject);
        }
    }

    /**
     * Returning null means "not handled" and lets dispatch move on to the next fallback. A
     * subclass that returns a real value stops the chain. An override that returns null on purpose
     * cannot be told apart from one that is not overridden.
     */
    public Object caseReportEngineDescriptorDTO(ReportEngineDescriptorDTO object) {
        return null;
    }

    /**
     * Takes the facade interface type rather than the DTO class. It is reached only after both the
     * concrete case and any supertype concrete cases have returned null.
     */
    public Object caseReportEngineDescriptorDTOFacade(IReportEngineDescriptor object) {
        return null;
    }

    /**
     * Reached for IDs 2, 4 and 6. For IDs 4 and 6 it runs after the more specific concrete case
     * and before any facade case.
     */
    public Object caseReportBaseParameterDTO(ReportBaseParameterDTO object) {
        return null;
    }

    /**
     * This is the last case before defaultCase for IDs 2, 4 and 6.
     */
    public Object caseReportBaseParameterDTOFacade(IReportBaseParameter object) {
        return null;
    }

    public Object caseReportParameterDTO(ReportParameterDTO object) {
        return null;
    }

    /**
     * Reached only for ID 4, after both the parameter and base parameter concrete cases return
     * null.
     */
    public Object caseReportParameterDTOFacade(IReportParameter object) {
        return null;
    }

    public Object caseReportParameterGroupDTO(ReportParameterGroupDTO object) {
        return null;
    }

    /**
     * Reached only for ID 6, after both concrete cases return null.
     */
    public Object caseReportParameterGroupDTOFacade(IReportParameterGroup object) {
        return null;
    }

    public Object caseReportParameterValuesDTO(ReportParameterValuesDTO object) {
        return null;
    }

    /**
     * Reached only for ID 8, after caseReportParameterValuesDTO returns null.
     */
    public Object caseReportParameterValuesDTOFacade(IReportParameterValues object) {
        return null;
    }

    public Object caseReportParameterGroupValuesDTO(ReportParameterGroupValuesDTO object) {
        return null;
    }

    /**
     * Reached only for ID 10, after caseReportParameterGroupValuesDTO returns null.
     */
    public Object caseReportParameterGroupValuesDTOFacade(IReportParameterGroupValues object) {
        return null;
    }

    public Object caseReportDescriptorDTO(ReportDescriptorDTO object) {
        return null;
    }

    public Object caseReportQueryDescriptorDTO(ReportQueryDescriptorDTO object) {
        return null;
    }

    public Object caseFolderDescriptorDTO(FolderDescriptorDTO object) {
        return null;
    }

    public Object caseRowDTO(RowDTO object) {
        return null;
    }

    /**
     * This is the shared fallback for ten IDs: 16 itself and the nine typed values, 17 to 25.
     * Overriding it covers every value kind that has no specific override.
     */
    public Object caseValueDTO(ValueDTO object) {
        return null;
    }

    /**
     * Overriding this shadows caseValueDTO for integer values only.
     */
    public Object caseIntegerValueDTO(IntegerValueDTO object) {
        return null;
    }

    public Object caseStringValueDTO(StringValueDTO object) {
        return null;
    }

    public Object caseBooleanValueDTO(BooleanValueDTO object) {
        return null;
    }

    public Object caseLongValueDTO(LongValueDTO object) {
        return null;
    }

    public Object caseDoubleValueDTO(DoubleValueDTO object) {
        return null;
    }

    public Object caseFloatValueDTO(FloatValueDTO object) {
        return null;
    }

    public Object caseTimestampValueDTO(TimestampValueDTO object) {
        return null;
    }

    public Object caseUUIDValueDTO(UUIDValueDTO object) {
        return null;
    }

    /**
     * It is an ordinary case like the others. A null return here still falls through to
     * caseValueDTO and then defaultCase.
     */
    public Object caseNullValueDTO(NullValueDTO object) {
        return null;
    }

    /**
     * This is the shared fallback for IDs 26, 27 and 28.
     */
    public Object caseFilterDTO(FilterDTO object) {
        return null;
    }

    /**
     * A non-null result here stops dispatch before caseFilterDTO is tried.
     */
    public Object caseLogicalOperatorDTO(LogicalOperatorDTO object) {
        return null;
    }

    /**
     * A null result here hands the same object to caseFilterDTO next.
     */
    public Object caseRelationalOperatorDTO(RelationalOperatorDTO object) {
        return null;
    }

    public Object caseCustomParamsDTO(CustomParamsDTO object) {
        return null;
    }

    public Object caseReportRenderJobDTO(ReportRenderJobDTO object) {
        return null;
    }

    /**
     * This is the final fallback. It is reached when every case for the object returns null, for
     * IDs with no case, and for foreign classes whose first-supertype chain runs out before
     * reaching modelPackage. Because it returns null, an unmodified DtoSwitch always returns null
     * from doSwitch.
     */
    public Object defaultCase(EObject object) {
        return null;
    }

}
