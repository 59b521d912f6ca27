/*
 * Serves an API discovery endpoint that returns a Jena RDF model of every registered REST route.
 * `getRoutingTree` picks one verb or all of them, and `produceResults` fetches that verb's router
 * from the injected `PathRegistry`. It then walks the `RegexRouter` tree either as nested
 * `PathSegment` resources linked by `child` (tree) or as flat `Method` resources (list). Each
 * method resource carries its full path, its `@Comment` text and one resource per path or query
 * parameter.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;

import java.lang.annotation.Annotation;
import java.util.regex.Pattern;

/**
 * `PathRegistry` prefixes every method path here with this value, so the method below is reached
 * at "/ApiDiscoveryService/all".
 */
@Path("/" + RestRoutingService.FRONTING_NAME)
public class RestRoutingService implements FrontingService {
	public static final String FRONTING_NAME = "ApiDiscoveryService";

	private static final String PATH_ALL = "all";
	
	private static final String METHOD_ALL = "all";
	
	private static final String FORMAT_LIST = "list";
	
	private static final String FORMAT_TREE = "tree";
	
	@GET
	@Path("/" + PATH_ALL)
	@Comment(value = "Returns all paths to REST methods, along with information about their parameters")
	public Model getRoutingTree(
			@Inject PathRegistry pathRegistry,
			@QueryParam("method")
			@Comment("Which of the HTTP methods to get routing for, e.g. GET, POST, etc...")
			String httpMethod,
			@QueryParam("format")
			@Comment("Whether to return routing information as a 'tree' or flat 'list'")
			String format) {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rest", REST.NS);
		
		// A missing method parameter or "all" in any letter case dumps every `HttpMethod` value
		// into the same model.
		if (httpMethod == null || httpMethod.equalsIgnoreCase(METHOD_ALL)) {
			for (HttpMethod method : HttpMethod.values()) {
				produceResults(pathRegistry, method.name(), format, model);
			}
		} else {
			// The raw value reaches `HttpMethod.valueOf`, which is case-sensitive and throws
			// `IllegalArgumentException` for a name that is not a constant.
			produceResults(pathRegistry, httpMethod, format, model);
		}
		return model;
	}

	private void produceResults(PathRegistry pathRegistry, String httpMethod, String format, Model model) {
		HttpMethod method = HttpMethod.valueOf(httpMethod);
		// Routers are keyed by verb annotation class. A verb with no registered methods has no
		// router, and nothing is added for it.
		PathLanguageRouter pathRouter = pathRegistry.getRouters().get(method.getAnnotation());
		if (pathRouter != null) {
			RegexRouter<RestMethod> node = pathRouter.getRegexRouter();
			// A null format or "tree" gives the nested form and "list" the flat form. Any other
			// value adds nothing.
			if (format == null ||
					format.equalsIgnoreCase(FORMAT_TREE)) {
				// The root node's pattern is the empty string, so traversal starts with an empty
				// label and path.
				dumpPath(model, node, "");
			} else if (format.equalsIgnoreCase(FORMAT_LIST)) {
				dumpMethods(model, node, "");
			}
		}
	}
	
	/**
	 * Recursively adds one `PathSegment` per node, building the path from pattern texts joined by
	 * "/". Root "" then "ApiDiscoveryService" then "all" yields paths "", "/ApiDiscoveryService"
	 * and "/ApiDiscoveryService/all".
	 */
	private Resource dumpPath(Model model, RegexRouter<RestMethod> node,
			String path) {
		Resource pathResource = model.createResource();
		model.add(model.createStatement(pathResource, RDF.type, REST.PathSegment));
		
		String pathName = getPathName(node);
		path += pathName;
		model.add(model.createStatement(pathResource, RDFS.label, model.createLiteral(pathName)));
		
		// Only the first stored method is dumped. A node holding several, as a trailing wildcard
		// can, shows just one.
		for (RestMethod method : node.getData()) {
			dumpMethod(model, path, method);
			break;
		}
		
		for (RegexRouter<RestMethod> child : node.getChildren()) {
			Resource childResource = dumpPath(model, child, path + "/");
			model.add(model.createStatement(pathResource, REST.child, childResource));
		}
		return pathResource;
	}

