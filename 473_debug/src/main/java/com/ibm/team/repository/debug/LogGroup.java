package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.RestResource;

/**
 * Top-level page of the logging REST API.
 */
@RestResource(
path="/log",
messages="nls/messages",
children={
	LogViewService.class,
	LogConfigService.class,
	LogLoggerService.class,
	LogUtilsGroup.class
}
)
public class LogGroup extends DebugGroupRestServlet {
}
