package com.ibm.es.nuvo.crawler.security;

import com.ibm.es.nuvo.crawler.security.model.DocumentResultSet;
import com.ibm.es.nuvo.crawler.security.model.Identity;

import java.util.List;

/**
 * This interface defines the operations for verifying a user's
 * authority to access a given document.  
 */
public interface AccessCheckAdapter {

	/**
	 * This method determines which elements in a list of document
	 * search results are accessible to a specific user. 
	 * @param documentResults - This is a list of documents, which 
	 * is the result of an Search Engines query.
	 * @param identity identifies the user who is attempting to validate 
	 * the access rights on a list of documents. 
	 * @return the documents accessible to the user.
	 * @throws DomainValidationException 
	 */
	public abstract DocumentResultSet validateDocumentResult(DocumentResultSet documentResults, List<Identity> identity) throws DomainValidationException;

}
