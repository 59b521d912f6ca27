package com.ibm.team.qp.cql.workitem.web.dtos;

import com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory
 * @model kind="package"
 * @generated
 */
public interface DtosPackage extends EPackage
{
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "dtos"; //$NON-NLS-1$

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "com.ibm.team.qp.cql.workitem.web.dtos"; //$NON-NLS-1$

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "web.dtos"; //$NON-NLS-1$

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DtosPackage eINSTANCE = DtosPackageImpl.init();

	/**
	 * The meta object id for the '{@link java.util.Map.Entry <em>Entry</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see java.util.Map.Entry
	 * @see java.util.Map
	 * @generated
	 */
	int ENTRY = 0;

	/**
	 * The feature id for the '<em><b>Key</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ENTRY__KEY = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ENTRY__VALUE = 1;

	/**
	 * The number of structural features of the '<em>Entry</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ENTRY_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal <em>Proposal</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposal()
	 * @generated
	 */
	int PROPOSAL = 1;

	/**
	 * The feature id for the '<em><b>Display String</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL__DISPLAY_STRING = 0;

	/**
	 * The feature id for the '<em><b>Text</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL__TEXT = 1;

	/**
	 * The feature id for the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL__TYPE = 2;

	/**
	 * The feature id for the '<em><b>Icon Url</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL__ICON_URL = 3;

	/**
	 * The feature id for the '<em><b>Selection</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL__SELECTION = 4;

	/**
	 * The feature id for the '<em><b>Next</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL__NEXT = 5;

	/**
	 * The feature id for the '<em><b>Additional Info</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL__ADDITIONAL_INFO = 6;

	/**
	 * The number of structural features of the '<em>Proposal</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL_FEATURE_COUNT = 7;

	/**
	 * The meta object id for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalImpl <em>Proposal Facade</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalImpl
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposalFacade()
	 * @generated
	 */
	int PROPOSAL_FACADE = 2;

	/**
	 * The number of structural features of the '<em>Proposal Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker <em>Marker</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Marker
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getMarker()
	 * @generated
	 */
	int MARKER = 3;

	/**
	 * The feature id for the '<em><b>From</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKER__FROM = 0;

	/**
	 * The feature id for the '<em><b>Till</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKER__TILL = 1;

	/**
	 * The number of structural features of the '<em>Marker</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKER_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl <em>Marker Facade</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getMarkerFacade()
	 * @generated
	 */
	int MARKER_FACADE = 4;

	/**
	 * The number of structural features of the '<em>Marker Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int MARKER_FACADE_FEATURE_COUNT = 0;

	/**
	 * The meta object id for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup <em>Proposal Group</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposalGroup()
	 * @generated
	 */
	int PROPOSAL_GROUP = 5;

	/**
	 * The feature id for the '<em><b>Title</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL_GROUP__TITLE = 0;

	/**
	 * The feature id for the '<em><b>Proposals</b></em>' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL_GROUP__PROPOSALS = 1;

	/**
	 * The number of structural features of the '<em>Proposal Group</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL_GROUP_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalGroupImpl <em>Proposal Group Facade</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalGroupImpl
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposalGroupFacade()
	 * @generated
	 */
	int PROPOSAL_GROUP_FACADE = 6;

	/**
	 * The number of structural features of the '<em>Proposal Group Facade</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PROPOSAL_GROUP_FACADE_FEATURE_COUNT = 0;


	/**
	 * Returns the meta object for class '{@link java.util.Map.Entry <em>Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Entry</em>'.
	 * @see java.util.Map.Entry
	 * @generated
	 */
	EClass getEntry();

	/**
	 * Returns the meta object for the attribute '{@link java.util.Map.Entry#getKey <em>Key</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Key</em>'.
	 * @see java.util.Map.Entry#getKey()
	 * @see #getEntry()
	 * @generated
	 */
	EAttribute getEntry_Key();

