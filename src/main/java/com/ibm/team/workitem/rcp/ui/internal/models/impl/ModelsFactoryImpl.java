package com.ibm.team.workitem.rcp.ui.internal.models.impl;

import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistory;
import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistory;
import com.ibm.team.workitem.rcp.ui.internal.models.IntervalHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsFactory;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsPackage;
import com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel;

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
public class ModelsFactoryImpl extends EFactoryImpl implements ModelsFactory {
	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static ModelsFactory init() {
		try {
			ModelsFactory theModelsFactory = (ModelsFactory)EPackage.Registry.INSTANCE.getEFactory("http:///WorkItem_RCP_UI/models.ecore"); 
			if (theModelsFactory != null) {
				return theModelsFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ModelsFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ModelsFactoryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createWorkItemRCPUIModel();
			case 1: return (EObject)createIntervalHistory();
			case 2: return (EObject)createCategoryHistory();
			case 3: return (EObject)createCategoryHistoryEntry();
			case 4: return (EObject)createIntervalHistoryEntry();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public WorkItemRCPUIModel createWorkItemRCPUIModel() {
		WorkItemRCPUIModelImpl workItemRCPUIModel = new WorkItemRCPUIModelImpl();
		return workItemRCPUIModel;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IntervalHistory createIntervalHistory() {
		IntervalHistoryImpl intervalHistory = new IntervalHistoryImpl();
		return intervalHistory;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CategoryHistory createCategoryHistory() {
		CategoryHistoryImpl categoryHistory = new CategoryHistoryImpl();
		return categoryHistory;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CategoryHistoryEntry createCategoryHistoryEntry() {
		CategoryHistoryEntryImpl categoryHistoryEntry = new CategoryHistoryEntryImpl();
		return categoryHistoryEntry;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IntervalHistoryEntry createIntervalHistoryEntry() {
		IntervalHistoryEntryImpl intervalHistoryEntry = new IntervalHistoryEntryImpl();
		return intervalHistoryEntry;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ModelsPackage getModelsPackage() {
		return (ModelsPackage)getEPackage();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static ModelsPackage getPackage() {
		return ModelsPackage.eINSTANCE;
	}

} //ModelsFactoryImpl
