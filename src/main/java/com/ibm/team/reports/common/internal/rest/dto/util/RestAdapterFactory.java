/*
 * Supplies EMF adapters for objects of the RestPackage model by routing each target through a
 * RestSwitch subclass that maps the object's model class to one create method per class.
 * createAdapter hands the target to modelSwitch, and each case there calls the matching
 * createXxxAdapter. Objects of no listed class reach defaultCase and createEObjectAdapter. Every
 * create method here returns null, so this class yields no adapter for any object until a subclass
 * overrides the create methods for the classes it wants to adapt.
 */
package com.ibm.team.reports.common.internal.rest.dto.util;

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
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.RowDTO;
import com.ibm.team.reports.common.internal.rest.dto.StringValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.TimestampValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.UUIDValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.ValueDTO;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class RestAdapterFactory extends AdapterFactoryImpl {

	/**
	 * Filled with RestPackage.eINSTANCE on the first construction while still null, then shared by
	 * all instances; isFactoryForType compares against it by identity.
	 */
	protected static RestPackage modelPackage;

	public RestAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = RestPackage.eINSTANCE;
		}
	}

	/**
	 * Answers true for the RestPackage object itself or for an EObject whose class lies in that
	 * package, and false for anything else, including null and EObjects of other packages.
	 */
	@Override
    public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
                        // Package membership is an identity test on the EPackage, not a comparison
                        // by name.
                        if (((EObject)object).eClass().getEPackage() == modelPackage) {
                                return true;
                        } else {
                            return false;
                        }
		} else {
                    return false;
                }
	}
	
	/**
	 * When a case yields null, RestSwitch falls through to further cases. So for an
	 * IntegerValueDTO it tries createIntegerValueDTOAdapter, then createValueDTOAdapter, then
	 * createEObjectAdapter, and keeps the first non-null result.
	 */
	protected RestSwitch modelSwitch =
		new RestSwitch() {
			@Override
			public Object caseReportQueryDescriptorDTO(ReportQueryDescriptorDTO object) {
				return createReportQueryDescriptorDTOAdapter();
			}
			@Override
			public Object caseFolderDescriptorDTO(FolderDescriptorDTO object) {
				return createFolderDescriptorDTOAdapter();
			}
			@Override
			public Object caseReportParameterGroupDTO(ReportParameterGroupDTO object) {
				return createReportParameterGroupDTOAdapter();
			}
			@Override
			public Object caseReportParameterDTO(ReportParameterDTO object) {
				return createReportParameterDTOAdapter();
			}
			@Override
			public Object caseValueDTO(ValueDTO object) {
				return createValueDTOAdapter();
			}
			@Override
			public Object caseIntegerValueDTO(IntegerValueDTO object) {
				return createIntegerValueDTOAdapter();
			}
			@Override
			public Object caseStringValueDTO(StringValueDTO object) {
				return createStringValueDTOAdapter();
			}
			@Override
			public Object caseBooleanValueDTO(BooleanValueDTO object) {
				return createBooleanValueDTOAdapter();
			}
			@Override
			public Object caseLongValueDTO(LongValueDTO object) {
				return createLongValueDTOAdapter();
			}
			@Override
			public Object caseDoubleValueDTO(DoubleValueDTO object) {
				return createDoubleValueDTOAdapter();
			}
			@Override
			public Object caseFloatValueDTO(FloatValueDTO object) {
				return createFloatValueDTOAdapter();
			}
			@Override
			public Object caseTimestampValueDTO(TimestampValueDTO object) {
				return createTimestampValueDTOAdapter();
			}
			@Override
			public Object caseUUIDValueDTO(UUIDValueDTO object) {
				return createUUIDValueDTOAdapter();
			}
			@Override
			public Object caseRowDTO(RowDTO object) {
				return createRowDTOAdapter();
			}
			@Override
			public Object caseNullValueDTO(NullValueDTO object) {
				return createNullValueDTOAdapter();
			}
			@Override
			public Object caseReportDescriptorDTO(ReportDescriptorDTO object) {
				return createReportDescriptorDTOAdapter();
			}
			// Reached for objects of unlisted classes and whenever every more specific create
			// method returned null, so overriding createEObjectAdapter gives a fallback adapter
			// for any object not otherwise adapted.
			@Override
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};
	
	/**
	 * The target must be an EObject, because it is cast before the switch; any other Notifier
	 * throws ClassCastException. A null result means no adapter for this target.
	 */
	@Override
    public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}

	/**
	 * Returns null so the switch keeps looking; override it to adapt ReportQueryDescriptorDTO
	 * objects. The create methods below follow the same rule for their own classes.
	 */
	public Adapter createReportQueryDescriptorDTOAdapter() {
		return null;
	}

	public Adapter createFolderDescriptorDTOAdapter() {
		return null;
	}

	public Adapter createReportParameterGroupDTOAdapter() {
		return null;
	}

	public Adapter createReportParameterDTOAdapter() {
		return null;
	}

	public Adapter createValueDTOAdapter() {
		return null;
	}

	public Adapter createIntegerValueDTOAdapter() {
		return null;
	}

	public Adapter createStringValueDTOAdapter() {
		return null;
	}

	public Adapter createBooleanValueDTOAdapter() {
		return null;
	}

	public Adapter createLongValueDTOAdapter() {
		return null;
	}

	public Adapter createDoubleValueDTOAdapter() {
		return null;
	}

	public Adapter createFloatValueDTOAdapter() {
		return null;
	}

	public Adapter createTimestampValueDTOAdapter() {
		return null;
	}

	public Adapter createUUIDValueDTOAdapter() {
		return null;
	}

	public Adapter createRowDTOAdapter() {
		return null;
	}

	public Adapter createNullValueDTOAdapter() {
		return null;
	}

	public Adapter createReportDescriptorDTOAdapter() {
		return null;
	}

	/**
	 * Last fallback of the switch; its null becomes createAdapter's result when no override
	 * supplies an adapter.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
