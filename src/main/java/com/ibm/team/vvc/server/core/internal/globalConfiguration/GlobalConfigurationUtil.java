/*
 * Adds OSLC configuration triples to a Jena RDF model that describes a configuration, deriving
 * them from the model's own vvc triples and from the shared metadata model.
 * addGlobalConfigurationData copies the mutable flag and adds the component, resource-members,
 * contribution and previous-baseline links, then the two action links. The baseline chain is found
 * by calling getDependenciesAndConf repeatedly, each time on the serialized model of the baseline
 * found in the step before. removeGlobalConfigurationData strips every predicate in the OSLC
 * config namespace, and the remaining helpers filter events, test URI prefixes against lazily
 * cached static values and build standalone action descriptions.
 */
package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.EnumerationValueService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;

import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GlobalConfigurationUtil {
	
	public static final String GLOBAL_CONFIGURATIONS_FRONT_SERVICE = "globalConfigurations"; //$NON-NLS-1$
	public static final String OSLC_CONFIG_FRONT_SERVICE = "oslc_config"; //$NON-NLS-1$

	public static final String WORKSPACE_PICKER_MODULE = "/_ajax-modules/WorkspacePicker"; //$NON-NLS-1$

	public static final String RESOURCE_MEMBERS_PATH_SUFFIX = "/ldpContainer"; //$NON-NLS-1$

	public static final String STREAM_PATH = "/stream"; //$NON-NLS-1$
	public static final String BASELINE_PATH = "/baseline"; //$NON-NLS-1$

	public static final String STREAM_ID = "STREAM"; //$NON-NLS-1$
	public static final String BASELINE_ID = "BASELINE"; //$NON-NLS-1$

	/**
	 * Holder that carries three values out of the metadata read callback, since the anonymous
	 * accessor can only return one object.
	 */
	private static class DependenciesAndConfiguration {
		List<Conf> dependencies;
		Conf configuration;
		String space;
	}

	/**
	 * Takes the first vvc point of res and loads it; its configuration space becomes space and, if
	 * requested, the component object. If the point has a purpose dimension, the purpose
	 * enumeration value's getMaxIntValueOfNextLesserDimension becomes the timeOrder to look for.
	 * Dependencies always come from the conf at configurationURI. For example, a result of 3
	 * selects an immutable conf in the same space whose timeOrder is 3.
	 */
	private static DependenciesAndConfiguration getDependenciesAndConf(final RequestContext context, final String configurationURI, Model model, ResourceImpl res,
			boolean addComponentTripleToModel) {
		
		// Only the first point statement is used; any further ones are ignored.
		StmtIterator stmtIt = model.listStatements(res, new PropertyImpl("http://galbenia.net/ns/vvc#point"), (RDFNode) null); //$NON-NLS-1$
		Point point = null;
		if (stmtIt.hasNext()) {
			String pointUri = stmtIt.next().getObject().asResource().getURI();
			point = context.getService(PointService.class).load(pointUri);
		}
		final String pointSpace = point != null ? point.getConfigurationSpace() : null;
		BigInteger value = null;
		if (point != null) {
			URI purposeUri = (URI) point.getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#purpose"); //$NON-NLS-1$
			if (purposeUri != null) {
				EnumerationValueService evs = context.getService(EnumerationValueService.class);
				EnumerationValue ev = evs.load(purposeUri.toString());
				value = ev.getMaxIntValueOfNextLesserDimension();
			}
		}
		
		// Copied into a final local so the anonymous accessor can capture it, because value is
		// reassigned above.
		final BigInteger oneGreaterThan = value;
		if(addComponentTripleToModel) {
			model.add(res, new PropertyImpl("http://open-services.net/ns/config#component"), new ResourceImpl(pointSpace)); //$NON-NLS-1$
		}
		
		// All reads of the metadata model happen inside the accessor passed to readAccess, whose
		// return value is cast back to the holder.
		DependenciesAndConfiguration dependenciesAndConf = (DependenciesAndConfiguration) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {
			public Object access(MetadataModel metadataModel) {
				DependenciesAndConfiguration result = new DependenciesAndConfiguration();
				result.space = pointSpace;
				Conf originalConf = metadataModel.getConf(configurationURI);
				result.dependencies = originalConf.dependencies;
				// Without a purpose value, configuration stays null, which ends the baseline loop
				// in addGlobalConfigurationData.
				if (oneGreaterThan != null) {
					for (Conf c : metadataModel.getAllConfs()){
						Point p = c.point;
						if (!c.mutable && pointSpace.equals(p.getConfigurationSpace())){
							BigInteger timeOrder = (BigInteger) p.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder"); //$NON-NLS-1$
							// If several confs match, the one met last in getAllConfs wins.
							if (oneGreaterThan.equals(timeOrder)){
								result.configuration = c;
							}
						}
					}
				}
				return result;
			}
		});
		return dependenciesAndConf;
	
	}
	
	/**
	 * Decorates the model in place; the subject of every added triple is the configurationURI
	 * resource, including the links gathered from earlier baselines.
	 */
	public static void addGlobalConfigurationData(RequestContext context, Model model, String configurationURI) {

		// OSLC summary config:mutable
		ResourceImpl res = new ResourceImpl(configurationURI);
		StmtIterator stmtIt = model.listStatements(res, new PropertyImpl("http://galbenia.net/ns/vvc#mutable"), (RDFNode) null); //$NON-NLS-1$
		// Objects are gathered first so the model is not changed while its statement iterator is
		// still open.
		List<RDFNode> rdfNodes = new ArrayList<RDFNode>(1);
		while (stmtIt.hasNext()) {
			rdfNodes.add(stmtIt.next().getObject());
		}
		for (RDFNode r : rdfNodes) {
			r.asLiteral().getBoolean();
			model.add(res, new PropertyImpl("http://open-services.net/ns/config#mutable"), r); //$NON-NLS-1$
			
		}
		
		// Passing true adds the component triple for this configuration only, not for the
		// baselines visited later.
		DependenciesAndConfiguration dependenciesAndConf = getDependenciesAndConf(context, configurationURI, model, res, true);
		// add the link to the resource members
		model.add(res, new PropertyImpl("http://open-services.net/ns/config#resourceMembers"), configurationURI //$NON-NLS-1$
				+ RESOURCE_MEMBERS_PATH_SUFFIX);
		
		if (dependenciesAndConf.dependencies != null) {
			for (Conf c : dependenciesAndConf.dependencies) {
				model.add(res, new PropertyImpl("http://open-services.net/ns/config#contribution"), new ResourceImpl(c.getUri())); //$NON-NLS-1$
			}
		}
		// follow the chain of earlier baselines
		while (dependenciesAndConf.configuration != null) {
			model.add(res, new PropertyImpl("http://open-services.net/ns/config#previous-baselines"), new ResourceImpl(dependenciesAndConf.configuration.getUri())); //$NON-NLS-1$
			ConfigurationResourceService configurationResourceService = context.getService(ConfigurationResourceService.class);
			List<ConfigurationResource> resources = configurationResourceService.get(dependenciesAndConf.configuration.getUri());
			// Exactly one stored resource is required per baseline URI; none or several stops the
			// whole request with a 404.
			if (resources == null || resources.size() != 1) {
				throw new ServerRuntimeException(404, "Could not find " + dependenciesAndConf.configuration.getUri()); //$NON-NLS-1$
			}
			
			// Passing false keeps the separately serialized baseline model unchanged, since only
			// its dependencies and next baseline are needed.
			dependenciesAndConf = getDependenciesAndConf(context, dependenciesAndConf.configuration.getUri(), resources.get(0).serialize(), new ResourceImpl(dependenciesAndConf.configuration.getUri()), false);
		}

		addActionsToModel(context, res, "configurations", model); //$NON-NLS-1$

	}
	
	/**
	 * Adds two oslc:action links built from the front-side URL. For example, frontingName
	 * "configurations" yields {frontUrl}/configurations/stream and
	 * {frontUrl}/configurations/baseline.
	 */
	public static void addActionsToModel(RequestContext context, Resource res, String frontingName, Model model) {
		// OSLC summary Actions
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#"); //$NON-NLS-1$ //$NON-NLS-2$
		ResourceImpl streamActionResource = new ResourceImpl(context.getConfigService().getAppFrontSideUrl() + "/" + frontingName
				+ GlobalConfigurationUtil.STREAM_PATH);
		model.add(res, new PropertyImpl("http://open-services.net/ns/core#action"), streamActionResource); //$NON-NLS-1$

		ResourceImpl baselineActionResource = new ResourceImpl(context.getConfigService().getAppFrontSideUrl() + "/" + frontingName
				+ GlobalConfigurationUtil.BASELINE_PATH);
		model.add(res, new PropertyImpl("http://open-services.net/ns/core#action"), baselineActionResource); //$NON-NLS-1$

	}

	/**
	 * True only for a ConfigurationEvent carrying at least one contribution or dependency event;
	 * any other event type yields false.
	 */
	public static boolean isGlobalConfigurationEvent(ScopeEvent scopeEvent) {
		if (scopeEvent instanceof ConfigurationEvent) {
			ConfigurationEvent ce = (ConfigurationEvent) scopeEvent;
			if (ce.getContributionEvents().size() > 0 || ce.getDependencyEvents().size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list that keeps the input order; the input collection is not changed.
	 */
	public static List<ScopeEvent> filterGlobalConfigurationEvents(Collection<? extends ScopeEvent> events) {
		List<ScopeEvent> globalConfigurationEvents = new ArrayList<ScopeEvent>(events.size());
		for (ScopeEvent e : events) {
			if (isGlobalConfigurationEvent(e)) {
				globalConfigurationEvents.add(e);
			}
		}
		return globalConfigurationEvents;
	}

	/**
	 * Removes every statement whose predicate is in the OSLC config namespace, which includes all
	 * the config triples added by addGlobalConfigurationData.
	 */
	public static void removeGlobalConfigurationData(Model model) {
		StmtIterator stmtIt = model.listStatements();
		// Matches are collected first and removed in one call after the iteration has finished.
		List<Statement> toRemove = new ArrayList<Statement>(10);
		while (stmtIt.hasNext()) {
			Statement stmt = stmtIt.next();
			if ("http://open-services.net/ns/config#".equals(stmt.getPredicate().getNameSpace())) { //$NON-NLS-1$
				toRemove.add(stmt);
			}
		}
		model.remove(toRemove);
	}

	/**
	 * Built on the first call from that call's context and then reused; later contexts are not
	 * consulted for the URL.
	 */
	private static String globalConfigurationUri = null;

	private static String vvcConfigurationUri = null;

	public static boolean startsWithGlobalConfigurationUri(RequestContext context, String configurationUri) {
		if (globalConfigurationUri == null) {
			globalConfigurationUri = context.getConfigService().getAppFrontSideUrl() + "/" + GLOBAL_CONFIGURATIONS_FRONT_SERVICE;
		}
		// Matches on a plain string prefix of the form {frontUrl}/globalConfigurations.
		return configurationUri.startsWith(globalConfigurationUri);
	}

	public static boolean startsWithVVCConfigurationUri(RequestContext context, String configurationUri) {
		if (vvcConfigurationUri == null) {
			// Cached the same way, using the fronting name reported by
			// ConfigurationResourceService.
			vvcConfigurationUri = context.getConfigService().getAppFrontSideUrl() + "/" + context.getService(ConfigurationResourceService.class).getFrontingName();
		}
		return configurationUri.startsWith(vvcConfigurationUri);
	}

	/**
	 * Builds a new model describing a single action resource. The title, description and
	 * identifier are stored as literals, and the rdf:type value is also stored as a string literal
	 * rather than as a resource.
	 */
	public static Model actionDetails(final String url, final String title, final String description, final String identifier) {
		final Model model = ModelFactory.createDefaultModel();
		ResourceImpl res = new ResourceImpl(url);
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#"); //$NON-NLS-1$ //$NON-NLS-2$
		model.add(res, new PropertyImpl("http://purl.org/dc/terms/title"), title); //$NON-NLS-1$
		model.add(res, new PropertyImpl("http://purl.org/dc/terms/description"), description); //$NON-NLS-1$
		model.add(res, new PropertyImpl("http://purl.org/dc/terms/identifier"), identifier); //$NON-NLS-1$
		model.add(res, new PropertyImpl("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"), "http://open-services.net/ns/core#Action"); //$NON-NLS-1$ //$NON-NLS-2$
		return model;
	}

}
