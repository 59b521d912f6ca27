/*
 * Creates, versions, renames, archives and links configuration resources, each tied to a
 * variability point in a configuration space. The public createConfiguration and
 * createUniqueConfiguration overloads all feed one private createConfiguration. It checks the
 * title and permissions, picks the space, builds or loads a point, reserves the title, stores the
 * resource and then seeds its mappings, either by copying the parent's or by running
 * ConfigurationInitializer. Version lookups wait for pending updates and read the shared
 * VersionCache, use ConfigurationMappingsFinder on a miss, and then search dependencies with a
 * visited set. The metadata model is read through MetadataModelManager.readAccess, and init guards
 * its one-time setup with a static flag.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.metrics.SessionMetrics;
import com.ibm.team.vvc.server.common.services.Initializable;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SessionMetricsInfo;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.EnumValue;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationDuplicator;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationInitializer;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationManager;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationUpdater;
import com.ibm.team.vvc.server.core.services.indexer.VersionCache;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.server.core.util.archiver.ConfigurationArchiver;
import com.ibm.team.vvc.server.core.util.unarchiver.ConfigurationUnarchiver;
import com.ibm.team.vvc.shared.common.util.VvcUri;
import com.ibm.team.vvc.shared.core.models.ConfigurationInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationMappings;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Dependency;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.util.ChecksumUtil;

import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Services reach one another through the inherited context, and stored resources through the
 * inherited get, load and doCreate/doUpdate methods.
 */
public class ConfigurationResourceService extends AbstractModelCrudService<ConfigurationResource> implements Initializable {

	/**
	 * Name of the link collection that holds a configuration's selected mapping URIs;
	 * updateMappingSelection passes it to updateLinks.
	 */
	public static final String SELECTS_COLLECTION_FIELD_NAME = "selects"; //$NON-NLS-1$

	/**
	 * For each resource, a configuration is built through the full createConfiguration path with
	 * no space hint and no parent. Its generated URI, ETag, modified time and point are then
	 * copied back onto the caller's object. If the context is public, it is replaced by the
	 * point's own security context, and because the parameter itself is reassigned, later
	 * resources in the same loop also use the replaced context.
	 */
	@Override
	protected void doCreate(String securityContext, Collection<ConfigurationResource> objects) throws ServerRuntimeException {
		for (ConfigurationResource resource : objects) {
			if (SecurityService.isPublicContext(securityContext)) {
				Point p = context.getService(PointService.class).get(resource.getPoint()).get(0);
				securityContext = p.getSecurityContext();
			}
			boolean mutable = resource.isMutable();
			ConfigurationResource newConfig = createConfiguration(securityContext, null, resource.getBase(), resource.getTitle(), resource.getDescription(), mutable, resource.getPoint(),
					resource.getUri(), null, resource.getControlledBy());

			resource.setUri(newConfig.getUri());
			resource.setETag(newConfig.getETag());
			resource.setModified(newConfig.getModified());
			resource.setPoint(newConfig.getPoint());
		}
	}

	/**
	 * Starts ConfigurationInitializer through ConfigurationManager.run to fill the new
	 * configuration's mappings from its point and space.
	 */
	private void addMappings(ConfigurationResource resource, Point point, ConfigurationSpace space, boolean mutableConfiguration) {
		ConfigurationManager.run(new ConfigurationInitializer(resource.getUri(), point, space, mutableConfiguration));
	}

	/**
	 * Builds a point whose purpose value is a new enumeration value titled after the
	 * configuration. A null title becomes "Default Workspace", and a null space hint becomes the
	 * fronting URI of GlobalSpace.
	 */
	private Point createDefaultPoint(String title, String spaceUriHint, String securityContext) {
		if (title == null)
			title = "Default Workspace"; //$NON-NLS-1$

		Point point = new Point();
		if (spaceUriHint == null)
			point.setConfigurationSpace(((ConfigurationSpaceService) context.getService(ConfigurationSpaceService.class)).getFrontingUri("GlobalSpace")); //$NON-NLS-1$
		else
			point.setConfigurationSpace(spaceUriHint);

		EnumerationValue value = new EnumerationValue();
		value.setDimension("http://galbenia.net/ns/vvc/ootb#purpose"); //$NON-NLS-1$
		value.setTitle(title);

		// The enumeration value is created before its URI is read on the next step, so this order
		// must stay.
		context.getService(EnumerationValueService.class).create(null, value);

		point.addDimensionValue("http://galbenia.net/ns/vvc/ootb#purpose", value.getUri()); //$NON-NLS-1$

		context.getService(PointService.class).create(securityContext, point);

		return point;
	}

	/**
	 * Every caller in this class passes a non-null parentConf. A workspace gets a new purpose
	 * value ranked one above the parent's purpose. A snapshot copies the parent's dimension values
	 * and adds the current time on the time-order dimension.
	 */
	private Point createChildPoint(String title, String spaceUriHint, boolean isMutable, Conf parentConf, PointService pointService,
			String securityContext) {

		if (title == null)
			title = "Unnamed Workspace"; //$NON-NLS-1$

		Point point = new Point();
		if (spaceUriHint == null)
			point.setConfigurationSpace(((ConfigurationSpaceService) context.getService(ConfigurationSpaceService.class)).getFrontingUri("GlobalSpace")); //$NON-NLS-1$
		else
			point.setConfigurationSpace(spaceUriHint);

		if (isMutable) {

			String oneGreaterThanUri = null;

			if (parentConf != null) {
				// extractEnumValue returns Boolean true when no purpose value exists along the
				// base chain, so the instanceof check below turns a missing purpose into an
				// IllegalArgumentException.
				Object oneGreaterThan = extractEnumValue(parentConf, "http://galbenia.net/ns/vvc/ootb#purpose", pointService); //$NON-NLS-1$

				if (!(oneGreaterThan instanceof URI)) {
					throw new IllegalArgumentException("oneGreaterThan configuration resource must have a valid Purpose enumeration value."); //$NON-NLS-1$
				}

				oneGreaterThanUri = ((URI) oneGreaterThan).toString();
			}

			// With a null parentConf the URI stays null, so creating a workspace point this way
			// always needs a parent.
			if (oneGreaterThanUri == null)
				throw new IllegalArgumentException("Purpose dimension value not found for the given oneGreaterThan Configuration."); //$NON-NLS-1$

			EnumerationValue value = new EnumerationValue();
			value.setDimension("http://galbenia.net/ns/vvc/ootb#purpose"); //$NON-NLS-1$
			value.setTitle(title);
			value.setOneGreaterThan(oneGreaterThanUri);

			// Only workspaces created from snapshots are able to use "next lesser" logic
			if (!parentConf.mutable) {
				String timeDimensionUri = "http://galbenia.net/ns/vvc#timeOrder"; //$NON-NLS-1$
				// The parent snapshot's time-order value becomes the cap on the next lesser
				// dimension, which ties the new workspace to that moment.
				BigInteger timeValue = (BigInteger) extractEnumValue(parentConf, timeDimensionUri, pointService);
				if (timeValue == null) {
					throw new IllegalArgumentException("oneGreaterThan configuration resource must have a valid TimeOrder value."); //$NON-NLS-1$
				}

				value.setMaxIntValueOfNextLesserDimension(timeValue);
			}

			context.getService(EnumerationValueService.class).create(null, value);

			point.addDimensionValue("http://galbenia.net/ns/vvc/ootb#purpose", value.getUri()); //$NON-NLS-1$
		} else {
			// The parent's map is copied rather than shared, so adding the time-order value does
			// not change the parent point.
			Map<String, Object> dimensionsAndValues = parentConf.point.getDimensionsAndValues();
			// Do not allow creating snapshots from snapshots
			if (dimensionsAndValues.keySet().contains("http://galbenia.net/ns/vvc#timeOrder")) { //$NON-NLS-1$
				throw new ServerRuntimeException(400, "Unable to create a snapshot of a snapshot."); //$NON-NLS-1$
			}
			point.setDimensionsAndValues(new HashMap<String, Object>(dimensionsAndValues));
			point.addDimensionValue("http://galbenia.net/ns/vvc#timeOrder", Util.now()); //$NON-NLS-1$
		}

		// The point is stored only after all its dimension values are set, whichever branch ran.
		context.getService(PointService.class).create(securityContext, point);
		return point;
	}

