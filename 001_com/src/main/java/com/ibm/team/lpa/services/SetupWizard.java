package com.ibm.team.lpa.services;

import com.ibm.team.jfs.zazl.rest.ZazlMapping;
import com.ibm.team.lpa.common.services.ZazlRestHandler;

/**
 * Web handler implementation with annotation-based routing
 */
@ZazlMapping(
	contextId = "com.ibm.team.lpa.app.handlers.SetupWizardContext",
	callbackHandlerFactoryId = "jazz.lpa.LPACallbackHandlerFactory"
)
public class SetupWizard extends ZazlRestHandler {
	
}
