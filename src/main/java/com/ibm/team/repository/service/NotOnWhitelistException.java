/*
 * Mail exception that carries the recipient address strings that were refused. The list starts
 * empty and is filled through the constructors or the add and set methods.
 */
package com.ibm.team.repository.service;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

public class NotOnWhitelistException extends MessagingException {

	List<String> blockedAddresses = new ArrayList<String>();
	private static final long serialVersionUID = 1972723173089632409L;

	public NotOnWhitelistException(){
	}
	public NotOnWhitelistException(String msg){
		super(msg);
	}
	public NotOnWhitelistException(String msg, Exception arg1){
		super(msg,arg1);
		this.initCause(arg1);
	}
	
	// Creates the exception with a single blocked address.
	public NotOnWhitelistException(String message, String toAddress) {
		super(message);
		addBlockedAddress(toAddress);
	}

	public void addBlockedAddress(String toAddress) {
		// A null single address is ignored, unlike the array form, which adds each element as
		// given.
		if (toAddress != null)
			blockedAddresses.add(toAddress);
	}

	public void addBlockedAddress(String[] toAddress) {
		for (int i = 0; i < toAddress.length; i++) {
			blockedAddresses.add(toAddress[i]);
		}
	}
	
	/**
	 * Replaces the whole list; InternetAddress entries contribute their bare address, and other
	 * Address types their toString form.
	 */
	public void setBlockedAddress(List<Address> toAddress){
		blockedAddresses.clear();
		for (Address address: toAddress) {
			if(address instanceof InternetAddress){
				blockedAddresses.add(((InternetAddress)address).getAddress());
			}else{
				blockedAddresses.add(address.toString());
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes a caller makes affect this exception.
	 */
	public List<String> getBlockedAddresses() {
		return blockedAddresses;
	}
}
