/*
 * Describes the rcp EMF model: four DTO classes, each paired with a facade class, and their
 * attributes and references. Integer constants give classifier and feature IDs for switch-based
 * reflective code, accessor methods return the matching metadata objects, and the nested Literals
 * interface caches those objects as constants. All metadata is reached through the singleton built
 * by RcpPackageImpl.init().
 */
package com.ibm.team.interop.common.internal.rcp.dto;

import com.ibm.team.interop.common.internal.rcp.dto.impl.RcpPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface RcpPackage extends EPackage
{

	/**
	 * Name, namespace URI and prefix identify this package, with the URI as the key EMF registries
	 * use to look it up.
	 */
	public static final String eNAME = "rcp";

	public static final String eNS_URI = "com.ibm.team.interop.rcp.dto";

	public static final String eNS_PREFIX = "interop.rcpDTO";

	/**
	 * Created by RcpPackageImpl.init() during this interface's initialization; Literals, and
	 * through it ManagerInfoDTOImpl.eStaticClass, read metadata from it.
	 */
	public static final RcpPackage eINSTANCE = RcpPackageImpl.init();

	/**
	 * Classifier IDs put each DTO class at an even number and its facade at the next odd one, e.g.
	 * MANAGER_INFO_DTO 0 and MANAGER_INFO_DTO_FACADE 1.
	 */
	public static final int MANAGER_INFO_DTO_FACADE = 1;

	/**
	 * Facades declare no features, so every facade feature count is 0.
	 */
	public static final int MANAGER_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int MANAGER_INFO_DTO = 0;

	/**
	 * Feature IDs start at 0 within each class; ManagerInfoDTOImpl's reflective switches and
	 * notifications hard-code 0, 1 and 2 for these, so renumbering needs matching changes there.
	 */
	public static final int MANAGER_INFO_DTO__ID = 0;

	public static final int MANAGER_INFO_DTO__NAME = 1;

	public static final int MANAGER_INFO_DTO__TYPE_INFO = 2;

	/**
	 * Equals the number of feature IDs above, 0 through 2.
	 */
	public static final int MANAGER_INFO_DTO_FEATURE_COUNT = 3;

	public static final int TYPE_INFO_DTO_FACADE = 3;

	public static final int TYPE_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int TYPE_INFO_DTO = 2;

	/**
	 * TypeInfoDTO features: three string attributes at 0 to 2 and the properties reference at 3,
	 * giving a count of 4.
	 */
	public static final int TYPE_INFO_DTO__NAME = 0;

	public static final int TYPE_INFO_DTO__QUALIFIER_ID = 1;

	public static final int TYPE_INFO_DTO__QUALIFIER_NAME = 2;

	public static final int TYPE_INFO_DTO__PROPERTIES = 3;

	public static final int TYPE_INFO_DTO_FEATURE_COUNT = 4;

	public static final int PROPERTY_INFO_DTO_FACADE = 5;

	public static final int PROPERTY_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int PROPERTY_INFO_DTO = 4;

	public static final int PROPERTY_INFO_DTO__NAME = 0;

	public static final int PROPERTY_INFO_DTO__DISPLAYNAME = 1;

	public static final int PROPERTY_INFO_DTO__IDENTIFIER = 2;

	public static final int PROPERTY_INFO_DTO__MODIFIER = 3;

	/**
	 * Allowed values and required properties are attributes, unlike the typeInfo and properties
	 * references, as the accessor return types below show.
	 */
	public static final int PROPERTY_INFO_DTO__ALLOWED_VALUES = 4;

	public static final int PROPERTY_INFO_DTO__REQUIRED_PROPERTIES = 5;

	public static final int PROPERTY_INFO_DTO__TRANSFORMER = 6;

	/**
	 * Seven features, IDs 0 through 6.
	 */
	public static final int PROPERTY_INFO_DTO_FEATURE_COUNT = 7;

	public static final int TRANSFORMER_INFO_DTO_FACADE = 7;

	public static final int TRANSFORMER_INFO_DTO_FACADE_FEATURE_COUNT = 0;

	public static final int TRANSFORMER_INFO_DTO = 6;

	/**
	 * TransformerInfoDTO has only id at 0 and name at 1.
	 */
	public static final int TRANSFORMER_INFO_DTO__ID = 0;

	public static final int TRANSFORMER_INFO_DTO__NAME = 1;

	public static final int TRANSFORMER_INFO_DTO_FEATURE_COUNT = 2;

	/**
	 * Each getX returns the metadata for a class, and each getX_Y the feature whose ID constant is
	 * X__Y, e.g. getManagerInfoDTO_TypeInfo for MANAGER_INFO_DTO__TYPE_INFO.
	 */
	public EClass getManagerInfoDTO();

	public EAttribute getManagerInfoDTO_Id();

	public EAttribute getManagerInfoDTO_Name();

	public EReference getManagerInfoDTO_TypeInfo();

	public EClass getManagerInfoDTOFacade();

	public EClass getTypeInfoDTO();

	public EAttribute getTypeInfoDTO_Name();

	public EAttribute getTypeInfoDTO_QualifierId();

	public EAttribute getTypeInfoDTO_QualifierName();

	public EReference getTypeInfoDTO_Properties();

	public EClass getTypeInfoDTOFacade();

	public EClass getPropertyInfoDTO();

	public EAttribute getPropertyInfoDTO_Name();

	public EAttribute getPropertyInfoDTO_Displayname();

	public EAttribute getPropertyInfoDTO_Identifier();

	public EAttribute getPropertyInfoDTO_Modifier();

	public EAttribute getPropertyInfoDTO_AllowedValues();

	public EAttribute getPropertyInfoDTO_RequiredProperties();

	public EAttribute getPropertyInfoDTO_Transformer();

	public EClass getPropertyInfoDTOFacade();

	public EClass getTransformerInfoDTO();

	public EAttribute getTransformerInfoDTO_Id();

	public EAttribute getTransformerInfoDTO_Name();

	public EClass getTransformerInfoDTOFacade();

	/**
	 * Returns the factory that builds instances of these classes.
	 */
	public RcpFactory getRcpFactory();

	/**
	 * Constants are read from eINSTANCE when Literals is first loaded, so touching any of them
	 * forces package initialization; they hold the accessor results for use without a method call.
	 */
	public static interface Literals
	{

		public static final EClass MANAGER_INFO_DTO = RcpPackage.eINSTANCE.getManagerInfoDTO();

		public static final EAttribute MANAGER_INFO_DTO__ID = RcpPackage.eINSTANCE.getManagerInfoDTO_Id();

		public static final EAttribute MANAGER_INFO_DTO__NAME = RcpPackage.eINSTANCE.getManagerInfoDTO_Name();

		public static final EReference MANAGER_INFO_DTO__TYPE_INFO = RcpPackage.eINSTANCE.getManagerInfoDTO_TypeInfo();

		public static final EClass MANAGER_INFO_DTO_FACADE = RcpPackage.eINSTANCE.getManagerInfoDTOFacade();

		public static final EClass TYPE_INFO_DTO = RcpPackage.eINSTANCE.getTypeInfoDTO();

		public static final EAttribute TYPE_INFO_DTO__NAME = RcpPackage.eINSTANCE.getTypeInfoDTO_Name();

		public static final EAttribute TYPE_INFO_DTO__QUALIFIER_ID = RcpPackage.eINSTANCE.getTypeInfoDTO_QualifierId();

		public static final EAttribute TYPE_INFO_DTO__QUALIFIER_NAME = RcpPackage.eINSTANCE.getTypeInfoDTO_QualifierName();

		public static final EReference TYPE_INFO_DTO__PROPERTIES = RcpPackage.eINSTANCE.getTypeInfoDTO_Properties();

		public static final EClass TYPE_INFO_DTO_FACADE = RcpPackage.eINSTANCE.getTypeInfoDTOFacade();

		public static final EClass PROPERTY_INFO_DTO = RcpPackage.eINSTANCE.getPropertyInfoDTO();

		public static final EAttribute PROPERTY_INFO_DTO__NAME = RcpPackage.eINSTANCE.getPropertyInfoDTO_Name();

		public static final EAttribute PROPERTY_INFO_DTO__DISPLAYNAME = RcpPackage.eINSTANCE.getPropertyInfoDTO_Displayname();

		public static final EAttribute PROPERTY_INFO_DTO__IDENTIFIER = RcpPackage.eINSTANCE.getPropertyInfoDTO_Identifier();

		public static final EAttribute PROPERTY_INFO_DTO__MODIFIER = RcpPackage.eINSTANCE.getPropertyInfoDTO_Modifier();

		public static final EAttribute PROPERTY_INFO_DTO__ALLOWED_VALUES = RcpPackage.eINSTANCE.getPropertyInfoDTO_AllowedValues();

		public static final EAttribute PROPERTY_INFO_DTO__REQUIRED_PROPERTIES = RcpPackage.eINSTANCE.getPropertyInfoDTO_RequiredProperties();

		public static final EAttribute PROPERTY_INFO_DTO__TRANSFORMER = RcpPackage.eINSTANCE.getPropertyInfoDTO_Transformer();

		public static final EClass PROPERTY_INFO_DTO_FACADE = RcpPackage.eINSTANCE.getPropertyInfoDTOFacade();

		public static final EClass TRANSFORMER_INFO_DTO = RcpPackage.eINSTANCE.getTransformerInfoDTO();

		public static final EAttribute TRANSFORMER_INFO_DTO__ID = RcpPackage.eINSTANCE.getTransformerInfoDTO_Id();

		public static final EAttribute TRANSFORMER_INFO_DTO__NAME = RcpPackage.eINSTANCE.getTransformerInfoDTO_Name();

		public static final EClass TRANSFORMER_INFO_DTO_FACADE = RcpPackage.eINSTANCE.getTransformerInfoDTOFacade();
	}

}
