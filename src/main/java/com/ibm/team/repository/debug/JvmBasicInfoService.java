/*
 * Serves JVM details over REST: GET builds a new bean from four JVM system properties, and OPTIONS
 * describes the resource itself. The Traversable converter and HTML serializer properties shape
 * how that bean is rendered.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.juno.server.labels.ResourceOptions;

@RestResource(
	path="/jvmBasicInfo",
	messages="nls/Messages",
	properties={
		@Property(name="HtmlSerializer.title", value="$L{ResourceDescription}"),
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS'}"),
		@Property(name="HtmlSerializer.uriAnchorText", value="propertyName")
	},
	converters={
		Traversable.class
	}
)
public class JvmBasicInfoService extends DebugRestServlet {

	@RestMethod(name="OPTIONS", path="/*")
	public ResourceOptions getOptions(RestRequest req) {
		return new ResourceOptions(this, req);
	}

	/**
	 * GET request.
	 */
	@SuppressWarnings("javadoc")
	@RestMethod(name="GET", path="/*")
	public JvmBasicInfo getInfo() throws Throwable {
		return new JvmBasicInfo();
	}


	/**
	 * Bean containing basic JVM information.
	 */
	public static class JvmBasicInfo {
		/**
		 * Each field is read from system properties when the bean is constructed, so a missing
		 * property leaves that field null.
		 */
		public String vendor = System.getProperty("java.vm.vendor");
		public String name = System.getProperty("java.vm.name");
		public String version = System.getProperty("java.version");
		public String info = System.getProperty("java.vm.info");
	}
}
