package com.ibm.rqm.integration.common.history.dto;

import com.ibm.team.repository.common.model.Helper;

public interface ChangeEvent extends Helper {

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * 
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #setName(String)
	 * @see com.ibm.rqm.integration.common.history.dto.HistoryPackage#getChangeEvent_Name()
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getName
	 * <em>Name</em>}' attribute.
	 * 
	 * @param value
	 *            the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Unsets the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getName
	 * <em>Name</em>}' attribute.
	 * 
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	void unsetName();

	/**
	 * Returns whether the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getName
	 * <em>Name</em>}' attribute is set.
	 * 
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	boolean isSetName();

	/**
	 * Returns the value of the '<em><b>Event Type</b></em>' attribute. The
	 * literals are from the enumeration
	 * {@link com.ibm.rqm.integration.common.history.dto.ChangeEventType}.
	 * 
	 * @return the value of the '<em>Event Type</em>' attribute.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEventType
	 * @see #isSetEventType()
	 * @see #unsetEventType()
	 * @see #setEventType(ChangeEventType)
	 * @see com.ibm.rqm.integration.common.history.dto.HistoryPackage#getChangeEvent_EventType()
	 * @generated
	 */
	ChangeEventType getEventType();

	/**
	 * Sets the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEventType
	 * <em>Event Type</em>}' attribute.
	 * 
	 * @param value
	 *            the new value of the '<em>Event Type</em>' attribute.
	 * @see com.ibm.rqm.integration.common.history.dto.ChangeEventType
	 * @see #isSetEventType()
	 * @see #unsetEventType()
	 * @see #getEventType()
	 * @generated
	 */
	void setEventType(ChangeEventType value);

	/**
	 * Unsets the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEventType
	 * <em>Event Type</em>}' attribute.
	 * 
	 * @see #isSetEventType()
	 * @see #getEventType()
	 * @see #setEventType(ChangeEventType)
	 * @generated
	 */
	void unsetEventType();

	/**
	 * Returns whether the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEventType
	 * <em>Event Type</em>}' attribute is set.
	 * 
	 * @return whether the value of the '<em>Event Type</em>' attribute is set.
	 * @see #unsetEventType()
	 * @see #getEventType()
	 * @see #setEventType(ChangeEventType)
	 * @generated
	 */
	boolean isSetEventType();

	/**
	 * Returns the value of the '<em><b>Event</b></em>' attribute.
	 * 
	 * @return the value of the '<em>Event</em>' attribute.
	 * @see #isSetEvent()
	 * @see #unsetEvent()
	 * @see #setEvent(String)
	 * @see com.ibm.rqm.integration.common.history.dto.HistoryPackage#getChangeEvent_Event()
	 * @generated
	 */
	String getEvent();

	/**
	 * Sets the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEvent
	 * <em>Event</em>}' attribute.
	 * 
	 * @param value
	 *            the new value of the '<em>Event</em>' attribute.
	 * @see #isSetEvent()
	 * @see #unsetEvent()
	 * @see #getEvent()
	 * @generated
	 */
	void setEvent(String value);

	/**
	 * Unsets the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEvent
	 * <em>Event</em>}' attribute.
	 * 
	 * @see #isSetEvent()
	 * @see #getEvent()
	 * @see #setEvent(String)
	 * @generated
	 */
	void unsetEvent();

	/**
	 * Returns whether the value of the
	 * '{@link com.ibm.rqm.integration.common.history.dto.ChangeEvent#getEvent
	 * <em>Event</em>}' attribute is set.
	 * 
	 * @return whether the value of the '<em>Event</em>' attribute is set.
	 * @see #unsetEvent()
	 * @see #getEvent()
	 * @see #setEvent(String)
	 * @generated
	 */
	boolean isSetEvent();

} // ChangeEvent
