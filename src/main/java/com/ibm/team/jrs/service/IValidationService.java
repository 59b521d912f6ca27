/*
 * Declares no members, so it serves only as a type.
 */
package com.ibm.team.jrs.service;

public interface IValidationService {
}
