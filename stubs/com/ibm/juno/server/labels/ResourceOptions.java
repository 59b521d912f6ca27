// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.labels;

import java.util.ArrayList;
import java.util.List;

import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.Serializer;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestServlet;

/**
 * What a REST servlet offers, for OPTIONS requests: its label and description, its methods, the
 * media types it writes and reads, and its child resources. Subclasses can add a bean description,
 * an example of what to post and other notes.
 */
public class ResourceOptions {

	private final String label, description;
	private final List<MethodDescription> methods = new ArrayList<MethodDescription>();
	private final List<String> produces = new ArrayList<String>(), consumes = new ArrayList<String>();
	private final List<ResourceDescription> children = new ArrayList<ResourceDescription>();

	public ResourceOptions(RestServlet servlet, RestRequest req) {
		this.label = servlet.getLabel(req.getLocale());
		this.description = servlet.getDescription(req.getLocale());
		for (RestServlet.JavaMethod m : servlet.getJavaMethods())
			methods.add(new MethodDescription(m.getHttpMethod(), m.getPath(), m.getMethod().getName(), m.getDescription()));
		for (Serializer<?> s : servlet.getSerializers().getSerializers())
			for (String t : s.getMediaTypes())
				if (!produces.contains(t))
					produces.add(t);
		for (Parser<?> p : servlet.getParsers())
			for (String t : p.getMediaTypes())
				if (!consumes.contains(t))
					consumes.add(t);
		children.addAll(new ChildResourceDescriptions(servlet, req, true));
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public List<MethodDescription> getMethods() {
		return methods;
	}

	public List<String> getProduces() {
		return produces;
	}

	public List<String> getConsumes() {
		return consumes;
	}

	public List<ResourceDescription> getChildren() {
		return children;
	}

	/** The bean that the resource takes and gives, if it says. */
	public BeanDescription getBeanDTO() {
		return null;
	}

	/** An example of what to post, if the resource gives one. */
	public String getExamplePostContent() {
		return null;
	}

	/** Further notes, if the resource gives any. */
	public String[] getOtherNotes() {
		return null;
	}

	/** A REST method: its HTTP method, path, Java method and description. */
	public static class MethodDescription {
		public String httpMethod, path, javaMethod, description;

		public MethodDescription(String httpMethod, String path, String javaMethod, String description) {
			this.httpMethod = httpMethod;
			this.path = path;
			this.javaMethod = javaMethod;
			this.description = description;
		}
	}
}
