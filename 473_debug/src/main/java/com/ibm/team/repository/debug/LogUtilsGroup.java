package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestResource;

/**
 * Group 'utils'
 */
@RestResource(
path="/utils",
messages="nls/messages",
properties={
	@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}'}")
},
children={
	SqlTxLogParserService.class,
	BuildLogComparerService.class
}
)
public class LogUtilsGroup extends DebugGroupRestServlet {}
