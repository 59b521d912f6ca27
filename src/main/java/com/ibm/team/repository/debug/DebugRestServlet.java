package com.ibm.team.repository.debug;

import com.ibm.juno.core.html.HtmlDocSerializer;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.plaintext.PlainTextParser;
import com.ibm.juno.core.plaintext.PlainTextSerializer;
import com.ibm.juno.core.xml.XmlDocSerializer;
import com.ibm.juno.core.xml.XmlParser;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.JazzRestResource;

/**
 * Base of the debug REST services.
 * <p>
 * A debug service is a Jazz REST resource (it can look up the server's services and has a resource
 * URI) whose pages are browsed as HTML or read as JSON, XML or plain text. Every request first passes
 * {@link DebugServiceGuard}: the debug services must not be disabled, and the caller must be an
 * administrator or in the <code>JazzDebug</code> role. The method can be given as a request parameter
 * (<code>?method=DELETE</code>), so that the links of the HTML pages can change things.
 */
@RestResource(
	serializers={
		HtmlDocSerializer.class,
		JsonSerializer.class,
		XmlDocSerializer.class,
		PlainTextSerializer.class
	},
	parsers={
		JsonParser.class,
		XmlParser.class,
		PlainTextParser.class
	},
	properties={
		@Property(name="RestServlet.allowMethodParam", value="*")
	},
	guards={
		DebugServiceGuard.class
	}
)
public abstract class DebugRestServlet extends JazzRestResource {

	private static final long serialVersionUID = 1L;

}
