package com.ibm.rqm.integration.common.history.dto;

import com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface HistoryPackage extends EPackage {

	/**
	 * The package name.
	 * @generated
	 */
	String eNAME = "history";

	/**
	 * The package namespace URI.
	 * @generated
	 */
	String eNS_URI = "com.ibm.rqm.planning.history.dto";

	/**
	 * The package namespace name.
	 * @generated
	 */
	String eNS_PREFIX = "history";

	/**
	 * The singleton instance of the package.
	 * @generated
	 */
	HistoryPackage eINSTANCE = HistoryPackageImpl.init();

	/**
	 * The meta object id for the '{@link com.ibm.rqm.integration.common.history.dto.impl.ChangeLogImpl <em>Change Log</em>}' class.
	 * @see com.ibm.rqm.integration.common.history.dto.impl.ChangeLogImpl
	 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeLog()
	 * @generated
	 */
	int CHANGE_LOG = 0;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_LOG__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Modified Date</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_LOG__MODIFIED_DATE = 1;

	/**
	 * The feature id for the '<em><b>Change Entries</b></em>' containment reference list.
	 * @generated
	 * @ordered
	 */
	int CHANGE_LOG__CHANGE_ENTRIES = 2;

	/**
	 * The feature id for the '<em><b>Modified By</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_LOG__MODIFIED_BY = 3;

	/**
	 * The feature id for the '<em><b>Change Events</b></em>' containment reference list.
	 * @generated
	 * @ordered
	 */
	int CHANGE_LOG__CHANGE_EVENTS = 4;

	/**
	 * The feature id for the '<em><b>Modified By User Id</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_LOG__MODIFIED_BY_USER_ID = 5;

	/**
	 * The number of structural features of the '<em>Change Log</em>' class.
	 * @generated
	 * @ordered
	 */
	int CHANGE_LOG_FEATURE_COUNT = 6;

	/**
	 * The meta object id for the '{@link com.ibm.rqm.integration.common.history.dto.impl.ChangeEntryImpl <em>Change Entry</em>}' class.
	 * @see com.ibm.rqm.integration.common.history.dto.impl.ChangeEntryImpl
	 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeEntry()
	 * @generated
	 */
	int CHANGE_ENTRY = 1;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_ENTRY__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_ENTRY__NAME = 1;

	/**
	 * The feature id for the '<em><b>Old Value</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_ENTRY__OLD_VALUE = 2;

	/**
	 * The feature id for the '<em><b>New Value</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_ENTRY__NEW_VALUE = 3;

	/**
	 * The feature id for the '<em><b>Diff</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_ENTRY__DIFF = 4;

	/**
	 * The number of structural features of the '<em>Change Entry</em>' class.
	 * @generated
	 * @ordered
	 */
	int CHANGE_ENTRY_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.ibm.rqm.integration.common.history.dto.impl.ChangeEventImpl <em>Change Event</em>}' class.
	 * @see com.ibm.rqm.integration.common.history.dto.impl.ChangeEventImpl
	 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeEvent()
	 * @generated
	 */
	int CHANGE_EVENT = 2;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_EVENT__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_EVENT__NAME = 1;

	/**
	 * The feature id for the '<em><b>Event Type</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_EVENT__EVENT_TYPE = 2;

	/**
	 * The feature id for the '<em><b>Event</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int CHANGE_EVENT__EVENT = 3;

	/**
	 * The number of structural features of the '<em>Change Event</em>' class.
	 * @generated
	 * @ordered
	 */
	int CHANGE_EVENT_FEATURE_COUNT = 4;

	/**
	 * The meta object id for the '{@link com.ibm.rqm.integration.common.history.dto.impl.HistoryDTOImpl <em>DTO</em>}' class.
	 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryDTOImpl
	 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getHistoryDTO()
	 * @generated
	 */
	int HISTORY_DTO = 3;

	/**
	 * The feature id for the '<em><b>Internal Id</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int HISTORY_DTO__INTERNAL_ID = 0;

	/**
	 * The feature id for the '<em><b>Remaining</b></em>' attribute.
	 * @generated
	 * @ordered
	 */
	int HISTORY_DTO__REMAINING = 1;

	/**
	 * The feature id for the '<em><b>Change Logs</b></em>' containment reference list.
	 * @generated
	 * @ordered
	 */
	int HISTORY_DTO__CHANGE_LOGS = 2;

	/**
	 * The number of structural features of the '<em>DTO</em>' class.
	 * @generated
	 * @ordered
	 */
	int HISTORY_DTO_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.ibm.rqm.integration.common.history.dto.ChangeEventType <em>Change Event Type</em>}' enum.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEventType
	 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeEventType()
	 * @generated
	 */
	int CHANGE_EVENT_TYPE = 4;


	/**
	 * Returns the meta object for class '{@link com.ibm.rqm.integration.common.history.dto.ChangeLog <em>Change Log</em>}'.
	 * @return the meta object for class '<em>Change Log</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeLog
	 * @generated
	 */
	EClass getChangeLog();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeLog#getModifiedDate <em>Modified Date</em>}'.
	 * @return the meta object for the attribute '<em>Modified Date</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeLog#getModifiedDate()
	 * @see #getChangeLog()
	 * @generated
	 */
	EAttribute getChangeLog_ModifiedDate();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.rqm.integration.common.history.dto.ChangeLog#getChangeEntries <em>Change Entries</em>}'.
	 * @return the meta object for the containment reference list '<em>Change Entries</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeLog#getChangeEntries()
	 * @see #getChangeLog()
	 * @generated
	 */
	EReference getChangeLog_ChangeEntries();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeLog#getModifiedBy <em>Modified By</em>}'.
	 * @return the meta object for the attribute '<em>Modified By</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeLog#getModifiedBy()
	 * @see #getChangeLog()
	 * @generated
	 */
	EAttribute getChangeLog_ModifiedBy();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.rqm.integration.common.history.dto.ChangeLog#getChangeEvents <em>Change Events</em>}'.
	 * @return the meta object for the containment reference list '<em>Change Events</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeLog#getChangeEvents()
	 * @see #getChangeLog()
	 * @generated
	 */
	EReference getChangeLog_ChangeEvents();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeLog#getModifiedByUserId <em>Modified By User Id</em>}'.
	 * @return the meta object for the attribute '<em>Modified By User Id</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeLog#getModifiedByUserId()
	 * @see #getChangeLog()
	 * @generated
	 */
	EAttribute getChangeLog_ModifiedByUserId();

	/**
	 * Returns the meta object for class '{@link com.ibm.rqm.integration.common.history.dto.ChangeEntry <em>Change Entry</em>}'.
	 * @return the meta object for class '<em>Change Entry</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEntry
	 * @generated
	 */
	EClass getChangeEntry();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeEntry#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEntry#getName()
	 * @see #getChangeEntry()
	 * @generated
	 */
	EAttribute getChangeEntry_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeEntry#getOldValue <em>Old Value</em>}'.
	 * @return the meta object for the attribute '<em>Old Value</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEntry#getOldValue()
	 * @see #getChangeEntry()
	 * @generated
	 */
	EAttribute getChangeEntry_OldValue();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeEntry#getNewValue <em>New Value</em>}'.
	 * @return the meta object for the attribute '<em>New Value</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEntry#getNewValue()
	 * @see #getChangeEntry()
	 * @generated
	 */
	EAttribute getChangeEntry_NewValue();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeEntry#getDiff <em>Diff</em>}'.
	 * @return the meta object for the attribute '<em>Diff</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEntry#getDiff()
	 * @see #getChangeEntry()
	 * @generated
	 */
	EAttribute getChangeEntry_Diff();

	/**
	 * Returns the meta object for class '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent <em>Change Event</em>}'.
	 * @return the meta object for class '<em>Change Event</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEvent
	 * @generated
	 */
	EClass getChangeEvent();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getName <em>Name</em>}'.
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEvent#getName()
	 * @see #getChangeEvent()
	 * @generated
	 */
	EAttribute getChangeEvent_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEventType <em>Event Type</em>}'.
	 * @return the meta object for the attribute '<em>Event Type</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEventType()
	 * @see #getChangeEvent()
	 * @generated
	 */
	EAttribute getChangeEvent_EventType();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEvent <em>Event</em>}'.
	 * @return the meta object for the attribute '<em>Event</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEvent()
	 * @see #getChangeEvent()
	 * @generated
	 */
	EAttribute getChangeEvent_Event();

	/**
	 * Returns the meta object for class '{@link com.ibm.rqm.integration.common.history.dto.HistoryDTO <em>DTO</em>}'.
	 * @return the meta object for class '<em>DTO</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.HistoryDTO
	 * @generated
	 */
	EClass getHistoryDTO();

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.rqm.integration.common.history.dto.HistoryDTO#getRemaining <em>Remaining</em>}'.
	 * @return the meta object for the attribute '<em>Remaining</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.HistoryDTO#getRemaining()
	 * @see #getHistoryDTO()
	 * @generated
	 */
	EAttribute getHistoryDTO_Remaining();

	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.rqm.integration.common.history.dto.HistoryDTO#getChangeLogs <em>Change Logs</em>}'.
	 * @return the meta object for the containment reference list '<em>Change Logs</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.HistoryDTO#getChangeLogs()
	 * @see #getHistoryDTO()
	 * @generated
	 */
	EReference getHistoryDTO_ChangeLogs();

	/**
	 * Returns the meta object for enum '{@link com.ibm.rqm.integration.common.history.dto.ChangeEventType <em>Change Event Type</em>}'.
	 * @return the meta object for enum '<em>Change Event Type</em>'.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEventType
	 * @generated
	 */
	EEnum getChangeEventType();

	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	HistoryFactory getHistoryFactory();

	/**
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>and each enum</li>
	 * </ul>
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.ibm.rqm.integration.common.history.dto.impl.ChangeLogImpl <em>Change Log</em>}' class.
		 * @see com.ibm.rqm.integration.common.history.dto.impl.ChangeLogImpl
		 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeLog()
		 * @generated
		 */
		EClass CHANGE_LOG = eINSTANCE.getChangeLog();

		/**
		 * The meta object literal for the '<em><b>Modified Date</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_LOG__MODIFIED_DATE = eINSTANCE.getChangeLog_ModifiedDate();

		/**
		 * The meta object literal for the '<em><b>Change Entries</b></em>' containment reference list feature.
		 * @generated
		 */
		EReference CHANGE_LOG__CHANGE_ENTRIES = eINSTANCE.getChangeLog_ChangeEntries();

		/**
		 * The meta object literal for the '<em><b>Modified By</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_LOG__MODIFIED_BY = eINSTANCE.getChangeLog_ModifiedBy();

		/**
		 * The meta object literal for the '<em><b>Change Events</b></em>' containment reference list feature.
		 * @generated
		 */
		EReference CHANGE_LOG__CHANGE_EVENTS = eINSTANCE.getChangeLog_ChangeEvents();

		/**
		 * The meta object literal for the '<em><b>Modified By User Id</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_LOG__MODIFIED_BY_USER_ID = eINSTANCE.getChangeLog_ModifiedByUserId();

		/**
		 * The meta object literal for the '{@link com.ibm.rqm.integration.common.history.dto.impl.ChangeEntryImpl <em>Change Entry</em>}' class.
		 * @see com.ibm.rqm.integration.common.history.dto.impl.ChangeEntryImpl
		 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeEntry()
		 * @generated
		 */
		EClass CHANGE_ENTRY = eINSTANCE.getChangeEntry();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_ENTRY__NAME = eINSTANCE.getChangeEntry_Name();

		/**
		 * The meta object literal for the '<em><b>Old Value</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_ENTRY__OLD_VALUE = eINSTANCE.getChangeEntry_OldValue();

		/**
		 * The meta object literal for the '<em><b>New Value</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_ENTRY__NEW_VALUE = eINSTANCE.getChangeEntry_NewValue();

		/**
		 * The meta object literal for the '<em><b>Diff</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_ENTRY__DIFF = eINSTANCE.getChangeEntry_Diff();

		/**
		 * The meta object literal for the '{@link com.ibm.rqm.integration.common.history.dto.impl.ChangeEventImpl <em>Change Event</em>}' class.
		 * @see com.ibm.rqm.integration.common.history.dto.impl.ChangeEventImpl
		 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeEvent()
		 * @generated
		 */
		EClass CHANGE_EVENT = eINSTANCE.getChangeEvent();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_EVENT__NAME = eINSTANCE.getChangeEvent_Name();

		/**
		 * The meta object literal for the '<em><b>Event Type</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_EVENT__EVENT_TYPE = eINSTANCE.getChangeEvent_EventType();

		/**
		 * The meta object literal for the '<em><b>Event</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute CHANGE_EVENT__EVENT = eINSTANCE.getChangeEvent_Event();

		/**
		 * The meta object literal for the '{@link com.ibm.rqm.integration.common.history.dto.impl.HistoryDTOImpl <em>DTO</em>}' class.
		 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryDTOImpl
		 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getHistoryDTO()
		 * @generated
		 */
		EClass HISTORY_DTO = eINSTANCE.getHistoryDTO();

		/**
		 * The meta object literal for the '<em><b>Remaining</b></em>' attribute feature.
		 * @generated
		 */
		EAttribute HISTORY_DTO__REMAINING = eINSTANCE.getHistoryDTO_Remaining();

		/**
		 * The meta object literal for the '<em><b>Change Logs</b></em>' containment reference list feature.
		 * @generated
		 */
		EReference HISTORY_DTO__CHANGE_LOGS = eINSTANCE.getHistoryDTO_ChangeLogs();

		/**
		 * The meta object literal for the '{@link com.ibm.rqm.integration.common.history.dto.ChangeEventType <em>Change Event Type</em>}' enum.
		 * @see com.ibm.rqm.integration.common.history.dto.ChangeEventType
		 * @see com.ibm.rqm.integration.common.history.dto.impl.HistoryPackageImpl#getChangeEventType()
		 * @generated
		 */
		EEnum CHANGE_EVENT_TYPE = eINSTANCE.getChangeEventType();

	}

} //HistoryPackage
