/*
 * Declares an interface with no methods, so implementers take on no obligations.
 */
package com.ibm.team.serversplit.common.service.rest;

public interface IServerSplitProgressService {

}
