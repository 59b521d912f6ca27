package com.ibm.team.repository.service;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Exception thrown if a mail message cannot be delivered to any recipients other than those that are on the whitelist.
 */
public class NotOnWhitelistException extends MessagingException {

	/**
	 * Blocked recipients in insertion order, with duplicates kept. getBlockedAddresses hands out
	 * this same list, so changes made by callers show up here.
	 */
	List<String> blockedAddresses = new ArrayList<String>();
	private static final long serialVersionUID = 1972723173089632409L;
	
	
	/**
	 * Constructs a NotOnWhitelistException with no detail message. 
	 */
	public NotOnWhitelistException() {
		super();
	}

	/**
	 * Constructs a NotOnWhitelistException with no detail message and optionally
	 * suppress the stacktrace.
	 * 
	 * @param shouldSuppressStacktrace - whether the stack trace should be cleared
	 * 
	 * @see #NotOnWhitelistException()
	 */
	public NotOnWhitelistException(boolean shouldSuppressStacktrace) {
	    super();
	    
	    if(shouldSuppressStacktrace) {
	        // Replaces the captured stack trace with an empty one, so a logged exception shows no
	        // frames.
	        super.setStackTrace(new StackTraceElement[0]);
	    }
	}
	
	/**
	 * Constructs an NotOnWhitelistException with the specified detail message. 
	 * 
	 * @param msg - the detail message
	 */
	public NotOnWhitelistException(String msg) {
		super(msg);
	}
	
	/**
     * Constructs an NotOnWhitelistException with the specified detail message
     * and optionally suppress the stacktrace. 
     * 
     * @param msg - the detail message
     * @param shouldSuppressStacktrace - whether the stack trace should be cleared
     * 
     * @see #NotOnWhitelistException(String)
     */
	public NotOnWhitelistException(String msg, boolean shouldSuppressStacktrace) {
        super(msg);
        
        if(shouldSuppressStacktrace) {
            super.setStackTrace(new StackTraceElement[0]);
        }
    }
	
	/**
	 * Constructs an NotOnWhitelistException with the specified detail message and 
	 * nested exception.
	 * 
	 * @param msg - the detail message
	 * @param cause - the Exception to be nested
	 */
	public NotOnWhitelistException(String msg, Exception cause) {
		super(msg, cause);
		initCause(cause);
	}
	   
    /**
     * Constructs an NotOnWhitelistException with the specified detail message and 
     * a toAddress of the mail message that was blocked.
     * 
     * @param message - the detail message
     * @param toAddress - the blocked address
     */
	public NotOnWhitelistException(String message, String toAddress) {
		super(message);
		addBlockedAddress(toAddress);
	}

	/**
	 * @param toAddress - the blocked address
	 */
	public void addBlockedAddress(String toAddress) {
		// A null address is ignored in this variant.
		if (toAddress!=null) {
			blockedAddresses.add(toAddress);
		}
	}
	
	/**
	 * @param toAddress - the blocked addresses
	 */
	public void addBlockedAddress(String[] toAddress) {
		// Unlike the single-address variant, every element is added, including nulls; a null array
		// throws NullPointerException.
		for (int i = 0; i < toAddress.length; i++) {
			blockedAddresses.add(toAddress[i]);
		}
	}
	
	/**
	 * Set the list of blocked addresses to the passed list.
	 * @param toAddress the new list of blocked addresses
	 */
	public void setBlockedAddress(List<Address> toAddress) {
		// Discards the previous entries. An InternetAddress contributes its bare address without
		// the personal name; any other Address contributes its toString().
		blockedAddresses.clear();
		for (Address address : toAddress) {
			if (address instanceof InternetAddress) {
				blockedAddresses.add(((InternetAddress)address).getAddress());
			} else {
				blockedAddresses.add(address.toString());
			}
		}
	}

	/**
	 * @return list of blocked addresses
	 */
	public List<String> getBlockedAddresses() {
		return blockedAddresses;
	}
}
