/*
 * Creates the build-map model objects and converts the single enum data type to and from text. The
 * static init() method first looks for a factory already registered under the package namespace in
 * the global EPackage registry, and builds a new one only when none is found. The create method
 * turns an EClass into an instance by switching on its classifier ID, with one creator for each
 * concrete item and handle type. Both createFromString and convertToString handle only classifier
 * ID 20, the migration-state enum, and reject every other ID.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapFactory;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfoHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationState;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletionHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class BuildmapFactoryImpl extends EFactoryImpl implements BuildmapFactory {

    /**
     * Creates the default factory implementation.
     */
    public static BuildmapFactory init() {

        // Any exception from the registry lookup or from the cast is caught here, so init() still
        // returns a usable factory.
        try {

            // The cast throws ClassCastException if a different factory type is registered under
            // this namespace; the catch block below handles that case too.
            BuildmapFactory theBuildmapFactory = (BuildmapFactory) EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.enterprise.build.buildmap");
            if (theBuildmapFactory != null) {

                return theBuildmapFactory;

            }

        } catch (Exception exception) {
            // The exception is only logged and not rethrown, so control falls through to build a
            // new factory.
            EcorePlugin.INSTANCE.log(exception);
        }

        // This point is reached when no factory is registered or the lookup failed. The new
        // instance is returned without being added to the registry.
        return new BuildmapFactoryImpl();

    }

    /**
     * Creates an instance of the factory.
     */
    public BuildmapFactoryImpl() {

        super();

    }

    public EObject create(EClass eClass) {

        // The classifier ID chooses the creator. For example, an EClass with ID 4 reaches
        // createInputBuildFile and gets a new InputBuildFileImpl.
        switch (eClass.getClassifierID()) {

        case 0:
            return (EObject) createBuildMap();

        case 1:
            return (EObject) createBuildMapHandle();

        case 4:
            return (EObject) createInputBuildFile();

        case 5:
            return (EObject) createInputBuildFileHandle();

        case 8:
            return (EObject) createOutputBuildFile();

        case 9:
            return (EObject) createOutputBuildFileHandle();

        case 12:
            return (EObject) createMigrationInfo();

        case 13:
            return (EObject) createMigrationInfoHandle();

        case 14:
            return (EObject) createQueuedDeletion();

        case 15:
            return (EObject) createQueuedDeletionHandle();

        case 16:
            return (EObject) createBuildLog();

        case 17:
            return (EObject) createBuildLogHandle();
        // IDs without a case, such as 2 or 3, cannot be created here and cause an exception that
        // carries the class name.
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }

    }

    /**
     * Only the migration-state data type (ID 20) can be parsed. Any other data type throws instead
     * of returning null.
     */
    public Object createFromString(EDataType eDataType, String initialValue) {

        switch (eDataType.getClassifierID()) {

        case 20:
            return createMigrationStateFromString(eDataType, initialValue);
        default:
            throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }

    }

    /**
     * This is the inverse of createFromString and uses the same classifier check, so only ID 20 is
     * accepted.
     */
    public String convertToString(EDataType eDataType, Object instanceValue) {

        switch (eDataType.getClassifierID()) {

        case 20:
            return convertMigrationStateToString(eDataType, instanceValue);
        default:
            throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }

    }

    public BuildMap createBuildMap() {

        BuildMapImpl buildMap = new BuildMapImpl();
        return buildMap;

    }

    public BuildMapHandle createBuildMapHandle() {

        BuildMapHandleImpl buildMapHandle = new BuildMapHandleImpl();
        return buildMapHandle;

    }

    public InputBuildFile createInputBuildFile() {

        InputBuildFileImpl inputBuildFile = new InputBuildFileImpl();
        return inputBuildFile;

    }

    public InputBuildFileHandle createInputBuildFileHandle() {

        InputBuildFileHandleImpl inputBuildFileHandle = new InputBuildFileHandleImpl();
        return inputBuildFileHandle;

    }

    public OutputBuildFile createOutputBuildFile() {

        OutputBuildFileImpl outputBuildFile = new OutputBuildFileImpl();
        return outputBuildFile;

    }

    public OutputBuildFileHandle createOutputBuildFileHandle() {

        OutputBuildFileHandleImpl outputBuildFileHandle = new OutputBuildFileHandleImpl();
        return outputBuildFileHandle;

    }

    public MigrationInfo createMigrationInfo() {

        MigrationInfoImpl migrationInfo = new MigrationInfoImpl();
        return migrationInfo;

    }

    public MigrationInfoHandle createMigrationInfoHandle() {

        MigrationInfoHandleImpl migrationInfoHandle = new MigrationInfoHandleImpl();
        return migrationInfoHandle;

    }

    public QueuedDeletion createQueuedDeletion() {

        QueuedDeletionImpl queuedDeletion = new QueuedDeletionImpl();
        return queuedDeletion;

    }

    public QueuedDeletionHandle createQueuedDeletionHandle() {

        QueuedDeletionHandleImpl queuedDeletionHandle = new QueuedDeletionHandleImpl();
        return queuedDeletionHandle;

    }

    public BuildLog createBuildLog() {

        BuildLogImpl buildLog = new BuildLogImpl();
        return buildLog;

    }

    public BuildLogHandle createBuildLogHandle() {

        BuildLogHandleImpl buildLogHandle = new BuildLogHandleImpl();
        return buildLogHandle;

    }

    public MigrationState createMigrationStateFromString(EDataType eDataType, String initialValue) {

        // MigrationState.get resolves the text to an enumerator and returns null when nothing
        // matches.
        MigrationState result = MigrationState.get(initialValue);
        // An unknown string is rejected, not passed on as null, so callers of createFromString
        // never receive a null enumerator.
        if (result == null)
            throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
        return result;

    }

    public String convertMigrationStateToString(EDataType eDataType, Object instanceValue) {

        // A null value becomes a null string, not "null". Any other value is rendered by its own
        // toString, which is expected to give text that MigrationState.get accepts.
        return instanceValue == null ? null : instanceValue.toString();

    }

    public BuildmapPackage getBuildmapPackage() {

        // This narrows the factory's bound EPackage to BuildmapPackage and fails with
        // ClassCastException if the factory was bound to a different package.
        return (BuildmapPackage) getEPackage();

    }

    public static BuildmapPackage getPackage() {

        // This static form does not depend on any factory instance and always returns the package
        // singleton.
        return BuildmapPackage.eINSTANCE;

    }

} // BuildmapFactoryImpl
