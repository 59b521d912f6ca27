/*
 * Answers whether the operation named by a given id is permitted.
 */
package com.ibm.team.repository.service;

public interface ILicenseChecker {
    
    public boolean isOperationAllowed(String operationId);

}
