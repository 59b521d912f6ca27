package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.repository.service.auth.IAuthHandler;

/**
 * Interface/marker for the JAuth authentication handler implementation.
 */
public interface IJAuthHandler extends IAuthHandler {

}