	/**
	 * Greedy nodes have no pattern and get an empty name. Wildcard and parameter segments show
	 * their regex text, e.g. "(.*)".
	 */
	private String getPathName(RegexRouter<RestMethod> node) {
		String pathName = "";
		Pattern pattern = node.getPattern();
		if (pattern != null) {
			pathName = pattern.pattern();
		}
		return pathName;
	}

	/**
	 * Same traversal as `dumpPath`, but it emits only `Method` resources, each carrying its full
	 * accumulated path.
	 */
	private void dumpMethods(Model model, RegexRouter<RestMethod> node,
			String path) {
		path += getPathName(node);
		
		
		for (RestMethod method : node.getData()) {
			dumpMethod(model, path, method);
			break;
		}
		
		for (RegexRouter<RestMethod> child : node.getChildren()) {
			dumpMethods(model, child, path + "/");
		}
	}

	private void dumpMethod(Model model, String path, RestMethod serviceMethod) {
		Resource serviceResource = model.createResource();
		model.add(model.createStatement(serviceResource, RDF.type, REST.Method));
				
		// add the path encoded in the method
		model.add(model.createStatement(serviceResource, REST.path, model.createLiteral(path)));
		
		// add the method documentation
		Comment comment = serviceMethod.getMethod().getAnnotation(Comment.class);
		if (comment != null) {
			model.add(model.createStatement(serviceResource, RDFS.comment, comment.value()));
		}
		
		// add the parameters
		Annotation[][] allMethodParamAnnotations = serviceMethod.getMethod().getParameterAnnotations();
		Class<?>[] paramTypes = serviceMethod.getMethod().getParameterTypes();
		// `getParameterAnnotations` returns one array per parameter in declaration order, so this
		// index keeps annotations aligned with types.
		int annotationIndex = 0;
		for (Class<?> paramType : paramTypes) {
			Annotation[] allParamAnnotations = allMethodParamAnnotations[annotationIndex++];
			// Only parameters with `@PathParam` or `@QueryParam` are described; `@Inject`
			// parameters such as the registry above are left out.
			Annotation injectionType = getPublicParameterAnnotation(allParamAnnotations);
			comment = getCommentAnnotation(allParamAnnotations);
			if (injectionType != null) {
				Resource paramResource = dumpParameter(model, paramType, injectionType, comment);
				model.add(model.createStatement(serviceResource, REST.parameter, paramResource));
			}
		}
	}

	private Comment getCommentAnnotation(Annotation[] annotation) {
		Comment comment = null;
		for (int i = 0; i < annotation.length; ++i) {
			Annotation a = annotation[i];
			if (a instanceof Comment) {
				comment = (Comment) a;
				break;
			}
		}
		return comment;
	}

	/**
	 * Returns the first path or query parameter annotation found, or null when the parameter has
	 * neither.
	 */
	private Annotation getPublicParameterAnnotation(Annotation[] annotation) {
		Annotation paramAnnotation = null;
		for (int i = 0; i < annotation.length; ++i) {
			Annotation a = annotation[i];
			if (a instanceof PathParam || a instanceof QueryParam) {
				paramAnnotation = a;
				break;
			}
		}
		return paramAnnotation;
	}

	private Resource dumpParameter(Model model, Class<?> paramType,
			Annotation injectionType, Comment comment) {
		Resource paramResource = model.createResource();
		model.add(model
				.createStatement(paramResource, RDF.type, REST.Parameter));
		// The parameter's Java type is recorded as its simple class name, e.g. "String".
		model.add(model.createStatement(paramResource, REST.type, paramType.getSimpleName()));
		if (comment != null) {
			model.add(model.createStatement(paramResource, RDFS.comment, comment.value()));
		}
		String name = null;
		if (injectionType instanceof PathParam) {
			name = ((PathParam) injectionType).value();
			model.add(model.createStatement(paramResource, REST.source, REST.SOURCE_PATH));
		} else if (injectionType instanceof QueryParam) {
			name = ((QueryParam) injectionType).value();
			model.add(model.createStatement(paramResource, REST.source, REST.SOURCE_QUERY));
		}
		// The label is the annotation's value: the path parameter name or the query key.
		model.add(model.createStatement(paramResource, RDFS.label, model.createLiteral(name)));
		return paramResource;
	}

	@Override
	public String getFrontingName() {
		return FRONTING_NAME;
	}
	
	@Override
	public boolean includeInRootServices() {
		// Returning true asks the fronting framework to list this service among its root services.
		return true;
	}
}
