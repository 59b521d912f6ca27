/*
 * Serves the inherited validity client service as a REST resource at the validity-check path, with
 * no code of its own, so all behaviour comes from the superclass and the two annotations. The REST
 * annotation sets JSON as the request and response content type and points messages at an nls
 * bundle. The service annotation lists the services that must be present before it runs, and
 * starts it lazily, unlike ContentHashProviderTest, which starts early.
 */
package com.ibm.team.repository.service.tests.validity;

import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.validity.ValidityClientService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.validity.IValidityProviderServices;
import com.ibm.team.repository.service.vvc.IConfigurationManagementActivationService;

/**
 * The links property builds navigation links from the parent and servlet URIs, and its options and
 * debug links pick their HTTP method with a method query parameter, which works only because
 * allowMethodParam is true.
 */
@RestResource(path = IValidClientServiceProxy.SERVICE_PATH,
     
    defaultRequestHeaders = {"Accept: text/json", "content-type: text/json"},
    defaultResponseHeaders = "content-type: text/json",
     
    messages="nls/messages",
     
    properties = { 
                @Property(name = "HtmlDocSerializer.links", 
                        value = "{up:'$R{requestParentURI}', options:'?method=OPTIONS', debugOn:'$R{servletURI}/debug/true?method=POST',debugOff:'$R{servletURI}/debug/false?method=POST'}"),
                        
                @Property(name = "RestServlet.allowMethodParam", value = "true"),
                     
                @Property(name = "BeanContext.beanClassVisibility", value = "DEFAULT")
     })
@Service(requiredServices = {IValidityClientService.class, IServerModeService.class, IValidityProviderServices.class, IServerDescriptionService.class, IAuthenticatingClientService.class, IInternalTransactionService.class, IConfigurationManagementActivationService.class},
    startPolicy = IServiceProviderElementDescriptor.StartPolicy.LAZY)
public class ValidityClientServiceProxy extends ValidityClientService implements IValidClientServiceProxy {

}