	/**
	 * Returns the meta object for the attribute '{@link java.util.Map.Entry#getValue <em>Value</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see java.util.Map.Entry#getValue()
	 * @see #getEntry()
	 * @generated
	 */
	EAttribute getEntry_Value();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal <em>Proposal</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Proposal</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal
	 * @generated
	 */
	EClass getProposal();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getDisplayString <em>Display String</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Display String</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getDisplayString()
	 * @see #getProposal()
	 * @generated
	 */
	EAttribute getProposal_DisplayString();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getText <em>Text</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Text</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getText()
	 * @see #getProposal()
	 * @generated
	 */
	EAttribute getProposal_Text();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getType <em>Type</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Type</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getType()
	 * @see #getProposal()
	 * @generated
	 */
	EAttribute getProposal_Type();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getIconUrl <em>Icon Url</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Icon Url</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getIconUrl()
	 * @see #getProposal()
	 * @generated
	 */
	EAttribute getProposal_IconUrl();

	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getSelection <em>Selection</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference '<em>Selection</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getSelection()
	 * @see #getProposal()
	 * @generated
	 */
	EReference getProposal_Selection();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getNext <em>Next</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Next</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getNext()
	 * @see #getProposal()
	 * @generated
	 */
	EReference getProposal_Next();

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getAdditionalInfo <em>Additional Info</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Additional Info</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal#getAdditionalInfo()
	 * @see #getProposal()
	 * @generated
	 */
	EReference getProposal_AdditionalInfo();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalImpl <em>Proposal Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Proposal Facade</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalImpl
	 * @generated
	 */
	EClass getProposalFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker <em>Marker</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Marker</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Marker
	 * @generated
	 */
	EClass getMarker();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getFrom <em>From</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>From</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Marker#getFrom()
	 * @see #getMarker()
	 * @generated
	 */
	EAttribute getMarker_From();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker#getTill <em>Till</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Till</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.Marker#getTill()
	 * @see #getMarker()
	 * @generated
	 */
	EAttribute getMarker_Till();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl <em>Marker Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Marker Facade</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl
	 * @generated
	 */
	EClass getMarkerFacade();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup <em>Proposal Group</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Proposal Group</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup
	 * @generated
	 */
	EClass getProposalGroup();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getTitle <em>Title</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Title</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getTitle()
	 * @see #getProposalGroup()
	 * @generated
	 */
	EAttribute getProposalGroup_Title();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getProposals <em>Proposals</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the containment reference list '<em>Proposals</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup#getProposals()
	 * @see #getProposalGroup()
	 * @generated
	 */
	EReference getProposalGroup_Proposals();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalGroupImpl <em>Proposal Group Facade</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Proposal Group Facade</em>'.
	 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalGroupImpl
	 * @generated
	 */
	EClass getProposalGroupFacade();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	DtosFactory getDtosFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each operation of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals
	{
		/**
		 * The meta object literal for the '{@link java.util.Map.Entry <em>Entry</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see java.util.Map.Entry
		 * @see java.util.Map
		 * @generated
		 */
		EClass ENTRY = eINSTANCE.getEntry();

		/**
		 * The meta object literal for the '<em><b>Key</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ENTRY__KEY = eINSTANCE.getEntry_Key();

		/**
		 * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute ENTRY__VALUE = eINSTANCE.getEntry_Value();

		/**
		 * The meta object literal for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Proposal <em>Proposal</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.Proposal
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposal()
		 * @generated
		 */
		EClass PROPOSAL = eINSTANCE.getProposal();

		/**
		 * The meta object literal for the '<em><b>Display String</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROPOSAL__DISPLAY_STRING = eINSTANCE.getProposal_DisplayString();

		/**
		 * The meta object literal for the '<em><b>Text</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROPOSAL__TEXT = eINSTANCE.getProposal_Text();

		/**
		 * The meta object literal for the '<em><b>Type</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROPOSAL__TYPE = eINSTANCE.getProposal_Type();

		/**
		 * The meta object literal for the '<em><b>Icon Url</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROPOSAL__ICON_URL = eINSTANCE.getProposal_IconUrl();

		/**
		 * The meta object literal for the '<em><b>Selection</b></em>' containment reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference PROPOSAL__SELECTION = eINSTANCE.getProposal_Selection();

		/**
		 * The meta object literal for the '<em><b>Next</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference PROPOSAL__NEXT = eINSTANCE.getProposal_Next();

		/**
		 * The meta object literal for the '<em><b>Additional Info</b></em>' reference feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference PROPOSAL__ADDITIONAL_INFO = eINSTANCE.getProposal_AdditionalInfo();

		/**
		 * The meta object literal for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalImpl <em>Proposal Facade</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalImpl
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposalFacade()
		 * @generated
		 */
		EClass PROPOSAL_FACADE = eINSTANCE.getProposalFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.Marker <em>Marker</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.Marker
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getMarker()
		 * @generated
		 */
		EClass MARKER = eINSTANCE.getMarker();

		/**
		 * The meta object literal for the '<em><b>From</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MARKER__FROM = eINSTANCE.getMarker_From();

		/**
		 * The meta object literal for the '<em><b>Till</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute MARKER__TILL = eINSTANCE.getMarker_Till();

		/**
		 * The meta object literal for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl <em>Marker Facade</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.MarkerImpl
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getMarkerFacade()
		 * @generated
		 */
		EClass MARKER_FACADE = eINSTANCE.getMarkerFacade();

		/**
		 * The meta object literal for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup <em>Proposal Group</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposalGroup()
		 * @generated
		 */
		EClass PROPOSAL_GROUP = eINSTANCE.getProposalGroup();

		/**
		 * The meta object literal for the '<em><b>Title</b></em>' attribute feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EAttribute PROPOSAL_GROUP__TITLE = eINSTANCE.getProposalGroup_Title();

		/**
		 * The meta object literal for the '<em><b>Proposals</b></em>' containment reference list feature.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @generated
		 */
		EReference PROPOSAL_GROUP__PROPOSALS = eINSTANCE.getProposalGroup_Proposals();

		/**
		 * The meta object literal for the '{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalGroupImpl <em>Proposal Group Facade</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.ProposalGroupImpl
		 * @see com.ibm.team.qp.cql.workitem.web.dtos.impl.DtosPackageImpl#getProposalGroupFacade()
		 * @generated
		 */
		EClass PROPOSAL_GROUP_FACADE = eINSTANCE.getProposalGroupFacade();

	}

} //DtosPackage
