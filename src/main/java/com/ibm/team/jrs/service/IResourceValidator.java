/*
 * Validates a resource string, given the existing IResource and a map of data and header values.
 */
package com.ibm.team.jrs.service;

import com.ibm.team.jrs.IResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.HashMap;

public interface IResourceValidator {
	public void validate(IResource existing, String resource, HashMap<String, Object> data_headers) throws TeamRepositoryException, IOException;
}
