/*
 * Has no body, so getService must come from AbstractService.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.service.AbstractService;

public class ServiceProvider extends AbstractService implements IServiceProvider {

}
