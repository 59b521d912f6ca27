package com.ibm.team.interop.common.internal.rcp.dto.util;

import com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO;
import com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method
 * for each class of the model.
 * 
 * @see com.ibm.team.interop.common.internal.rcp.dto.RcpPackage
 */
public class RcpAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 */
	protected static RcpPackage	modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 */
	public RcpAdapterFactory() {
		// The package is cached in a static field shared by all instances of this factory. The
		// first constructor fills it and later ones reuse it.
		if (modelPackage == null) {
			modelPackage = RcpPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object. This implementation
	 * returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * 
	 * @return whether this factory is applicable for the type of the object.
	 */
	public boolean isFactoryForType(Object object) {
		// This is an identity comparison, so only the cached package instance itself matches.
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			// Only objects whose class belongs to exactly this package qualify. A subclass defined
			// in another package is rejected even if it extends a model class.
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 */
	protected RcpSwitch	modelSwitch	= new RcpSwitch() {
										// Each case just forwards to its createXXX method. Because
										// those return null by default, the switch goes on from
										// the concrete case to the facade case and then to
										// defaultCase. Overriding one createXXX to return an
										// adapter stops the search there.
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

										public Object defaultCase(EObject object) {
											return createEObjectAdapter();
										}
									};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * 
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 */
	public Adapter createAdapter(Notifier target) {
		// target must be an EObject, otherwise the cast throws ClassCastException. The result is
		// whatever the first non-null case yields, or null when no case does.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO
	 * <em>Manager Info DTO</em>}'. This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO
	 */
	public Adapter createManagerInfoDTOAdapter() {
		// Every createXXX returns null here, so createAdapter yields null for all objects until a
		// subclass overrides at least one of them.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO
	 * <em>Manager Info DTO Facade</em>}'. This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.rcp.dto.IManagerInfoDTO
	 */
	public Adapter createManagerInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO
	 * <em>Type Info DTO</em>}'. This default implementation returns null so that we can easily
	 * ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO
	 */
	public Adapter createTypeInfoDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO
	 * <em>Type Info DTO Facade</em>}'. This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.rcp.dto.ITypeInfoDTO
	 */
	public Adapter createTypeInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO
	 * <em>Property Info DTO</em>}'. This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO
	 */
	public Adapter createPropertyInfoDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO
	 * <em>Property Info DTO Facade</em>}'. This default implementation returns null so that we
	 * can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO
	 */
	public Adapter createPropertyInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO
	 * <em>Transformer Info DTO</em>}'. This default implementation returns null so that we can
	 * easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO
	 */
	public Adapter createTransformerInfoDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO
	 * <em>Transformer Info DTO Facade</em>}'. This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance will catch all the cases anyway.
	 * 
	 * @return the new adapter.
	 * @see com.ibm.team.interop.common.rcp.dto.ITransformerInfoDTO
	 */
	public Adapter createTransformerInfoDTOFacadeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case. This default implementation returns null.
	 * 
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter() {
		// This is reached last for model objects, and directly for objects whose class chain never
		// enters this package.
		return null;
	}

} // RcpAdapterFactory
