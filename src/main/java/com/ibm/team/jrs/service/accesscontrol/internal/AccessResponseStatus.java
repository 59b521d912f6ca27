/*
 * Holds a XACML status for a response: a status-code URI, an integer code, and lists of messages
 * and details. Each constructor sets the URI and optionally a code and one message; the code
 * otherwise stays 0 and the lists start empty. The getters return the live lists, so callers can
 * add messages or details after construction.
 */
package com.ibm.team.jrs.service.accesscontrol.internal;

import com.ibm.team.jrs.service.accesscontrol.IAccessResponseStatus;

import java.util.ArrayList;
import java.util.List;

/** 
 * Default implementation of {@link IAccessResponseStatus}
 */
public class AccessResponseStatus implements IAccessResponseStatus {

	/**
	 * Every constructor overwrites this default, even when passed null.
	 */
	private String value = "urn:oasis:names:tc:xacml:1.0:status:ok";
	private int code = 0;
	private List<String> messages = new ArrayList<String>();
	/**
	 * No constructor fills this; entries arrive only through the list returned by getStatusDetail.
	 */
	private List<String> details = new ArrayList<String>();
	
	public AccessResponseStatus(String status) {
		this.value = status;
	}
	
	public AccessResponseStatus(String status, String message) {
		this.value = status;
		this.messages.add(message);
	}
	
	public AccessResponseStatus(String status, int code) {
		this.value = status;
		this.code = code;
	}
	
	public AccessResponseStatus(String status, int code, String message) {
		this.value = status;
		this.code = code;
		this.messages.add(message);
	}
	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.team.jrs.service.accesscontrol.IAccessResponseStatus#getStatusCodeCode()
	 */
	@Override
	public int getStatusCodeCode() {
		return code;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.team.jrs.service.accesscontrol.IAccessResponseStatus#getStatusCodeValue()
	 */
	@Override
	public String getStatusCodeValue() {
		return value;
	}

	
	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.team.jrs.service.accesscontrol.IAccessResponseStatus#getStatusDetail()
	 */
	@Override
	public List<String> getStatusDetail() {
		return details;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.ibm.team.jrs.service.accesscontrol.IAccessResponseStatus#getStatusMessages()
	 */
	@Override
	public List<String> getStatusMessages() {
		return messages;
	}

}
