/*
 * Builds the server-split model objects and turns the model's enum data types into strings and
 * back, choosing the branch by classifier ID. init() first asks the global EMF package registry
 * for a factory registered under "com.ibm.team.serversplit" and only constructs its own instance
 * when none is found. create() sends each accepted class ID to a create method that returns a new
 * implementation object. createFromString() and convertToString() send data type IDs 16 to 18 to
 * per-enum helpers that parse with the enum's get lookup and print with toString.
 */
package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.serversplit.common.model.RoutedItem;
import com.ibm.team.serversplit.common.model.RoutedItemHandle;
import com.ibm.team.serversplit.common.model.RoutedProjectArea;
import com.ibm.team.serversplit.common.model.RoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.ServerSplitActivity;
import com.ibm.team.serversplit.common.model.ServerSplitActivityHandle;
import com.ibm.team.serversplit.common.model.ServerSplitOperation;
import com.ibm.team.serversplit.common.model.ServerSplitPhase;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServerSplitTask;
import com.ibm.team.serversplit.common.model.ServerSplitTaskHandle;
import com.ibm.team.serversplit.common.model.ServersplitFactory;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ServersplitFactoryImpl extends EFactoryImpl implements ServersplitFactory {
    /**
     * Creates the default factory implementation.
     */
    public static ServersplitFactory init() {
        // A registered factory of another type fails the cast with a ClassCastException, which the
        // catch below logs, so the code then falls through to the fallback just as it does for a
        // missing registration.
        try {
            ServersplitFactory theServersplitFactory = (ServersplitFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.serversplit"); 
            if (theServersplitFactory != null) {
                return theServersplitFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached when the registry has no factory or the lookup threw, so every such call yields
        // a new instance that is not stored in the registry.
        return new ServersplitFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public ServersplitFactoryImpl() {
        super();
    }

    /**
     * Only IDs 0, 1, 4, 5, 8, 9, 12 and 13 produce objects; for example, an EClass whose
     * getClassifierID() is 8 returns a new RoutedItemImpl, while an ID such as 2 reaches the
     * default branch and throws IllegalArgumentException naming the class.
     */
    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createServerSplitTask();
            case 1: return (EObject)createServerSplitTaskHandle();
            case 4: return (EObject)createServerSplitActivity();
            case 5: return (EObject)createServerSplitActivityHandle();
            case 8: return (EObject)createRoutedItem();
            case 9: return (EObject)createRoutedItemHandle();
            case 12: return (EObject)createRoutedProjectArea();
            case 13: return (EObject)createRoutedProjectAreaHandle();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Only data type IDs 16, 17 and 18 are accepted; each goes to a helper that throws on an
     * unknown literal rather than returning null.
     */
    public Object createFromString(EDataType eDataType, String initialValue) {
        switch (eDataType.getClassifierID()) {
            case 16:
                return createServerSplitOperationFromString(eDataType, initialValue);
            case 17:
                return createServerSplitPhaseFromString(eDataType, initialValue);
            case 18:
                return createServerSplitStateFromString(eDataType, initialValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Mirrors createFromString with the same three IDs, so a data type that one method accepts is
     * also accepted by the other.
     */
    public String convertToString(EDataType eDataType, Object instanceValue) {
        switch (eDataType.getClassifierID()) {
            case 16:
                return convertServerSplitOperationToString(eDataType, instanceValue);
            case 17:
                return convertServerSplitPhaseToString(eDataType, instanceValue);
            case 18:
                return convertServerSplitStateToString(eDataType, instanceValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    /**
     * This and the other create methods build a new object on every call and keep no reference to
     * it, so callers own the result.
     */
    public ServerSplitTask createServerSplitTask() {
        ServerSplitTaskImpl serverSplitTask = new ServerSplitTaskImpl();
        return serverSplitTask;
    }

    public ServerSplitTaskHandle createServerSplitTaskHandle() {
        ServerSplitTaskHandleImpl serverSplitTaskHandle = new ServerSplitTaskHandleImpl();
        return serverSplitTaskHandle;
    }

    public ServerSplitActivity createServerSplitActivity() {
        ServerSplitActivityImpl serverSplitActivity = new ServerSplitActivityImpl();
        return serverSplitActivity;
    }

    public ServerSplitActivityHandle createServerSplitActivityHandle() {
        ServerSplitActivityHandleImpl serverSplitActivityHandle = new ServerSplitActivityHandleImpl();
        return serverSplitActivityHandle;
    }

    public RoutedItem createRoutedItem() {
        RoutedItemImpl routedItem = new RoutedItemImpl();
        return routedItem;
    }

    public RoutedItemHandle createRoutedItemHandle() {
        RoutedItemHandleImpl routedItemHandle = new RoutedItemHandleImpl();
        return routedItemHandle;
    }

    public RoutedProjectArea createRoutedProjectArea() {
        RoutedProjectAreaImpl routedProjectArea = new RoutedProjectAreaImpl();
        return routedProjectArea;
    }

    public RoutedProjectAreaHandle createRoutedProjectAreaHandle() {
        RoutedProjectAreaHandleImpl routedProjectAreaHandle = new RoutedProjectAreaHandleImpl();
        return routedProjectAreaHandle;
    }

    public ServerSplitOperation createServerSplitOperationFromString(EDataType eDataType, String initialValue) {
    // A null result from get means the literal is not one of this enum's values; it is turned into
    // an IllegalArgumentException that names both the value and the data type.
    ServerSplitOperation result = ServerSplitOperation.get(initialValue);
    if (result == null) throw new IllegalArgumentException(
      "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    return result;
    }

    public String convertServerSplitOperationToString(EDataType eDataType, Object instanceValue) {
        // A null value gives null rather than throwing; any other value is printed with its own
        // toString.
        return instanceValue == null ? null : instanceValue.toString();
    }

    public ServerSplitPhase createServerSplitPhaseFromString(EDataType eDataType, String initialValue) {
    // Same lookup-or-throw rule as the operation parser, applied to the phase enum.
    ServerSplitPhase result = ServerSplitPhase.get(initialValue);
    if (result == null) throw new IllegalArgumentException(
      "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    return result;
    }

    public String convertServerSplitPhaseToString(EDataType eDataType, Object instanceValue) {
        return instanceValue == null ? null : instanceValue.toString();
    }

    public ServerSplitState createServerSplitStateFromString(EDataType eDataType, String initialValue) {
    // Same lookup-or-throw rule, applied to the state enum.
    ServerSplitState result = ServerSplitState.get(initialValue);
    if (result == null) throw new IllegalArgumentException(
      "The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
    return result;
    }

    public String convertServerSplitStateToString(EDataType eDataType, Object instanceValue) {
        return instanceValue == null ? null : instanceValue.toString();
    }

    public ServersplitPackage getServersplitPackage() {
        // Returns the package this factory instance is attached to, cast to the server-split
        // package type, whereas the static getPackage below always returns the eINSTANCE
        // singleton.
        return (ServersplitPackage)getEPackage();
    }

    public static ServersplitPackage getPackage() {
        return ServersplitPackage.eINSTANCE;
    }

} //ServersplitFactoryImpl
