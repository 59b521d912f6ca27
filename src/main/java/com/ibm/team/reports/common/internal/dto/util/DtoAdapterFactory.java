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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Adapter factory for the DTO model. Every create method returns null, so this class attaches no
 * adapters on its own. A subclass overrides the create methods for the types it wants to adapt.
 */
public class DtoAdapterFactory extends AdapterFactoryImpl {

	/**
	 * The cached model package.
	 */
	protected static DtoPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 */
	public DtoAdapterFactory() {
		// The package is cached in a static field shared by all instances. Every constructor
		// stores the same DtoPackage.eINSTANCE, so building several factories never changes it.
		if (modelPackage == null) {
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * @return whether this factory is applicable for the type of the object.
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		// Identity check against the package object itself, not equality.
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			// Only objects whose EClass belongs to this exact package qualify. Instances of types
			// from any other package return false, even if they implement these DTO interfaces.
			// Null and non-EObjects also return false.
			return ((EObject)object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 */
	protected DtoSwitch modelSwitch = new DtoSwitch() {
		// Each case ignores its argument. The adapter is created without looking at the target and
		// learns it only once it is attached.
		@Override
		public Object caseReportEngineDescriptorDTO(ReportEngineDescriptorDTO object) {
			return createReportEngineDescriptorDTOAdapter();
		}
		@Override
		public Object caseReportEngineDescriptorDTOFacade(IReportEngineDescriptor object) {
			return createReportEngineDescriptorDTOFacadeAdapter();
		}
		@Override
		public Object caseReportBaseParameterDTO(ReportBaseParameterDTO object) {
			return createReportBaseParameterDTOAdapter();
		}
		@Override
		public Object caseReportBaseParameterDTOFacade(IReportBaseParameter object) {
			return createReportBaseParameterDTOFacadeAdapter();
		}
		@Override
		public Object caseReportParameterDTO(ReportParameterDTO object) {
			return createReportParameterDTOAdapter();
		}
		@Override
		public Object caseReportParameterDTOFacade(IReportParameter object) {
			return createReportParameterDTOFacadeAdapter();
		}
		@Override
		public Object caseReportParameterGroupDTO(ReportParameterGroupDTO object) {
			return createReportParameterGroupDTOAdapter();
		}
		@Override
		public Object caseReportParameterGroupDTOFacade(IReportParameterGroup object) {
			return createReportParameterGroupDTOFacadeAdapter();
		}
		@Override
		public Object caseReportParameterValuesDTO(ReportParameterValuesDTO object) {
			return createReportParameterValuesDTOAdapter();
		}
		@Override
		public Object caseReportParameterValuesDTOFacade(IReportParameterValues object) {
			return createReportParameterValuesDTOFacadeAdapter();
		}
		@Override
		public Object caseReportParameterGroupValuesDTO(ReportParameterGroupValuesDTO object) {
			return createReportParameterGroupValuesDTOAdapter();
		}
		@Override
		public Object caseReportParameterGroupValuesDTOFacade(IReportParameterGroupValues object) {
			return createReportParameterGroupValuesDTOFacadeAdapter();
		}
		@Override
		public Object caseReportDescriptorDTO(ReportDescriptorDTO object) {
			return createReportDescriptorDTOAdapter();
		}
		@Override
		public Object caseReportQueryDescriptorDTO(ReportQueryDescriptorDTO object) {
			return createReportQueryDescriptorDTOAdapter();
		}
		@Override
		public Object caseFolderDescriptorDTO(FolderDescriptorDTO object) {
			return createFolderDescriptorDTOAdapter();
		}
		@Override
		public Object caseRowDTO(RowDTO object) {
			return createRowDTOAdapter();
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
		public Object caseNullValueDTO(NullValueDTO object) {
			return createNullValueDTOAdapter();
		}
		@Override
		public Object caseFilterDTO(FilterDTO object) {
			return createFilterDTOAdapter();
		}
		@Override
		public Object caseLogicalOperatorDTO(LogicalOperatorDTO object) {
			return createLogicalOperatorDTOAdapter();
		}
		@Override
		public Object caseRelationalOperatorDTO(RelationalOperatorDTO object) {
			return createRelationalOperatorDTOAdapter();
		}
		@Override
		public Object caseCustomParamsDTO(CustomParamsDTO object) {
			return createCustomParamsDTOAdapter();
		}
		@Override
		public Object caseReportRenderJobDTO(ReportRenderJobDTO object) {
			return createReportRenderJobDTOAdapter();
		}
		// Reached when no specific case gave a non-null result. With createEObjectAdapter left at
		// null, such objects end up with no adapter.
		@Override
		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		// The target is cast to EObject, so passing a Notifier that is not an EObject throws
		// ClassCastException. The result is also cast to Adapter, so every case must return an
		// Adapter or null. A null result means the target gets no adapter.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportEngineDescriptorDTO <em>Report Engine Descriptor DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportEngineDescriptorDTO
	 */
	public Adapter createReportEngineDescriptorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.dto.IReportEngineDescriptor <em>Report Engine Descriptor DTO Facade</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.dto.IReportEngineDescriptor
	 */
	public Adapter createReportEngineDescriptorDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO <em>Report Base Parameter DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO
	 */
	public Adapter createReportBaseParameterDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.dto.IReportBaseParameter <em>Report Base Parameter DTO Facade</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.dto.IReportBaseParameter
	 */
	public Adapter createReportBaseParameterDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportParameterDTO <em>Report Parameter DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportParameterDTO
	 */
	public Adapter createReportParameterDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.dto.IReportParameter <em>Report Parameter DTO Facade</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.dto.IReportParameter
	 */
	public Adapter createReportParameterDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportParameterGroupDTO <em>Report Parameter Group DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportParameterGroupDTO
	 */
	public Adapter createReportParameterGroupDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.dto.IReportParameterGroup <em>Report Parameter Group DTO Facade</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.dto.IReportParameterGroup
	 */
	public Adapter createReportParameterGroupDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportParameterValuesDTO <em>Report Parameter Values DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportParameterValuesDTO
	 */
	public Adapter createReportParameterValuesDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.dto.IReportParameterValues <em>Report Parameter Values DTO Facade</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.dto.IReportParameterValues
	 */
	public Adapter createReportParameterValuesDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportParameterGroupValuesDTO <em>Report Parameter Group Values DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportParameterGroupValuesDTO
	 */
	public Adapter createReportParameterGroupValuesDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.dto.IReportParameterGroupValues <em>Report Parameter Group Values DTO Facade</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.dto.IReportParameterGroupValues
	 */
	public Adapter createReportParameterGroupValuesDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO <em>Report Descriptor DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO
	 */
	public Adapter createReportDescriptorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportQueryDescriptorDTO <em>Report Query Descriptor DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportQueryDescriptorDTO
	 */
	public Adapter createReportQueryDescriptorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO <em>Folder Descriptor DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO
	 */
	public Adapter createFolderDescriptorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.RowDTO <em>Row DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.RowDTO
	 */
	public Adapter createRowDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ValueDTO <em>Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ValueDTO
	 */
	public Adapter createValueDTOAdapter() {
		// Overriding this one method gives a single adapter for every value DTO type that has no
		// adapter of its own.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.IntegerValueDTO <em>Integer Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.IntegerValueDTO
	 */
	public Adapter createIntegerValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.StringValueDTO <em>String Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.StringValueDTO
	 */
	public Adapter createStringValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.BooleanValueDTO <em>Boolean Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.BooleanValueDTO
	 */
	public Adapter createBooleanValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.LongValueDTO <em>Long Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.LongValueDTO
	 */
	public Adapter createLongValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.DoubleValueDTO <em>Double Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.DoubleValueDTO
	 */
	public Adapter createDoubleValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.FloatValueDTO <em>Float Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.FloatValueDTO
	 */
	public Adapter createFloatValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.TimestampValueDTO <em>Timestamp Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.TimestampValueDTO
	 */
	public Adapter createTimestampValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.UUIDValueDTO <em>UUID Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.UUIDValueDTO
	 */
	public Adapter createUUIDValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.NullValueDTO <em>Null Value DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.NullValueDTO
	 */
	public Adapter createNullValueDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.FilterDTO <em>Filter DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.FilterDTO
	 */
	public Adapter createFilterDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO <em>Logical Operator DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO
	 */
	public Adapter createLogicalOperatorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO <em>Relational Operator DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO
	 */
	public Adapter createRelationalOperatorDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.CustomParamsDTO <em>Custom Params DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.CustomParamsDTO
	 */
	public Adapter createCustomParamsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.reports.common.internal.dto.ReportRenderJobDTO <em>Report Render Job DTO</em>}'.
	 * This default implementation returns null so that we can easily ignore cases;
	 * it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * @return the new adapter.
	 * @see com.ibm.team.reports.common.internal.dto.ReportRenderJobDTO
	 */
	public Adapter createReportRenderJobDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * This default implementation returns null.
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter() {
		// Last-resort hook for objects of this package that no specific case adapted.
		return null;
	}

} //DtoAdapterFactory
