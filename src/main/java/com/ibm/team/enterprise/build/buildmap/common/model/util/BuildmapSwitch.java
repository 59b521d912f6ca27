package com.ibm.team.enterprise.build.buildmap.common.model.util;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfoHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletionHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage
 * @generated
 */
public class BuildmapSwitch {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static BuildmapPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public BuildmapSwitch() {
		if (modelPackage == null) {
			modelPackage = BuildmapPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			List eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: {
				BuildMap buildMap = (BuildMap)theEObject;
				Object result = caseBuildMap(buildMap);
				if (result == null) result = caseAuditable(buildMap);
				if (result == null) result = caseBuildMapHandle(buildMap);
				if (result == null) result = caseBuildMapFacade(buildMap);
				if (result == null) result = caseManagedItem(buildMap);
				if (result == null) result = caseAuditableHandle(buildMap);
				if (result == null) result = caseAuditableFacade(buildMap);
				if (result == null) result = caseBuildMapHandleFacade(buildMap);
				if (result == null) result = caseItem(buildMap);
				if (result == null) result = caseManagedItemHandle(buildMap);
				if (result == null) result = caseManagedItemFacade(buildMap);
				if (result == null) result = caseAuditableHandleFacade(buildMap);
				if (result == null) result = caseItemHandle(buildMap);
				if (result == null) result = caseItemFacade(buildMap);
				if (result == null) result = caseManagedItemHandleFacade(buildMap);
				if (result == null) result = caseItemHandleFacade(buildMap);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				BuildMapHandle buildMapHandle = (BuildMapHandle)theEObject;
				Object result = caseBuildMapHandle(buildMapHandle);
				if (result == null) result = caseAuditableHandle(buildMapHandle);
				if (result == null) result = caseBuildMapHandleFacade(buildMapHandle);
				if (result == null) result = caseManagedItemHandle(buildMapHandle);
				if (result == null) result = caseAuditableHandleFacade(buildMapHandle);
				if (result == null) result = caseItemHandle(buildMapHandle);
				if (result == null) result = caseManagedItemHandleFacade(buildMapHandle);
				if (result == null) result = caseItemHandleFacade(buildMapHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: {
				IBuildMapHandle buildMapHandleFacade = (IBuildMapHandle)theEObject;
				Object result = caseBuildMapHandleFacade(buildMapHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: {
				IBuildMap buildMapFacade = (IBuildMap)theEObject;
				Object result = caseBuildMapFacade(buildMapFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				InputBuildFile inputBuildFile = (InputBuildFile)theEObject;
				Object result = caseInputBuildFile(inputBuildFile);
				if (result == null) result = caseAuditable(inputBuildFile);
				if (result == null) result = caseInputBuildFileHandle(inputBuildFile);
				if (result == null) result = caseInputBuildFileFacade(inputBuildFile);
				if (result == null) result = caseManagedItem(inputBuildFile);
				if (result == null) result = caseAuditableHandle(inputBuildFile);
				if (result == null) result = caseAuditableFacade(inputBuildFile);
				if (result == null) result = caseInputBuildFileHandleFacade(inputBuildFile);
				if (result == null) result = caseItem(inputBuildFile);
				if (result == null) result = caseManagedItemHandle(inputBuildFile);
				if (result == null) result = caseManagedItemFacade(inputBuildFile);
				if (result == null) result = caseAuditableHandleFacade(inputBuildFile);
				if (result == null) result = caseItemHandle(inputBuildFile);
				if (result == null) result = caseItemFacade(inputBuildFile);
				if (result == null) result = caseManagedItemHandleFacade(inputBuildFile);
				if (result == null) result = caseItemHandleFacade(inputBuildFile);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				InputBuildFileHandle inputBuildFileHandle = (InputBuildFileHandle)theEObject;
				Object result = caseInputBuildFileHandle(inputBuildFileHandle);
				if (result == null) result = caseAuditableHandle(inputBuildFileHandle);
				if (result == null) result = caseInputBuildFileHandleFacade(inputBuildFileHandle);
				if (result == null) result = caseManagedItemHandle(inputBuildFileHandle);
				if (result == null) result = caseAuditableHandleFacade(inputBuildFileHandle);
				if (result == null) result = caseItemHandle(inputBuildFileHandle);
				if (result == null) result = caseManagedItemHandleFacade(inputBuildFileHandle);
				if (result == null) result = caseItemHandleFacade(inputBuildFileHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 6: {
				IInputBuildFileHandle inputBuildFileHandleFacade = (IInputBuildFileHandle)theEObject;
				Object result = caseInputBuildFileHandleFacade(inputBuildFileHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 7: {
				IInputBuildFile inputBuildFileFacade = (IInputBuildFile)theEObject;
				Object result = caseInputBuildFileFacade(inputBuildFileFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				OutputBuildFile outputBuildFile = (OutputBuildFile)theEObject;
				Object result = caseOutputBuildFile(outputBuildFile);
				if (result == null) result = caseAuditable(outputBuildFile);
				if (result == null) result = caseOutputBuildFileHandle(outputBuildFile);
				if (result == null) result = caseOutputBuildFileFacade(outputBuildFile);
				if (result == null) result = caseManagedItem(outputBuildFile);
				if (result == null) result = caseAuditableHandle(outputBuildFile);
				if (result == null) result = caseAuditableFacade(outputBuildFile);
				if (result == null) result = caseOutputBuildFileHandleFacade(outputBuildFile);
				if (result == null) result = caseItem(outputBuildFile);
				if (result == null) result = caseManagedItemHandle(outputBuildFile);
				if (result == null) result = caseManagedItemFacade(outputBuildFile);
				if (result == null) result = caseAuditableHandleFacade(outputBuildFile);
				if (result == null) result = caseItemHandle(outputBuildFile);
				if (result == null) result = caseItemFacade(outputBuildFile);
				if (result == null) result = caseManagedItemHandleFacade(outputBuildFile);
				if (result == null) result = caseItemHandleFacade(outputBuildFile);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				OutputBuildFileHandle outputBuildFileHandle = (OutputBuildFileHandle)theEObject;
				Object result = caseOutputBuildFileHandle(outputBuildFileHandle);
				if (result == null) result = caseAuditableHandle(outputBuildFileHandle);
				if (result == null) result = caseOutputBuildFileHandleFacade(outputBuildFileHandle);
				if (result == null) result = caseManagedItemHandle(outputBuildFileHandle);
				if (result == null) result = caseAuditableHandleFacade(outputBuildFileHandle);
				if (result == null) result = caseItemHandle(outputBuildFileHandle);
				if (result == null) result = caseManagedItemHandleFacade(outputBuildFileHandle);
				if (result == null) result = caseItemHandleFacade(outputBuildFileHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				IOutputBuildFileHandle outputBuildFileHandleFacade = (IOutputBuildFileHandle)theEObject;
				Object result = caseOutputBuildFileHandleFacade(outputBuildFileHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				IOutputBuildFile outputBuildFileFacade = (IOutputBuildFile)theEObject;
				Object result = caseOutputBuildFileFacade(outputBuildFileFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				MigrationInfo migrationInfo = (MigrationInfo)theEObject;
				Object result = caseMigrationInfo(migrationInfo);
				if (result == null) result = caseSimpleItem(migrationInfo);
				if (result == null) result = caseMigrationInfoHandle(migrationInfo);
				if (result == null) result = caseManagedItem(migrationInfo);
				if (result == null) result = caseSimpleItemHandle(migrationInfo);
				if (result == null) result = caseSimpleItemFacade(migrationInfo);
				if (result == null) result = caseItem(migrationInfo);
				if (result == null) result = caseManagedItemHandle(migrationInfo);
				if (result == null) result = caseManagedItemFacade(migrationInfo);
				if (result == null) result = caseSimpleItemHandleFacade(migrationInfo);
				if (result == null) result = caseItemHandle(migrationInfo);
				if (result == null) result = caseItemFacade(migrationInfo);
				if (result == null) result = caseManagedItemHandleFacade(migrationInfo);
				if (result == null) result = caseItemHandleFacade(migrationInfo);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				MigrationInfoHandle migrationInfoHandle = (MigrationInfoHandle)theEObject;
				Object result = caseMigrationInfoHandle(migrationInfoHandle);
				if (result == null) result = caseSimpleItemHandle(migrationInfoHandle);
				if (result == null) result = caseManagedItemHandle(migrationInfoHandle);
				if (result == null) result = caseSimpleItemHandleFacade(migrationInfoHandle);
				if (result == null) result = caseItemHandle(migrationInfoHandle);
				if (result == null) result = caseManagedItemHandleFacade(migrationInfoHandle);
				if (result == null) result = caseItemHandleFacade(migrationInfoHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				QueuedDeletion queuedDeletion = (QueuedDeletion)theEObject;
				Object result = caseQueuedDeletion(queuedDeletion);
				if (result == null) result = caseSimpleItem(queuedDeletion);
				if (result == null) result = caseQueuedDeletionHandle(queuedDeletion);
				if (result == null) result = caseManagedItem(queuedDeletion);
				if (result == null) result = caseSimpleItemHandle(queuedDeletion);
				if (result == null) result = caseSimpleItemFacade(queuedDeletion);
				if (result == null) result = caseItem(queuedDeletion);
				if (result == null) result = caseManagedItemHandle(queuedDeletion);
				if (result == null) result = caseManagedItemFacade(queuedDeletion);
				if (result == null) result = caseSimpleItemHandleFacade(queuedDeletion);
				if (result == null) result = caseItemHandle(queuedDeletion);
				if (result == null) result = caseItemFacade(queuedDeletion);
				if (result == null) result = caseManagedItemHandleFacade(queuedDeletion);
				if (result == null) result = caseItemHandleFacade(queuedDeletion);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				QueuedDeletionHandle queuedDeletionHandle = (QueuedDeletionHandle)theEObject;
				Object result = caseQueuedDeletionHandle(queuedDeletionHandle);
				if (result == null) result = caseSimpleItemHandle(queuedDeletionHandle);
				if (result == null) result = caseManagedItemHandle(queuedDeletionHandle);
				if (result == null) result = caseSimpleItemHandleFacade(queuedDeletionHandle);
				if (result == null) result = caseItemHandle(queuedDeletionHandle);
				if (result == null) result = caseManagedItemHandleFacade(queuedDeletionHandle);
				if (result == null) result = caseItemHandleFacade(queuedDeletionHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 16: {
				BuildLog buildLog = (BuildLog)theEObject;
				Object result = caseBuildLog(buildLog);
				if (result == null) result = caseSimpleItem(buildLog);
				if (result == null) result = caseBuildLogHandle(buildLog);
				if (result == null) result = caseBuildLogFacade(buildLog);
				if (result == null) result = caseManagedItem(buildLog);
				if (result == null) result = caseSimpleItemHandle(buildLog);
				if (result == null) result = caseSimpleItemFacade(buildLog);
				if (result == null) result = caseBuildLogHandleFacade(buildLog);
				if (result == null) result = caseItem(buildLog);
				if (result == null) result = caseManagedItemHandle(buildLog);
				if (result == null) result = caseManagedItemFacade(buildLog);
				if (result == null) result = caseSimpleItemHandleFacade(buildLog);
				if (result == null) result = caseItemHandle(buildLog);
				if (result == null) result = caseItemFacade(buildLog);
				if (result == null) result = caseManagedItemHandleFacade(buildLog);
				if (result == null) result = caseItemHandleFacade(buildLog);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 17: {
				BuildLogHandle buildLogHandle = (BuildLogHandle)theEObject;
				Object result = caseBuildLogHandle(buildLogHandle);
				if (result == null) result = caseSimpleItemHandle(buildLogHandle);
				if (result == null) result = caseBuildLogHandleFacade(buildLogHandle);
				if (result == null) result = caseManagedItemHandle(buildLogHandle);
				if (result == null) result = caseSimpleItemHandleFacade(buildLogHandle);
				if (result == null) result = caseItemHandle(buildLogHandle);
				if (result == null) result = caseManagedItemHandleFacade(buildLogHandle);
				if (result == null) result = caseItemHandleFacade(buildLogHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 18: {
				IBuildLogHandle buildLogHandleFacade = (IBuildLogHandle)theEObject;
				Object result = caseBuildLogHandleFacade(buildLogHandleFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 19: {
				IBuildLog buildLogFacade = (IBuildLog)theEObject;
				Object result = caseBuildLogFacade(buildLogFacade);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Build Map</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Build Map</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildMap(BuildMap object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Build Map Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Build Map Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildMapHandle(BuildMapHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IBuild Map Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IBuild Map Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildMapHandleFacade(IBuildMapHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IBuild Map</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IBuild Map</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildMapFacade(IBuildMap object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Input Build File</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Input Build File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseInputBuildFile(InputBuildFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Input Build File Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Input Build File Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseInputBuildFileHandle(InputBuildFileHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IInput Build File Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IInput Build File Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseInputBuildFileHandleFacade(IInputBuildFileHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IInput Build File</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IInput Build File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseInputBuildFileFacade(IInputBuildFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Output Build File</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Output Build File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseOutputBuildFile(OutputBuildFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Output Build File Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Output Build File Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseOutputBuildFileHandle(OutputBuildFileHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IOutput Build File Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IOutput Build File Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseOutputBuildFileHandleFacade(IOutputBuildFileHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IOutput Build File</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IOutput Build File</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseOutputBuildFileFacade(IOutputBuildFile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Migration Info</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Migration Info</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseMigrationInfo(MigrationInfo object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Migration Info Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Migration Info Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseMigrationInfoHandle(MigrationInfoHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Queued Deletion</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Queued Deletion</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseQueuedDeletion(QueuedDeletion object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Queued Deletion Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Queued Deletion Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseQueuedDeletionHandle(QueuedDeletionHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Build Log</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Build Log</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildLog(BuildLog object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Build Log Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Build Log Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildLogHandle(BuildLogHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IBuild Log Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IBuild Log Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildLogHandleFacade(IBuildLogHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IBuild Log</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IBuild Log</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseBuildLogFacade(IBuildLog object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IItem Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IItem Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItemHandle(ItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IItem</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IItem</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseItem(Item object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IManaged Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IManaged Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IManaged Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IManaged Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IAuditable Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IAuditable Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditableHandleFacade(IAuditableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Auditable Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditableHandle(AuditableHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>IAuditable</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>IAuditable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditableFacade(IAuditable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Auditable</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Auditable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseAuditable(Auditable object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ISimple Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>ISimple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>ISimple Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>ISimple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public Object caseSimpleItem(SimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 * @generated
	 */
	public Object defaultCase(EObject object) {
		return null;
	}

}
