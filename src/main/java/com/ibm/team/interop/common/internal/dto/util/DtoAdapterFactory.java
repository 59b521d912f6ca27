package com.ibm.team.interop.common.internal.dto.util;

import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO;
import com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO;
import com.ibm.team.interop.common.internal.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.dto.TypeInfoDTO;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.model.Virtual;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.interop.common.internal.dto.DtoPackage
 * @generated
 */
public class DtoAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static DtoPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public DtoAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc -->
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected DtoSwitch modelSwitch = new DtoSwitch() {
		public Object caseManagerInfoDTO(ManagerInfoDTO object) {
			return createManagerInfoDTOAdapter();
		}

		public Object caseManagerInfoDTOFacade(IManagerInfoDTO object) {
			return createManagerInfoDTOFacadeAdapter();
		}

		public Object caseTypeInfoDTO(TypeInfoDTO object) {
			return createTypeInfoDTOAdapter();
		}

		public Object caseTypeInfoDTOFacade(ITypeInfoDTO object) {
			return createTypeInfoDTOFacadeAdapter();
		}

		public Object casePropertyInfoDTO(PropertyInfoDTO object) {
			return createPropertyInfoDTOAdapter();
		}

		public Object casePropertyInfoDTOFacade(IPropertyInfoDTO object) {
			return createPropertyInfoDTOFacadeAdapter();
		}

		public Object caseTransformerInfoDTO(TransformerInfoDTO object) {
			return createTransformerInfoDTOAdapter();
		}

		public Object caseTransformerInfoDTOFacade(ITransformerInfoDTO object) {
			return createTransformerInfoDTOFacadeAdapter();
		}

		public Object caseInteropProjectAreaDTO(InteropProjectAreaDTO object) {
			return createInteropProjectAreaDTOAdapter();
		}

		public Object caseInteropProjectAreaDTOFacade(IInteropProjectAreaDTO object) {
			return createInteropProjectAreaDTOFacadeAdapter();
		}

		public Object caseInteropSyncConfigRequestDTO(InteropSyncConfigRequestDTO object) {
			return createInteropSyncConfigRequestDTOAdapter();
		}

		public Object caseVirtualFacade(IVirtual object) {
			return createVirtualFacadeAdapter();
		}

		public Object caseVirtual(Virtual object) {
			return createVirtualAdapter();
		}

		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.dto.ManagerInfoDTO <em>Manager Info DTO</em>}'.
	 */
	public Adapter createManagerInfoDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.dto.IManagerInfoDTO <em>Manager Info DTO Facade</em>}'.
	 */
	public Adapter createManagerInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.dto.TypeInfoDTO <em>Type Info DTO</em>}'.
	 */
	public Adapter createTypeInfoDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.dto.ITypeInfoDTO <em>Type Info DTO Facade</em>}'.
	 */
	public Adapter createTypeInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.dto.PropertyInfoDTO <em>Property Info DTO</em>}'.
	 */
	public Adapter createPropertyInfoDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.dto.IPropertyInfoDTO <em>Property Info DTO Facade</em>}'.
	 */
	public Adapter createPropertyInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.dto.TransformerInfoDTO <em>Transformer Info DTO</em>}'.
	 */
	public Adapter createTransformerInfoDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.dto.ITransformerInfoDTO <em>Transformer Info DTO Facade</em>}'.
	 */
	public Adapter createTransformerInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO <em>Interop Project Area DTO</em>}'.
	 */
	public Adapter createInteropProjectAreaDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.dto.IInteropProjectAreaDTO <em>Interop Project Area DTO Facade</em>}'.
	 */
	public Adapter createInteropProjectAreaDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO <em>Interop Sync Config Request DTO</em>}'.
	 */
	public Adapter createInteropSyncConfigRequestDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IVirtual <em>Virtual Facade</em>}'.
	 */
	public Adapter createVirtualFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Virtual <em>Virtual</em>}'.
	 */
	public Adapter createVirtualAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * <!-- begin-user-doc -->
	 * This default implementation returns null.
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

} //DtoAdapterFactory