	/**
	 * Exactly one of configurationUri and pointUri must be non-null. Both null gives true XOR
	 * true, which is false, and both set gives false XOR false, which is also false, so either
	 * case is a 400. The point path asks CFunctionService directly. The configuration path first
	 * checks read access and then searches the configuration and its dependencies.
	 */
	public String getVersion(String conceptUri, String configurationUri, String pointUri) {
		if (!(configurationUri == null ^ pointUri == null)) {
			throw new ServerRuntimeException(400, "Either configuration or variability point should be used for version resolution."); //$NON-NLS-1$
		}

		if (pointUri != null) {
			Point point = context.getService(PointService.class).get(pointUri).get(0);
			CFunctionService.MappingAndVersion mav = CFunctionService.instance.getMappingAndVersion(context, conceptUri, point);
			return mav.version;
		} else {
			Set<String> circularDependencyProtection = new HashSet<String>();
			Conf conf = MetadataModelManager.getConf(configurationUri);

			if (conf == null)
				throw new ServerRuntimeException(400, "Attempting to obtain version of invalid configuration URI: " + configurationUri); //$NON-NLS-1$

			context.getService(SecurityService.class).assertReadAccess(conf);

			return getVersion(conceptUri, conf, circularDependencyProtection, false);
		}
	}

	/**
	 * Resolves the URI to a Conf, rejecting unknown URIs with a 400, before the recursive search.
	 */
	private String getVersion(String conceptUri, String configurationUri, Set<String> circularDependencyProtection,
			boolean lookInDependenciesOnly) {
		Conf conf = MetadataModelManager.getConf(configurationUri);

		if (conf == null) {
			throw new ServerRuntimeException(400, "Attempting to obtain version of invalid configuration URI: " + configurationUri); //$NON-NLS-1$
		}

		return getVersion(conceptUri, conf, circularDependencyProtection, lookInDependenciesOnly);
	}

	/**
	 * Depth-first search. The configuration's own mapping is checked first, unless
	 * lookInDependenciesOnly is set, and then each dependency in order; the first non-null version
	 * wins. The flag only affects the top-level call, because recursive calls pass false.
	 */
	private String getVersion(String conceptUri, Conf conf, Set<String> circularDependencyProtection,
			boolean lookInDependenciesOnly) {
		// A configuration already in the visited set returns null, so a cycle such as A to B to A
		// ends instead of recursing forever.
		if (circularDependencyProtection.contains(conf.getUri()))
			return null;

		circularDependencyProtection.add(conf.getUri());

		String version = null;
		if (!lookInDependenciesOnly) {
			version = doGetVersion(conceptUri, conf);
		}

		if (version == null) {
			for (Conf depConf : conf.dependencies) {
				// Look for transitive versions
				version = getVersion(conceptUri, depConf.getUri(), circularDependencyProtection, false);
				if (version != null)
					break;
			}
		}

		return version;
	}

	/**
	 * Batch version lookup for one configuration, returning a map from concept to version. Cache
	 * hits are used directly, all misses are resolved in one ConfigurationMappingsFinder call, and
	 * any concept whose version is still null is then searched through the dependencies only.
	 * Concepts the finder does not return are absent from the map.
	 */
	public Map<String, String> getVersions(List<String> conceptUris, String configurationUri) {
		Conf conf = MetadataModelManager.getConf(configurationUri);

		context.getService(SecurityService.class).assertReadAccess(conf);

		Map<String, String> versions = new HashMap<String, String>();
		List<String> finalConceptUris = new ArrayList<String>(conceptUris.size());

		// Waiting first makes the cache reads below reflect updates already queued for this
		// configuration.
		ConfigurationManager.waitForUpdates(configurationUri);

		for (String conceptUri : conceptUris) {
			VersionCache.VersionCacheValue vcv = VersionCache.INSTANCE.getVersion(conceptUri, configurationUri);

			if (vcv != null) {
				versions.put(conceptUri, vcv.getVersionUri());
			} else {
				finalConceptUris.add(conceptUri);
			}
		}

		if (!finalConceptUris.isEmpty()) {
			Map<String, CFunctionService.MappingAndVersion> mavs = new ConfigurationMappingsFinder(context, conf).find(finalConceptUris);

			for (Map.Entry<String, CFunctionService.MappingAndVersion> entry : mavs.entrySet()) {
				versions.put(entry.getKey(), entry.getValue().version);
			}
		}

		// Concepts without a direct version are resolved through the dependencies only
		for (String conceptUri : versions.keySet()) {
			if (versions.get(conceptUri) == null) {
				// Replacing the value of an existing key is not a structural change to the
				// HashMap, so this put does not break the iteration over keySet.
				versions.put(conceptUri, getVersion(conceptUri, configurationUri, new HashSet<String>(), true));
			}
		}

		return versions;
	}

	/**
	 * Blocks until queued ConfigurationManager work for the configuration has been applied.
	 */
	public void waitForUpdates(String configuration) {
		ConfigurationManager.waitForUpdates(configuration);
	}

	/**
	 * Reads one concept's version from the cache, recording a hit or miss metric. On a miss it
	 * asks ConfigurationMappingsFinder and passes the result, even a null one, to putVersion so
	 * the next lookup can use the cache.
	 */
	private String doGetVersion(String conceptUri, Conf conf) {
		ConfigurationManager.waitForUpdates(conf.getUri());

		VersionCache.VersionCacheValue vcv = VersionCache.INSTANCE.getVersion(conceptUri, conf.getUri());

		if (vcv != null) {
			SessionMetrics.instance.increment("configurationManager_cacheHits"); //$NON-NLS-1$
			return vcv.getVersionUri();
		} else {
			SessionMetrics.instance.increment("configurationManager_cacheMisses"); //$NON-NLS-1$
			SessionMetricsInfo info = new SessionMetricsInfo();

			info.description = "Getting versions using configurations"; //$NON-NLS-1$

			String version = new ConfigurationMappingsFinder(context, conf).find(conceptUri).version;

			VersionCache.INSTANCE.putVersion(conceptUri, conf.getUri(), version);

			return version;
		}
	}

