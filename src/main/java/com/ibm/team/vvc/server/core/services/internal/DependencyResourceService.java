/*
 * Manages the per-space dependency resource, which holds a list of configuration URIs that a
 * configuration depends on. handleOperation drives the flow: it parses a JSON SET, ADD or REMOVE
 * request and checks the updateDependencies action on the point's security context. It then locks
 * the configuration URI and builds a new dependency resource from the request and the version the
 * configuration currently selects. Finally it stores that resource, commits a mapping from the
 * space's dependency concept to it, drops cached versions for every configuration in the space and
 * tells listeners which URIs were added or removed.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.events.DependencyEventListener;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.indexer.VersionCache;
import com.ibm.team.vvc.shared.core.models.BulkMapping;
import com.ibm.team.vvc.shared.core.models.BulkMappings;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Dependency;
import com.ibm.team.vvc.shared.core.models.Point;

import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DependencyResourceService extends AbstractModelCrudService<Dependency> {

	enum OPERATION {
		SET, ADD, REMOVE
	}
	
	/**
	 * Serialises dependency updates per configuration URI; handleOperation takes and releases the
	 * lock only when its lock flag is true.
	 */
	private URILocker uriLocker = URILocker.INSTANCE;

	private static final Logger log = Logger
			.getLogger(DependencyResourceService.class);

	protected static final String SPACES_PATH = "/spaces/";
	private static final String DEPENDENCIES_SPACE = "/dependencies/space/";

	/**
	 * Parsed form of a JSON operation request; dependencies is a set, so repeated URIs in the
	 * request collapse to one entry.
	 */
	protected static class OperationRequest {
		String configurationUri;
		OPERATION operation;
		Set<String> dependencies = new HashSet<String>();
	}

	static class DependenciesNotificationObject {

		public ConfigurationResource configuration;
		public List<String> addedDependencies;
		public List<String> removedDependencies;

		public DependenciesNotificationObject(ConfigurationResource configuration,
				List<String> addedDependencies, List<String> removedDependencies) {
			this.configuration = configuration;
			this.addedDependencies = addedDependencies;
			this.removedDependencies = removedDependencies;
		}
	}

	/**
	 * Derives the dependency concept URI by replacing every occurrence of the spaces path segment.
	 * For example, "a/spaces/x" becomes "a/dependencies/space/x". A URI without that segment
	 * throws InvalidParameterException.
	 */
	public String getDependencyConceptUriForSpace(String spaceUri) {
		if (spaceUri.contains(SPACES_PATH)) {
			return spaceUri.replace(SPACES_PATH, DEPENDENCIES_SPACE);
		} else {
			throw new InvalidParameterException(
					"Unexpected format of a space URI: " + spaceUri);
		}
	}

	public List<String> getDependencies(Dependency dependencyResource) {
		return dependencyResource.getDependencies();
	}

	public void notify(Conf conf, Collection<String> addedDeps,
			Collection<String> removedDeps) {
		DependencyEventListener.INSTANCE.handleDependencyChange(conf,
				addedDeps, removedDeps, this.context);
	}

	/**
	 * True only when the URI contains both this service's fronting URI and the dependencies space
	 * segment; both are substring tests, not prefix tests.
	 */
	public boolean isDependencyConceptUri(String conceptUri) {
		if (conceptUri.contains(this.getFrontingUri())
				&& (conceptUri.contains(DEPENDENCIES_SPACE))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves the configuration's space first, so every configuration in one space shares a
	 * single dependency concept URI.
	 */
	public String getDependencyConceptUriForConfiguration(String configurationUri) {
		// get out the space uri of the configuration.
		ConfigurationSpaceService configurationSpaceService = (ConfigurationSpaceService) this.context
				.getService(ConfigurationSpaceService.class);
		String spaceUri = configurationSpaceService
				.getSpaceForConfiguration(configurationUri);

		return getDependencyConceptUriForSpace(spaceUri);
	}

	/**
	 * Returns the URI of the dependency resource version that the configuration selects for its
	 * space's dependency concept. The result may be null, which handleOperation treats as "no
	 * dependency resource yet".
	 */
	public String findDependencyResource(String configurationUri) {
		if (configurationUri == null) {
			throw new ServerRuntimeException("Invalid request parameter.");
		}

		ConfigurationResourceService configurationResourceService = (ConfigurationResourceService) this.context
				.getService(ConfigurationResourceService.class);

		// the dependency concept of the configuration's space
		String dependencyConceptUri = getDependencyConceptUriForConfiguration(configurationUri);

		String dependencyResourceVersionUri = configurationResourceService
				.getVersion(dependencyConceptUri, configurationUri, null);

		return dependencyResourceVersionUri;
	}

	/**
	 * Prunes the list in place, keeping one entry per parent URI: the one whose conf has the
	 * latest created value. For example, if A was created before B and both share a parent, A is
	 * kept on first sight and then dropped when B arrives. On equal created values the later entry
	 * wins. Entries with no parent URI are always kept. The list must be mutable.
	 */
	protected void removeOldVersions(final List<String> dependencies) {
		MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {

			@Override
			public Object access(MetadataModel metadataModel) {
				Map<String, Conf> parentUriToMostRecentConfMap = new HashMap<String, Conf>();
				List<String> toRemove = new ArrayList<String>(dependencies.size());
				for (String d : dependencies) {
					Conf c = metadataModel.getConf(d);
					String parentUri = ExplorerUtils.getParentUri(c.getUri());

					if (parentUri != null) {
						Conf other = parentUriToMostRecentConfMap.get(parentUri);
						if (other == null) {
							parentUriToMostRecentConfMap.put(parentUri, c);
						} else {
							if (other.created.compareTo(c.created) > 0) {
								parentUriToMostRecentConfMap.put(parentUri, other);
								toRemove.add(c.getUri());
							} else {
								parentUriToMostRecentConfMap.put(parentUri, c);
								toRemove.add(other.getUri());
							}
						}
					}
				}
				dependencies.removeAll(toRemove);
				return null;
			}
		});

	}

	/**
	 * Reads the configuration, operation and dependencies keys. Enum.valueOf is case-sensitive and
	 * throws IllegalArgumentException for any name other than SET, ADD or REMOVE.
	 */
	private OperationRequest parseOperationRequest(JSONObject operationRequest) {
		OperationRequest request = new OperationRequest();
		request.configurationUri = operationRequest.get("configuration")
				.toString();
		request.operation = Enum.valueOf(OPERATION.class,
				operationRequest.get("operation").toString());
		JSONArray deps = (JSONArray) operationRequest.get("dependencies");
		for (Object item : deps) {
			String dep = item.toString();
			if (!request.dependencies.add(dep)) {
				log.info("Dependency operation contained a duplicate dependency URI: "
						+ dep);
			}
		}
		return request;
	}

	/**
	 * Finds the dependency resource version for the space fronting conceptId. With a configuration
	 * it asks that configuration which version it selects. Without one it resolves the concept
	 * through CFunctionService at a point that only names the configuration space.
	 */
	public String getDependencyVersion(String conceptId,
			String configurationUri) {
		ConfigurationSpaceService configurationSpaceService = (ConfigurationSpaceService) this.context
				.getService(ConfigurationSpaceService.class);
		String spaceUri = configurationSpaceService.getFrontingUri(conceptId);
		String dependencyConceptUri = getDependencyConceptUriForSpace(spaceUri);

		if (configurationUri != null) {
			ConfigurationResourceService configurationResourceService = (ConfigurationResourceService) this.context
					.getService(ConfigurationResourceService.class);
			return configurationResourceService.getVersion(
					dependencyConceptUri, configurationUri, null);
		} else {
			Point point = new Point();
			point.setConfigurationSpace(spaceUri);
			CFunctionService.MappingAndVersion mav = CFunctionService.instance
					.getMappingAndVersion(this.context, dependencyConceptUri,
							point);
			return mav.version;
		}

	}

	public void handleOperation(JSONObject operationRequest) {
		handleOperation(operationRequest, true);
	}

	/**
	 * The lock flag lets a caller that already holds the lock on this configuration URI run the
	 * operation without locking it again.
	 */
	public void handleOperation(JSONObject operationRequest, boolean lock) {

		OperationRequest request = parseOperationRequest(operationRequest);
		
		Conf conf = MetadataModelManager.getConf(request.configurationUri);
		
		String pointUrl = conf.point.getUri();		
		
		PointService pointService = (PointService) context
				.getService(PointService.class);
		final Point point = pointService.get(pointUrl).get(0);
		String securityContext = point.getSecurityContext();

		SecurityService securityService = (SecurityService) context
				.getService(SecurityService.class);
		// The permission check happens before the lock is taken, so a refused request never waits
		// on other updates.
		securityService
				.assertAllOperationActions(securityContext,
						"com.ibm.unlicensed.team.vvc.process.operations.configuration",
						"updateDependencies");

		try {

			if (lock)
				uriLocker.lockOrWait(request.configurationUri);

			Dependency dependencyResource = null;
			String uri = findDependencyResource(request.configurationUri);

			// SET starts from an empty resource, because its contents are replaced wholesale. ADD
			// and REMOVE copy the currently selected version, or start empty when there is none.
			if (request.operation == OPERATION.SET) {
				try {
					dependencyResource = getPojoClass().newInstance();
				} catch (Exception e) {
					throw new ServerRuntimeException("Unable to instantiate " + getPojoClass().getName(), e);
				}
			} else {
				if (uri == null) {
					
					try {
						dependencyResource = getPojoClass().newInstance();
					} catch (Exception e) {
						throw new ServerRuntimeException("Unable to instantiate " + getPojoClass().getName(), e);
					}
					
				} else {
					dependencyResource = get(uri).get(0);
					dependencyResource.fullyLoad();
					// The copy is marked with setCreateNewUri before the later create call, so the
					// stored result is not written back under the existing uri.
					dependencyResource.setCreateNewUri();
				}
			}

			List<String> addedDependencies = new ArrayList<String>();
			List<String> removedDependencies = new ArrayList<String>();
			if ((request.operation == OPERATION.REMOVE)
					|| (request.operation == OPERATION.ADD)) {
				for (String dep : request.dependencies) {
					// Each requested URI is reported as removed, whether or not the resource held
					// it. ADD reports only the URIs it actually appended.
					if (request.operation == OPERATION.REMOVE) {
						getDependencies(dependencyResource).remove(dep);
						removedDependencies.add(dep);
					} else if (request.operation == OPERATION.ADD) {
						if (!getDependencies(dependencyResource).contains(dep)) {
							getDependencies(dependencyResource).add(dep);
							addedDependencies.add(dep);
						}
					}
				}
			} else {
				// SET reports changes as set differences against the previously selected version.
				// For example, existing {a, b} and request {b, c} give added {c} and removed {a}.
				Set<String> existingDependencies = Collections.emptySet();
				if (uri != null) {
					Dependency existingDependencyResource = get(uri).get(0);
					existingDependencyResource.fullyLoad();
					existingDependencies = ImmutableSet
							.copyOf(getDependencies(existingDependencyResource));
				}
				getDependencies(dependencyResource).clear();
				getDependencies(dependencyResource).addAll(request.dependencies);
				addedDependencies.addAll(Sets.difference(request.dependencies,
						existingDependencies));
				removedDependencies.addAll(Sets.difference(existingDependencies,
						request.dependencies));

			}

			// Pruning runs after the added list is built, so a URI dropped here as an older
			// sibling can still appear in addedDependencies.
			if (request.operation != OPERATION.REMOVE) {
				// keep only the most recent version of dependencies sharing a parent
				removeOldVersions(getDependencies(dependencyResource));
			}
			
			// a dependency resource with a public security context takes
			// the security context of the configuration.
			
			String dependencySecurityContext = dependencyResource.getSecurityContext();
			// A public security context on the new resource is replaced by the configuration's own
			// security context before storing.
			if (SecurityService.isPublicContext(dependencySecurityContext))
				dependencySecurityContext = conf.securityContext;
			create(dependencySecurityContext, dependencyResource);						
			
			// commit the updated resource to the stream.
						
			BulkMappings bulk = new BulkMappings();
			bulk.point = pointUrl;

			bulk.commitChangeSet = true;
			CounterService counterService = (CounterService) context
					.getService(CounterService.class);
			// One generated id from the counter is formatted into the localized change set
			// description.
			String[] names = counterService.genStringIds(getFrontingName(), 1);

			Locale locale = HttpUtils.getLocaleOfRequest(context.getRequest());
			bulk.description = MessageFormat.format(Messages.getClientString("Mapping_Service_auto_generated", locale), names[0]); //$NON-NLS-1$
			bulk.mappings = new ArrayList<BulkMapping>();
			// A single mapping points this space's dependency concept at the newly created
			// resource, committed as a change set at the configuration's point.
			bulk.mappings.add(new BulkMapping(getDependencyConceptUriForConfiguration(request.configurationUri), dependencyResource.getUri()));

			MappingService mappingService = (MappingService) context.getService(MappingService.class);
			mappingService.createMappings(bulk);

			// Every configuration in the same space shares the dependency concept, so all of their
			// cached versions are cleared, not just this configuration's.
			MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {

				@Override
				public Object access(MetadataModel metadataModel) {

					for (Conf item : metadataModel.getAllConfs()) {
						if (item.space.equals(conf.space))
							VersionCache.INSTANCE
									.uncacheConfiguration(item.getUri());
					}
					return null;
				}
			});
			notify(conf, addedDependencies, removedDependencies);
		} finally {
			// Runs even when the operation throws, so a failed update never leaves the
			// configuration URI locked.
			if (lock)
				uriLocker.unlock(request.configurationUri);
		}
	}
}
