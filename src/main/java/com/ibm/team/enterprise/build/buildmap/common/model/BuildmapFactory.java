package com.ibm.team.enterprise.build.buildmap.common.model;

import com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildmapFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a
 * create method for each non-abstract class of the model. <!--
 * end-user-doc -->
 * 
 * @see com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage
 * @generated
 */
public interface BuildmapFactory extends EFactory
{
	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	BuildmapFactory eINSTANCE = BuildmapFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Build Map</em>'. <!-- begin-user-doc
	 * -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Map</em>'.
	 * @generated
	 */
	BuildMap createBuildMap();

	/**
	 * Returns a new object of class '<em>Build Map Handle</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Build Map Handle</em>'.
	 * @generated
	 */
	BuildMapHandle createBuildMapHandle();

	/**
	 * Returns a new object of class '<em>Input Build File</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Input Build File</em>'.
	 * @generated
	 */
	InputBuildFile createInputBuildFile();

	/**
	 * Returns a new object of class '<em>Input Build File Handle</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Input Build File Handle</em>'.
	 * @generated
	 */
	InputBuildFileHandle createInputBuildFileHandle();

	/**
	 * Returns a new object of class '<em>Output Build File</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Output Build File</em>'.
	 * @generated
	 */
	OutputBuildFile createOutputBuildFile();

	/**
	 * Returns a new object of class '<em>Output Build File Handle</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Output Build File Handle</em>'.
	 * @generated
	 */
	OutputBuildFileHandle createOutputBuildFileHandle();

	/**
	 * Returns a new object of class '<em>Migration Info</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Migration Info</em>'.
	 * @generated
	 */
	MigrationInfo createMigrationInfo();

	/**
	 * Returns a new object of class '<em>Migration Info Handle</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Migration Info Handle</em>'.
	 * @generated
	 */
	MigrationInfoHandle createMigrationInfoHandle();

	/**
	 * Returns a new object of class '<em>Queued Deletion</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Queued Deletion</em>'.
	 * @generated
	 */
	QueuedDeletion createQueuedDeletion();

	/**
	 * Returns a new object of class '<em>Queued Deletion Handle</em>'. <!--
	 * begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>Queued Deletion Handle</em>'.
	 * @generated
	 */
	QueuedDeletionHandle createQueuedDeletionHandle();

    /**
     * Returns a new object of class '<em>Build Log</em>'. <!--
     * begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Build Log</em>'.
     * @generated
     */
    BuildLog createBuildLog();

    /**
     * Returns a new object of class '<em>Build Log Handle</em>'. <!--
     * begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return a new object of class '<em>Build Log Handle</em>'.
     * @generated
     */
    BuildLogHandle createBuildLogHandle();

    /**
	 * Returns the package supported by this factory. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	BuildmapPackage getBuildmapPackage();

} // BuildmapFactory