	/**
	 * Finds the workspace in the point's space whose dimension values equal the requested ones,
	 * ignoring time order. For example, a snapshot point with purpose P and time T is reduced to
	 * {purpose: P} and matches the workspace whose point holds only purpose P. Returns a clone of
	 * the model's Conf, or null when none matches.
	 */
	public Conf getMutableConfigurationForPoint(final Point point) {
		return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<Conf>() {

			@Override
			public Conf access(MetadataModel model) {
				for (Conf conf : model.getAllConfs()) {
					if (conf.mutable && conf.space.getUri().equals(point.getConfigurationSpace())) {
						Map<String, Object> candidateDimsAndValues = conf.point.getDimensionsAndValues();
						Map<String, Object> requestedDimsAndValues = new HashMap<String, Object>(point.getDimensionsAndValues());
						// The time-order value is removed from a copy, so the caller's point is
						// left unchanged.
						requestedDimsAndValues.remove("http://galbenia.net/ns/vvc#timeOrder"); //$NON-NLS-1$

						if (candidateDimsAndValues.keySet().size() == requestedDimsAndValues.keySet().size() &&
								candidateDimsAndValues.values().size() == requestedDimsAndValues.values().size()) {
							boolean matches = true;
							for (Map.Entry<String, Object> entry : requestedDimsAndValues.entrySet()) {
								Object requestedValue = entry.getValue();
								Object candidateValue = candidateDimsAndValues.get(entry.getKey());

								// A key that is null on both sides, or null in the request and
								// missing from the candidate, still counts as a match.
								if (requestedValue != null || candidateValue != null) {
									if (requestedValue == null || !requestedValue.equals(candidateValue)) {
										matches = false;
										break;
									}
								}
							}

							if (matches) {
								return conf.clone();
							}
						}
					}
				}

				return null;
			}

		});

	}

	/**
	 * Returns a clone of the first configuration bound to the point, or null. createConfiguration
	 * uses this to allow only one configuration per point.
	 */
	public Conf getConfiguration(final String pointUri) {
		return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<Conf>() {

			@Override
			public Conf access(MetadataModel model) {
				for (Conf conf : model.getAllConfs()) {
					if (conf.point.getUri().equals(pointUri))
						return conf.clone();
				}

				return null;
			}

		});
	}

	/**
	 * Overload that fails on a duplicate title instead of searching for a free one, with no
	 * controlling area.
	 */
	public ConfigurationResource createConfiguration(String securityContext, String spaceUriHint, String baseConfigResourceUri,
			String title, String description, boolean mutable, String pointUri, String configurationUriHint, String oneGreaterThanConfiguration) {
		return createConfiguration(securityContext, spaceUriHint, baseConfigResourceUri, title, description, mutable, pointUri,
				configurationUriHint, oneGreaterThanConfiguration, false, null); // by default don't search for unique name
	}

    /**
     * Same as the overload above, but records the given controlling area on the new configuration.
     */
    public ConfigurationResource createConfiguration(String securityContext, String spaceUriHint, String baseConfigResourceUri,
                                                     String title, String description, boolean mutable, String pointUri, String configurationUriHint, String oneGreaterThanConfiguration,
                                                     String controlledBy) {
        return createConfiguration(securityContext, spaceUriHint, baseConfigResourceUri, title, description, mutable, pointUri,
                configurationUriHint, oneGreaterThanConfiguration, false, controlledBy); // by default don't search for unique name
    }

	/**
	 * When retry is true, a taken title gets a numeric suffix instead of an EXISTS error.
	 */
	public ConfigurationResource createUniqueConfiguration(String securityContext, String spaceUriHint, String baseConfigResourceUri,
			String title, String description, boolean mutable, String pointUri, String configurationUriHint, String oneGreaterThanConfiguration,
			boolean retry) {
		return createConfiguration(securityContext, spaceUriHint, baseConfigResourceUri, title, description, mutable, pointUri,
				configurationUriHint, oneGreaterThanConfiguration, retry, null);
	}

    /**
     * Unique-name variant that also records the given controlling area.
     */
    public ConfigurationResource createUniqueConfiguration(String securityContext, String spaceUriHint, String baseConfigResourceUri,
                                                           String title, String description, boolean mutable, String pointUri, String configurationUriHint, String oneGreaterThanConfiguration,
                                                           boolean retry, String controlledBy) {
        return createConfiguration(securityContext, spaceUriHint, baseConfigResourceUri, title, description, mutable, pointUri,
                configurationUriHint, oneGreaterThanConfiguration, retry, controlledBy);
    }

	/**
	 * Always throws, with code EXISTS; callers go on as if it returned, which works only because
	 * it never does.
	 */
	private void throwDuplicateNameException(String title) {
		throw new ServerRuntimeException("The configuration name " + title + " already exists",  //$NON-NLS-1$ //$NON-NLS-2$
                null, "EXISTS"); //$NON-NLS-1$
	}

	/**
	 * Always throws MUTABLE_DEPENDENCIES, listing the workspace titles joined with no separator.
	 * The buffer size assumes about 25 characters per title.
	 */
	private void throwMutableDependenciesException(List<String> error) {
		StringBuffer sb = new StringBuffer(25 * error.size());
		for (String s: error) {
			sb.append(s);
		}
		throw new ServerRuntimeException("The configuration would contain mutable dependencies: " + sb.toString(), //$NON-NLS-1$ 
				null, "MUTABLE_DEPENDENCIES"); //$NON-NLS-1$
	}

	/**
	 * Always throws UNNAMED; processTitle depends on this for null and blank titles.
	 */
	private void throwUnnamedConfigurationException() {
		throw new ServerRuntimeException("Attempt to save an unnamed configuration", //$NON-NLS-1$
                            null, "UNNAMED"); //$NON-NLS-1$
	}

	/**
	 * Always throws PARENT_ARCHIVED when the oneGreaterThan configuration is archived.
	 */
	private void throwArchivedConfigurationException() {
		throw new ServerRuntimeException("Parent is an archived configuration", //$NON-NLS-1$
                            null, "PARENT_ARCHIVED"); //$NON-NLS-1$
	}

	/**
	 * Core creation path. The steps run in this order: validate, resolve the space and parent,
	 * check permission, assign a URI, get a point, reserve the title, store the resource, then
	 * initialize mappings. Each step depends on the ones before it. For example, the permission
	 * context needs the parent, and the duplicate-point check needs the point.
	 */
	private ConfigurationResource createConfiguration(String securityContext, String spaceUriHint,
			String baseConfigResourceUriHint, String title, String description, boolean mutable, String pointUriHint,
			String configurationUriHint, String oneGreaterThanConfiguration, boolean searchForUniqueName,
            String controlledBy) {		
		// A snapshot built on a base may not depend on workspaces; the base's direct mutable
		// dependencies are listed by title in the error.
		if (!mutable && baseConfigResourceUriHint != null) {
			List<String> error = containsWorkspaceDependencies(baseConfigResourceUriHint);
			if (error.size() > 0) {
				throwMutableDependenciesException(error);
			}
		}
		
		ConfigurationResource newConfig = new ConfigurationResource();
		newConfig.setDescription(description);

		// The trimmed title is the one used for every name check below.
		title = processTitle(newConfig, title);

		newConfig.setMutable(mutable);
		newConfig.setBase(baseConfigResourceUriHint);
		newConfig.setPoint(pointUriHint);
		newConfig.setUri(configurationUriHint);

		ConfigurationSpace space = getSpace(spaceUriHint, baseConfigResourceUriHint, pointUriHint, oneGreaterThanConfiguration);

		Conf parentConf = oneGreaterThanConfiguration == null ? null : MetadataModelManager.getConf(oneGreaterThanConfiguration);
		if (parentConf != null && parentConf.state == Conf.STATE.ARCHIVED) {
			throwArchivedConfigurationException();
		}

        SecurityService security = context.getService(SecurityService.class);

        String operationSecurityContext = null;

        // controlledBy is taken from the parent when not given. Permission is then checked against
        // controlledBy if set, otherwise the parent's security context, otherwise the space's. For
        // example, a parent controlled by area X with no controlledBy argument is checked against
        // X.
        if (parentConf != null) {
            if (controlledBy == null) {
                controlledBy = parentConf.controlledBy;
            }
            operationSecurityContext = controlledBy != null ? controlledBy : parentConf.securityContext;
        } else {
            operationSecurityContext = space.getSecurityContext();
        }

        if (controlledBy != null) {
            newConfig.setControlledBy(controlledBy);
        }

        // Workspaces need the createOrModifyWorkspace action and snapshots need
        // createOrModifySnapshot.
        security.assertAllOperationActions(operationSecurityContext, "com.ibm.unlicensed.team.vvc.process.operations.configuration", //$NON-NLS-1$
                mutable ? "createOrModifyWorkspace" : "createOrModifySnapshot"); //$NON-NLS-1$ //$NON-NLS-2$

		// The URI comes from the next counter value under the fronting name, turned into a
		// resource name and then a fronting URI.
		if (newConfig.isCreateNewUriSet()) {
			String uniqueId = Long.toString(context.getService(CounterService.class).genIds(getFrontingName(), 1));

			String resourceName = newConfig.getDefaultResourceNameForNewResource(uniqueId);
			newConfig.setUri(getFrontingUri(resourceName));
		}

		Point point = null;

		if (newConfig.getPoint() == null) {
			point = createNewPoint(securityContext, newConfig, space, parentConf);
			newConfig.setPoint(point.getUri());
		} else {
			point = context.getService(PointService.class).get(newConfig.getPoint()).get(0);
		}

		// Stops a second configuration from being bound to a point that already has one, which
		// matters when pointUriHint is given.
		if (getConfiguration(newConfig.getPoint()) != null) {
			throw new ServerRuntimeException("Duplicate configurations are not allowed."); //$NON-NLS-1$
		}

		// Check to see if a configuration of the same name already exists. If it does,
		// either fail or append some unique number to the title.
		Collection<LockedConfigurationResource> lockedConfigurationResources = new ArrayList<LockedConfigurationResource>(2);
		try {
			// Reserve the exact name unless a unique name is to be searched for
			if (!searchForUniqueName) {
				// The check and the lock happen inside one synchronized block, so two concurrent
				// requests cannot both reserve the same title; the empty suffix stands for the
				// exact title.
				synchronized (LockedConfigurationResourceManager.INSTANCE) {
					if (LockedConfigurationResourceManager.INSTANCE.lockedNameExists(newConfig, "", space.getUri()) != null) { //$NON-NLS-1$
						throwDuplicateNameException(title);
					}
					LockedConfigurationResource lcr = LockedConfigurationResourceManager.INSTANCE.lockName(newConfig, "", space.getUri()); //$NON-NLS-1$
					lockedConfigurationResources.add(lcr);
				}
			}

			// Stored configurations are also checked, ignoring case but only within the same space
			// and mutability, so a workspace and a snapshot may share a title.
			if (findConfigurationByTitle(title, space.getUri(), newConfig.isMutable()) != null) {
				if (!searchForUniqueName) {
					throwDuplicateNameException(title);
				}
				// Use a counter per space and parent
				String id;
				while (true) {
					// The counter is keyed by the short forms of the space hint and parent, not by
					// the resolved space, so suffix numbers rise per key and may skip values.
					String counterId = "space:" + (spaceUriHint == null ? "" : new VvcUri(spaceUriHint).getShortString()) + ",oneGreaterThan:" + (oneGreaterThanConfiguration == null ? "" : new VvcUri(oneGreaterThanConfiguration).getShortString()); //$NON-NLS-1$ //$NON-NLS-2$
					id = Long.toString(context.getService(CounterService.class).genIds(counterId, 1));

					String suffix = " (" + id + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					synchronized (LockedConfigurationResourceManager.INSTANCE) {
						// A suffix another request has locked is skipped by taking the next
						// counter value. For example, if "Main (1)" is locked elsewhere, the next
						// pass tries "Main (2)".
						if (LockedConfigurationResourceManager.INSTANCE.lockedNameExists(newConfig, suffix, space.getUri()) != null) {
							continue;
						}
						LockedConfigurationResource lcr = LockedConfigurationResourceManager.INSTANCE.lockName(newConfig, suffix, space.getUri());
						lockedConfigurationResources.add(lcr);
					}
					// A suffix locked here but found in stored configurations stays in the lock
					// list until the finally block, and the loop tries the next value.
					if (findConfigurationByTitle(title + suffix, space.getUri(), newConfig.isMutable()) == null) {
						newConfig.setTitle(newConfig.getTitle() + suffix);
						break;
					}
				}
			}
			
			// A new configuration starts with a zero checksum; updateMappingSelection later adds
			// deltas to it.
			newConfig.setChecksum(ChecksumUtil.Zero);
			newConfig.setChecksumModified(new Date());
			
			Logger.getLogger(this.getClass()).info("Creating configuration " + (newConfig.isCreateNewUriSet() ? newConfig.getTitle() : newConfig.getUri())); //$NON-NLS-1$

			// The resource is stored under the space's security context, not the securityContext
			// argument.
			super.doCreate(space.getSecurityContext(), Collections.singleton(newConfig));

			initWithMappings(newConfig, point, space, parentConf);
		} finally {
			// Every name locked during this call is released whether creation succeeded or threw,
			// so reservations last only for the call.
			synchronized (LockedConfigurationResourceManager.INSTANCE) {
				for (LockedConfigurationResource lcr : lockedConfigurationResources) {
					LockedConfigurationResourceManager.INSTANCE.unlockName(lcr);
				}
			}
		}

		return newConfig;
	}

	/**
	 * Returns the URI of the first configuration with the same mutability, space and title,
	 * ignoring case, or null. The title is lowercased with the default locale, and a null spaceUri
	 * matches nothing.
	 */
	public String findConfigurationByTitle(final String title, final String spaceUri, final boolean mutable) {
		return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<String>() {

			@Override
			public String access(MetadataModel model) {
				String normalizedTitle = title.toLowerCase();

				for (Conf conf : model.getAllConfs()) {
					if (conf.mutable == mutable
							&& conf.space.getUri().equals(spaceUri)
							&& conf.title.toLowerCase().equals(normalizedTitle))
						return conf.getUri();
				}
				return null;
			}

		});
	}

	/**
	 * The space is resolved in this order: the explicit hint, the space of an existing point, the
	 * base configuration's space, the parent's space, and finally GlobalSpace.
	 */
	private ConfigurationSpace getSpace(String spaceUri, String baseConfigResourceUri, String pointUri, String oneGreaterThanConfiguration) {
		ConfigurationSpaceService spaceService = (ConfigurationSpaceService) context.getService(ConfigurationSpaceService.class);
		PointService pointService = (PointService) context.getService(PointService.class);

		if (spaceUri == null && pointUri != null && pointService.exists(pointUri)) {
			Point point = pointService.get(pointUri).get(0);
			spaceUri = point.getConfigurationSpace();
		}

		if (spaceUri == null && baseConfigResourceUri != null) {
			spaceUri = spaceService.getSpaceForConfiguration(baseConfigResourceUri);
		}

		if (spaceUri == null && oneGreaterThanConfiguration != null) {
			spaceUri = spaceService.getSpaceForConfiguration(oneGreaterThanConfiguration);
		}

		ConfigurationSpace space;

		if (spaceUri == null) {
			space = spaceService.getFromId("GlobalSpace").get(0); //$NON-NLS-1$
		} else {
			space = spaceService.get(spaceUri).get(0);
		}

		return space;
	}

	/**
	 * Chooses the point builder from three things: whether there is a parent, whether the
	 * configuration is mutable, and whether it has a base. Without a parent, root points get a new
	 * default purpose. With a parent, createChildPoint ranks them under it. When there is a base,
	 * the incremental builders copy its dimension values.
	 */
	private Point createNewPoint(String securityContext, ConfigurationResource newConfig, ConfigurationSpace space, Conf parentConf) {
		DimensionService dimensionService = (DimensionService) context.getService(DimensionService.class);
		PointService pointService = (PointService) context.getService(PointService.class);

		Point newPoint;

		if (parentConf == null) {
			if (newConfig.isMutable()) {
				if (newConfig.getBase() == null)
					newPoint = createRootWorkspacePoint(newConfig, space, securityContext);
				else
					newPoint = createIncrementalWorkspacePoint(newConfig, space, dimensionService, pointService, null, securityContext);
			} else {
				if (newConfig.getBase() == null)
					newPoint = createRootSnapshotPoint(newConfig, space, dimensionService, securityContext);
				else
					newPoint = createIncrementalSnapshotPoint(newConfig, space, dimensionService, pointService, null, securityContext);
			}
		} else {
			// A public context is swapped for the parent point's security context, so the new
			// point is stored in a real context.
			if (SecurityService.isPublicContext(securityContext)) {
				securityContext = parentConf.point.getSecurityContext();
			}

			if (newConfig.isMutable()) {
				if (newConfig.getBase() == null)
					newPoint = createChildPoint(newConfig.getTitle(), space.getUri(), true, parentConf, pointService, securityContext);
				else
					newPoint = createIncrementalWorkspacePoint(newConfig, space, dimensionService, pointService, parentConf, securityContext);
			} else {
				if (newConfig.getBase() == null)
					newPoint = createChildPoint(newConfig.getTitle(), space.getUri(), false, parentConf, pointService, securityContext);
				else
					newPoint = createIncrementalSnapshotPoint(newConfig, space, dimensionService, pointService, parentConf, securityContext);
			}
		}

		return newPoint;

	}

	/**
	 * When the IMPORT_IN_PROGRESS property is TRUE nothing is seeded, and configurations built on
	 * a base get no mappings here. Otherwise a child that differs from its parent only in purpose
	 * and time order copies the parent's mappings, and any other configuration is initialized from
	 * its point.
	 */
	private void initWithMappings(ConfigurationResource cr, Point point, ConfigurationSpace space, Conf parentConf) {
		Boolean importInProgress = (Boolean) context.getProperties().get("IMPORT_IN_PROGRESS"); //$NON-NLS-1$

		if (importInProgress != null && importInProgress)
			return;

		if (cr.getBase() == null) {
			if (parentConf != null && isPurposeBasedChildConfiguration(point, parentConf.point)) {
				copyMappings(parentConf, cr, cr.isMutable());
			} else {
				addMappings(cr, point, space, cr.isMutable());
			}
		}
	}

	/**
	 * Compares the two points after dropping the purpose and time-order values. For example,
	 * parent {purpose P1, branch B} and child {purpose P2, time T, branch B} both reduce to
	 * {branch B} and return true.
	 */
	private boolean isPurposeBasedChildConfiguration(Point childPoint, Point parentPoint) {
		Map<String, Object> parentDimValues = new HashMap<String, Object>(parentPoint.getDimensionsAndValues());
		Map<String, Object> childDimValues = new HashMap<String, Object>(childPoint.getDimensionsAndValues());

		parentDimValues.remove("http://galbenia.net/ns/vvc/ootb#purpose"); //$NON-NLS-1$
		childDimValues.remove("http://galbenia.net/ns/vvc/ootb#purpose"); //$NON-NLS-1$

		parentDimValues.remove("http://galbenia.net/ns/vvc#timeOrder"); //$NON-NLS-1$
		childDimValues.remove("http://galbenia.net/ns/vvc#timeOrder"); //$NON-NLS-1$

		if (parentDimValues.size() != childDimValues.size())
			return false;

		for (Map.Entry<String, Object> entry : parentDimValues.entrySet()) {
			if (!childDimValues.get(entry.getKey()).equals(entry.getValue())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs ConfigurationDuplicator through ConfigurationManager to copy the source's mappings into
	 * the target.
	 */
	private void copyMappings(Conf source, ConfigurationResource target, boolean mutableConfiguration) {
		ConfigurationManager.run(new ConfigurationDuplicator(source.getUri(), target.getUri(), mutableConfiguration));
	}

	/**
	 * Selections and cached versions are cleared before the resources are deleted.
	 */
	@Override
	protected void doDelete(Collection<ConfigurationResource> objects) {
		cleanUp(objects);

		super.doDelete(objects);
	}

	/**
	 * Clears the list returned by getSelects on each object and drops the configuration's entries
	 * from VersionCache.
	 */
	public void cleanUp(Collection<ConfigurationResource> objects) {
		for (ConfigurationResource cr : objects) {
			cr.getSelects().clear();

			VersionCache.INSTANCE.uncacheConfiguration(cr.getUri());
		}
	}

	/**
	 * Looks for the enum value inside the configuration's point.
	 *
	 * If not found, and the configuration has a base, looks for the enum value inside the base's point, recursively.
	 *
	 * @param conf Configuration object
	 *
	 * @return the value found, or true if none was found
	 */
	private Object extractEnumValue(Conf conf, String dimensionUri, PointService pointService) {
		// Each pass looks at the current configuration's point and then moves to its base by URI.
		// Callers tell a miss apart by the Boolean true result through instanceof or a cast.
		while (true) {
			Map<String, Object> dimensionsAndValues = conf.point.getDimensionsAndValues();

			if (dimensionsAndValues != null) {
				Object retVal = dimensionsAndValues.get(dimensionUri);
				if (retVal != null)
					return retVal;
			}

			if (conf.base == null)
				return true;

			conf = MetadataModelManager.getConf(conf.base.toString());
		}
	}

	/**
	 * The base must be a snapshot. A point is first built with the new title, as a child or a root
	 * snapshot point. The base's dimension values then replace it, including the purpose, and a
	 * new time-order value of now replaces the base's one.
	 */
	private Point createIncrementalSnapshotPoint(ConfigurationResource newConfig, ConfigurationSpace space, DimensionService dimensionService,
			PointService pointService, Conf parentConf, String securityContext) {
		Conf baseConfig = MetadataModelManager.getConf(newConfig.getBase());
		if (baseConfig.mutable) {
			throw new IllegalArgumentException("Cannot create an incremental snapshot off a workspace."); //$NON-NLS-1$
		} else {
			Point basePoint = baseConfig.point;

			Map<String, Object> dimensionsAndValues = basePoint.getDimensionsAndValues();

			final String timeOrderDimUrl = "http://galbenia.net/ns/vvc#timeOrder"; //$NON-NLS-1$

			if (SecurityService.isPublicContext(securityContext)) {
				securityContext = basePoint.getSecurityContext();
			}

			Point newPoint = null;

			if (parentConf != null)
				newPoint = createChildPoint(newConfig.getTitle(), space.getUri(), false, parentConf, pointService, securityContext);
			else
				newPoint = createRootSnapshotPoint(newConfig, space, dimensionService, securityContext);

			if (dimensionsAndValues != null) {
				newPoint.setDimensionsAndValues(new HashMap<String, Object>(dimensionsAndValues));
			}

			newPoint.addDimensionValue(timeOrderDimUrl, Util.now());

			return newPoint;
		}
	}

	/**
	 * Default point with the configuration's title, plus the current time on the time-order
	 * dimension; that value marks it as a snapshot.
	 */
	private Point createRootSnapshotPoint(ConfigurationResource newConfig, ConfigurationSpace space, DimensionService dimensionService,
			String securityContext) {
		Point newPoint = createDefaultPoint(newConfig.getTitle(), space.getUri(), securityContext);
		final String timeOrderDimUrl = "http://galbenia.net/ns/vvc#timeOrder"; //$NON-NLS-1$
		newPoint.addDimensionValue(timeOrderDimUrl, Util.now());
		return newPoint;
	}

	/**
	 * The base must be a workspace with a point. The new point takes the base's dimension values
	 * minus time order, which replace the purpose set by the child or root builder.
	 */
	private Point createIncrementalWorkspacePoint(ConfigurationResource newConfig, ConfigurationSpace space,
			DimensionService dimensionService, PointService pointService, Conf parentConf, String securityContext) {
		ConfigurationResource baseConfig = get(newConfig.getBase()).get(0);
		if (!baseConfig.isMutable()) {
			throw new IllegalArgumentException("Cannot create an incremental workspace off a snapshot."); //$NON-NLS-1$
		}

		String basePointUri = baseConfig.getPoint();

		if (basePointUri == null)
			throw new IllegalArgumentException("Base configuration does not have a point."); //$NON-NLS-1$

		Point basePoint = pointService.get(basePointUri).get(0);

		Map<String, Object> dimensionsAndValues = basePoint.getDimensionsAndValues();

		if (SecurityService.isPublicContext(securityContext)) {
			securityContext = basePoint.getSecurityContext();
		}

		Point newPoint = null;

		if (parentConf != null)
			newPoint = createChildPoint(newConfig.getTitle(), space.getUri(), true, parentConf, pointService, securityContext);
		else
			newPoint = createRootWorkspacePoint(newConfig, space, securityContext);

		if (dimensionsAndValues != null) {
			Map<String, Object> dimensionsAndValuesCopy = new HashMap<String, Object>(dimensionsAndValues);
			final String timeOrderDimUrl = "http://galbenia.net/ns/vvc#timeOrder"; //$NON-NLS-1$
			dimensionsAndValuesCopy.remove(timeOrderDimUrl);
			newPoint.setDimensionsAndValues(dimensionsAndValuesCopy);
		}
		return newPoint;
	}

	/**
	 * A root workspace point is just a default point with the configuration's title and no
	 * time-order value.
	 */
	private Point createRootWorkspacePoint(ConfigurationResource newConfig, ConfigurationSpace space, String securityContext) {
		Point newPoint;
		newPoint = createDefaultPoint(newConfig.getTitle(), space.getUri(), securityContext);
		return newPoint;
	}

	/**
	 * Returns the URIs of the mappings the configuration selects, from the first resource stored
	 * at that URI.
	 */
	public List<String> getSelects(String configurationUri) {
		ConfigurationResource cr = get(configurationUri).get(0);

		return cr.getSelects();
	}

	/**
	 * Builds a concept-to-version map from the selected mappings, together with the resource's
	 * ETag, modified time and checksum data. If two mappings share a concept, the later one wins.
	 * No selections gives an immutable empty map.
	 */
	public ConfigurationMappings getMappings(String configurationUri) {
		ConfigurationMappings mappings = new ConfigurationMappings();
		mappings.uri = configurationUri;

		ConfigurationResource cr = get(configurationUri).get(0);
		mappings.etag = cr.getETag();
		mappings.modified = cr.getModified();
		mappings.checksum = cr.getChecksum();
		mappings.checksumModified = cr.getChecksumModified();
		List<String> selects = cr.getSelects();

		if (!selects.isEmpty()) {
			mappings.map = new HashMap<String, String>(selects.size());
			for (Mapping mapping : context.getService(MappingService.class).get(selects)) {
				mappings.map.put(mapping.getConcept(), mapping.getVersion());
			}

			return mappings;
		} else {
			mappings.map = Collections.emptyMap();
		}

		return mappings;

	}

	/**
	 * Shared by all instances and read and written only under the class lock, so setup runs once
	 * per class loader.
	 */
	private static boolean inited = false;

	/**
	 * The two loggers are silenced on every call, even a duplicate one, because that happens
	 * before the guard. The URI prefix is set before the model manager, updater and initializer
	 * are initialized.
	 */
	public void init() {
		Logger.getLogger("repository.service.internal.ExecuteDataQuery").setLevel(Level.OFF); //$NON-NLS-1$
		Logger.getLogger("com.ibm.team.repository").setLevel(Level.OFF); //$NON-NLS-1$
		synchronized (ConfigurationResourceService.class) {
			if (inited) {
				LOG.warn("Invalid (duplicate) initialization call."); //$NON-NLS-1$
				return;
			}

			VvcUri.setPrefix(RequestContext.SYSTEM_CONTEXT.getConfigService().getAppFrontSideUrl() + "/"); //$NON-NLS-1$

			MetadataModelManager.init();
			ConfigurationUpdater.init();
			ConfigurationInitializer.init();

			inited = true;

			Logger.getLogger(this.getClass()).info(getClass().getSimpleName() + " initialized"); //$NON-NLS-1$
		}
	}

	/**
	 * Permission for the archive_restore action is checked against the context that AccessUtil
	 * picks for the configuration, then ConfigurationArchiver does the work.
	 */
	public void archive(String configurationUri) {
		Conf conf = MetadataModelManager.getConf(configurationUri);
		context.getService(SecurityService.class).assertAllOperationActions(AccessUtil.getMutableConfigurationControlledByOrSecurityContext(context, conf), "com.ibm.unlicensed.team.vvc.process.operations.configuration", //$NON-NLS-1$
				"archive_restore"); //$NON-NLS-1$

		new ConfigurationArchiver(context, configurationUri).archive();
	}

	/**
	 * Same permission check as archive, then ConfigurationUnarchiver restores the configuration.
	 */
	public void unarchive(String configurationUri) {
		Conf conf = MetadataModelManager.getConf(configurationUri);
		context.getService(SecurityService.class).assertAllOperationActions(AccessUtil.getMutableConfigurationControlledByOrSecurityContext(context, conf), "com.ibm.unlicensed.team.vvc.process.operations.configuration", //$NON-NLS-1$
						"archive_restore"); //$NON-NLS-1$

		new ConfigurationUnarchiver(context, configurationUri).unarchive();
	}

	/**
	 * Lists the versions of the selected mappings in the order MappingService returns them,
	 * skipping null versions; with no mappings it returns an immutable empty list.
	 */
	public List<String> getVersions(String configurationUri) {
		List<String> selects = getSelects(configurationUri);

		List<Mapping> mappings = context.getService(MappingService.class).get(selects);

		if (!mappings.isEmpty()) {
			List<String> versions = new LinkedList<String>();

			for (Mapping mapping : mappings) {
				String version = mapping.getVersion();

				if (version != null) {
					versions.add(version);
				}
			}

			return versions;
		} else {

			return Collections.emptyList();
		}
	}

	@Override
	public ConfigurationInfo getInfo(String configurationUri) {
		return (ConfigurationInfo) super.getInfo(configurationUri);
	}

	/**
	 * True only when the point exists and has a non-null change-set dimension value; an unknown
	 * point URI gives false. The assert is checked only when assertions are enabled.
	 */
	public boolean isChangeSetConfiguration(String pointUri) {
		PointService ps = (PointService) context.getService(PointService.class);
		List<Point> points = ps.get(pointUri);

		if (points.size() > 0) {
			assert points.size() == 1; // should not ever find multiple configurations with same point URI?
			final Object shouldBeChangeSet = points.get(0).getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#changeSet"); //$NON-NLS-1$
			if (shouldBeChangeSet != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null, empty and all-whitespace titles all end in UNNAMED; for example "  " trims to "". The
	 * trimmed title is stored on the resource and returned.
	 */
	private String processTitle(ConfigurationResource cr, String title) {
		if (title == null)
			throwUnnamedConfigurationException();

		title = title.trim();

		if (title.length() == 0)
			throwUnnamedConfigurationException();

		cr.setTitle(title);

		return title;
	}

	/**
	 * Every updated title is trimmed and must not be blank. For a non-change-set configuration
	 * whose title changed ignoring case, the new title is locked in its point's space and checked
	 * against stored configurations. A case-only rename such as "Main" to "main" skips this check.
	 * All locks are held until the superclass pre-update finishes.
	 */
	@Override
	protected void doPreUpdate(String securityContext, boolean notifyListeners, Collection<ConfigurationResource> objects,
			Map<String, ConfigurationResource> previousObjects) {
		Collection<LockedConfigurationResource> lockedConfigurationResources = new ArrayList<LockedConfigurationResource>(2);
		try {
			for (ConfigurationResource configurationResource : objects) {
				processTitle(configurationResource, configurationResource.getTitle());

				String spaceUri = null;
				// Change-set configurations are exempt from title uniqueness.
				if (!isChangeSetConfiguration(configurationResource.getPoint())) {
					ConfigurationResource previousConfigurationResource = previousObjects.get(configurationResource.getUri());
					if (previousConfigurationResource != null
							&& !configurationResource.getTitle().toLowerCase().equals(previousConfigurationResource.getTitle().toLowerCase())) {
						PointService ps = (PointService) context.getService(PointService.class);
						List<Point> points = ps.get(configurationResource.getPoint());

						if (points.size() > 0) {
							assert points.size() == 1; // should not ever find multiple configurations with same point URI?
							spaceUri = points.get(0).getConfigurationSpace();
						}
						synchronized (LockedConfigurationResourceManager.INSTANCE) {
							if (LockedConfigurationResourceManager.INSTANCE.lockedNameExists(configurationResource, "", spaceUri) != null) { //$NON-NLS-1$
								throwDuplicateNameException(configurationResource.getTitle());
							}
							LockedConfigurationResource lcr = LockedConfigurationResourceManager.INSTANCE.lockName(configurationResource, "", spaceUri); //$NON-NLS-1$
							lockedConfigurationResources.add(lcr);
						}
						// The title differs from the previous one ignoring case, so this search
						// cannot match the configuration being renamed.
						if (findConfigurationByTitle(configurationResource.getTitle(), spaceUri, configurationResource.isMutable()) != null) {
							throwDuplicateNameException(configurationResource.getTitle());
						}
					}
				}

			}
			super.doPreUpdate(securityContext, notifyListeners, objects, previousObjects);
		} finally {
			synchronized (LockedConfigurationResourceManager.INSTANCE) {
				for (LockedConfigurationResource lcr : lockedConfigurationResources) {
					LockedConfigurationResourceManager.INSTANCE.unlockName(lcr);
				}
			}
		}
	}

	/**
	 * Sets or clears, with null, the team area that controls the configuration. A new area must
	 * start with the front-side URL and pass the ownership checks. Replacing an existing owner
	 * also needs authority over the old one. It calls super.doUpdate directly, so this class's
	 * doUpdate check does not run here.
	 */
	public void restrict(String teamAreaUri, String confUri) {
		ConfigurationResource configurationResource = get(confUri).get(0);
		String frontSideUrl = context.getConfigService().getAppFrontSideUrl();
		if (teamAreaUri != null && !teamAreaUri.startsWith(frontSideUrl)) {
			throw new ServerRuntimeException("Wrong project area or team area restriction specified: " + frontSideUrl); //$NON-NLS-1$
		}
		String oldControlledBy = configurationResource.getControlledBy();
		if (oldControlledBy != null) {
			AccessUtil.assertAuthorizedToSetOwner(context, oldControlledBy);
		}
		// Keeping the same owner skips the new-owner checks.
		if (teamAreaUri != null && !teamAreaUri.equals(oldControlledBy)) {
			AccessUtil.assertAuthorizedToSetOwner(context, teamAreaUri);
			AccessUtil.assertTeamAreaIsInSecurityContext(context, configurationResource.getSecurityContext(), teamAreaUri);
		}
		configurationResource.setControlledBy(teamAreaUri);
		super.doUpdate(configurationResource.getSecurityContext(), true, Arrays.asList(configurationResource));
	}

	/**
	 * Every object must pass the modify check before any of them is updated.
	 */
	@Override
	protected void doUpdate(String securityContext, boolean notifyListeners, Collection<ConfigurationResource> objects) {
		for (ConfigurationResource cr : objects) {
			AccessUtil.assertAuthorizedToModifyConfiguration(context, cr);
		}

		super.doUpdate(securityContext, notifyListeners, objects);
	}

	/**
	 * Rebinds a configuration to another point and mutability. Selections and cache are cleared,
	 * the resource is updated, and mappings are rebuilt from the new point and space. The cache is
	 * cleared again at the end, so entries cached during the rebuild are dropped.
	 */
	public void modifyConfigurationResource(ConfigurationResource resource, Point point, boolean mutable,
			String securityContext) {
		cleanUp(Collections.singleton(resource));

		resource.setPoint(point.getUri());
		resource.setMutable(mutable);

		super.doUpdate(securityContext, true, Arrays.asList(resource));

		ConfigurationManager.run(new ConfigurationInitializer(resource.getUri(), point,
				((ConfigurationSpaceService) context.getService(ConfigurationSpaceService.class)).load(point.getConfigurationSpace()), mutable));

		VersionCache.INSTANCE.uncacheConfiguration(resource.getUri());
	}

	/**
	 * Stores the resource as given, skipping the title, space, permission and duplicate checks of
	 * createConfiguration. When init is true, it loads the point and space and seeds the mappings.
	 */
	public void createRawResource(String securityContext, ConfigurationResource cr, boolean init) {
		super.doCreate(securityContext, Collections.singletonList(cr));

		if (init) {
			Point point = context.getService(PointService.class).load(cr.getPoint());
			ConfigurationSpace space = ((ConfigurationSpaceService) context.getService(ConfigurationSpaceService.class)).load(point.getConfigurationSpace());
			addMappings(cr, point, space, cr.isMutable());
		}
	}

	/**
	 * Listeners are still added after the warning; the warning only flags ones that ask for update
	 * deltas.
	 */
	@Override
	public void addListener(JfsHttpService.Listener<ConfigurationResource> listener) {
		if (listener.shouldNotifyUpdateDeltas()) {
			Logger.getLogger(this.getClass()).warn("ConfigurationResource change listeners should never request update deltas. This will be too expensive with large configurations."); //$NON-NLS-1$
		}

		super.addListener(listener);
	}

	/**
	 * Returns the titles of the configuration's direct dependencies that are workspaces, using
	 * "Unnamed" for a null or empty title. The list is empty when there is no dependency resource
	 * or no mutable dependency.
	 */
	public List<String> containsWorkspaceDependencies(String configurationUri) {
		List<String> workspaceDependencies = new ArrayList<String>();
		String dependencyUri = context.getService(DependencyResourceService.class).findDependencyResource(configurationUri);
		if (dependencyUri != null) {
			Dependency dependencyRes = context.getService(DependencyResourceService.class).get(dependencyUri).get(0);
			for (String cUri : dependencyRes.getDependencies()) {
				ConfigurationResource cRes = context.getService(ConfigurationResourceService.class).get(cUri).get(0);
				if (cRes.isMutable()) {
					workspaceDependencies.add(cRes.getTitle() != null && !cRes.getTitle().isEmpty() ? cRes.getTitle() : "Unnamed"); //$NON-NLS-1$
				}
			}
			return workspaceDependencies;
		}
		return workspaceDependencies;
	}

	/**
	 * Adds or removes dependency links from a JSON request. The operation ignores case, so "add"
	 * becomes "ADD". Only contributions whose text starts with the front-side URL plus
	 * "/configurations" are kept, others are dropped, and if none remain nothing is sent.
	 */
	public void doContribution(String configurationUri, JSONObject operationRequest) {
		JSONArray contributions = (JSONArray) operationRequest.get("contributions"); //$NON-NLS-1$
		String operation = (String) operationRequest.get("operation"); //$NON-NLS-1$
		if (operation != null) {
			operation = operation.toUpperCase();
		}

		if (contributions == null) {
			throw new ServerRuntimeException("Missing 'contributions' in request " + operationRequest.toString()); //$NON-NLS-1$
		}

		if (!"ADD".equals(operation) && !"REMOVE".equals(operation)) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new ServerRuntimeException("Missing 'operation' (ADD / REMOVE) in request " + operationRequest.toString()); //$NON-NLS-1$
		}

		JSONArray dependencies = new JSONArray();

		for (Object item : contributions) {

			String configuration = item.toString();

			if (item.toString().startsWith(context.getConfigService().getAppFrontSideUrl() + '/' + "configurations")) { //$NON-NLS-1$
				dependencies.add(configuration);
			}
		}

		if (dependencies.size() > 0) {
			context.getService(DependencyResourceService.class).handleOperation(makeJsonObject(configurationUri, dependencies, operation));
		}
	}

	/**
	 * Builds the request handled by DependencyResourceService.handleOperation, with configuration,
	 * operation and dependencies keys.
	 */
	private JSONObject makeJsonObject(String configurationUri, JSONArray array, String addorRemove) {
		JSONObject json = new JSONObject();
		json.put("configuration", configurationUri); //$NON-NLS-1$
		json.put("operation", addorRemove); //$NON-NLS-1$
		json.put("dependencies", array); //$NON-NLS-1$
		return json;
	}

	/**
	 * Collects clones of configurations that carry the given enumeration value among their enum
	 * value nodes, excluding those in spaceUri; a null spaceUri excludes none. One clone is added
	 * for each matching node.
	 */
	public Iterable<Conf> findConfigurationsByEnumValue(final String purposeEnumUri, final String spaceUri) {
		return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<Iterable<Conf>>() {

			@Override
			public List<Conf> access(MetadataModel model) {
				List<Conf> res = Lists.newArrayList();
				for (Conf conf : model.getAllConfs()) {
					// Skip configurations of the given space
					if (spaceUri != null && spaceUri.equals(conf.space.getUri())) {
						continue;
					}

					for (Tree.Node<EnumValue> node : conf.enumValueNodes) {
						if ((node.data.getUri().equals(purposeEnumUri))) {
							res.add(conf.clone());
						}
					}
				}
				return res;
			}

		});
	}

	/**
	 * Iterables.filter returns a live view, so the workspace filter is applied each time the
	 * result is iterated.
	 */
	public Iterable<Conf> findWorkspacesByEnumValue(final String purposeEnumUri, final String spaceUri) {
		return Iterables.filter(findConfigurationsByEnumValue(purposeEnumUri, spaceUri),
				ExplorerUtils.IsWorkspace);
	}

	/**
	 * After the modify check, the delta is added to the stored checksum, or becomes the checksum
	 * if none is stored; for example 10 plus -3 gives 7. The selected mappings are then added and
	 * removed through updateLinks.
	 */
	public void updateMappingSelection(String confUri, List<String> mappingsToAdd, List<String> mappingsToRemove, BigInteger checksumDelta) {
		ConfigurationResource cr = load(confUri);
		AccessUtil.assertAuthorizedToModifyConfiguration(context, cr);
		cr.setChecksum(null == cr.getChecksum() ? checksumDelta : cr.getChecksum().add(checksumDelta));
		cr.setChecksumModified(new Date());

		updateLinks(confUri, SELECTS_COLLECTION_FIELD_NAME, mappingsToAdd, mappingsToRemove, cr);
	}

}
