/*
 * Builds the history model's objects and turns change event types to and from text. init looks up
 * the factory registered for the package namespace URI and falls back to a new instance, while
 * create, createFromString and convertToString dispatch on the classifier ID from HistoryPackage
 * and throw IllegalArgumentException for any classifier they do not handle. Event types round-trip
 * through their literals, so "DELETED" becomes DELETED_LITERAL and back.
 */
package com.ibm.rqm.integration.common.history.dto.impl;

import com.ibm.rqm.integration.common.history.dto.ChangeEntry;
import com.ibm.rqm.integration.common.history.dto.ChangeEvent;
import com.ibm.rqm.integration.common.history.dto.ChangeEventType;
import com.ibm.rqm.integration.common.history.dto.ChangeLog;
import com.ibm.rqm.integration.common.history.dto.HistoryDTO;
import com.ibm.rqm.integration.common.history.dto.HistoryFactory;
import com.ibm.rqm.integration.common.history.dto.HistoryPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the history model, and reads and writes its event types as text.
 */
public class HistoryFactoryImpl extends EFactoryImpl implements HistoryFactory {

	/**
	 * Returns the factory registered for the model's namespace, or a new one.
	 */
	public static HistoryFactory init() {
		// Any exception from the registry lookup or the cast to HistoryFactory is logged, not
		// thrown, and a new factory is returned, as it is when no factory is registered.
		try {
			HistoryFactory theHistoryFactory = (HistoryFactory)EPackage.Registry.INSTANCE.getEFactory(HistoryPackage.eNS_URI);
			if (theHistoryFactory != null) {
				return theHistoryFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new HistoryFactoryImpl();
	}

	public HistoryFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Each case makes a new, unfilled implementation object; any other classifier ID,
		// including data types such as the event type, falls to the exception.
		switch (eClass.getClassifierID()) {
			case HistoryPackage.CHANGE_LOG: return (EObject)createChangeLog();
			case HistoryPackage.CHANGE_ENTRY: return (EObject)createChangeEntry();
			case HistoryPackage.CHANGE_EVENT: return (EObject)createChangeEvent();
			case HistoryPackage.HISTORY_DTO: return (EObject)createHistoryDTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case HistoryPackage.CHANGE_EVENT_TYPE:
				return createChangeEventTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case HistoryPackage.CHANGE_EVENT_TYPE:
				return convertChangeEventTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ChangeLog createChangeLog() {
		ChangeLogImpl changeLog = new ChangeLogImpl();
		return changeLog;
	}

	public ChangeEntry createChangeEntry() {
		ChangeEntryImpl changeEntry = new ChangeEntryImpl();
		return changeEntry;
	}

	public ChangeEvent createChangeEvent() {
		ChangeEventImpl changeEvent = new ChangeEventImpl();
		return changeEvent;
	}

	public HistoryDTO createHistoryDTO() {
		HistoryDTOImpl historyDTO = new HistoryDTOImpl();
		return historyDTO;
	}

	/**
	 * Matches the literal exactly and case-sensitively through ChangeEventType.get; a null or
	 * unknown string, such as "added", finds no match and throws IllegalArgumentException naming
	 * the value and the data type.
	 */
	public ChangeEventType createChangeEventTypeFromString(EDataType eDataType, String initialValue) {
		ChangeEventType result = ChangeEventType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result;
	}

	public String convertChangeEventTypeToString(EDataType eDataType, Object instanceValue) {
		// Uses the enumerator's toString, which gives its literal; a null value stays null instead
		// of failing.
		return instanceValue == null ? null : instanceValue.toString();
	}

} //HistoryFactoryImpl
