package com.ibm.team.repository.service.internal.license;

import java.util.Date;

/**
 * Represents A Snippet of a license that was used to gain access to this software
 */
public class License {

	/**
	 * The Date is stored and returned as the same object, so changes to it show through.
	 */
	private Date expirationDate;
	private String errorMessage;

	/**
	 * Each constructor sets one field and leaves the other null.
	 */
	License(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	License(String errorMessage) {
		this.errorMessage = errorMessage;		
	}

	/**
	 * @return expiration Date, or null if none is set
	 */
	public Date getExpirationDate() {
		return expirationDate;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
