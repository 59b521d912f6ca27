package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationUpdater;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.shared.core.models.BulkMapping;
import com.ibm.team.vvc.shared.core.models.BulkMappings;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;

import java.math.BigInteger;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Represents the datastore around mappings.
 */
public class MappingService extends AbstractModelCrudService<Mapping> {

	/**
	 * A static logger, so one instance serves every MappingService.
	 */
	private static Logger logger = Logger.getLogger(MappingService.class);
	
	/**
	 * Constructing the service also starts the ConfigurationUpdater for it, so each construction
	 * calls start with the new instance.
	 */
	public MappingService() {
		// Start ConfigurationUpdater
		ConfigurationUpdater.start(this);
	}

	@Override
	public void doCreate(String securityContext, Collection<Mapping> objects) throws ServerRuntimeException {
		Collection<Mapping> adjustedMappings = new LinkedList<Mapping>();
		Map<String, Point> pointsByUri = new HashMap<String, Point>();
		Map<Point, Point> resolvedPoints = new HashMap<Point, Point>(); // Lookup point to ensure we reuse the same instance of frozen point for different input points that resolve to the same frozen point
		for (Mapping mapping : objects) {
			// Two lookups avoid freezing twice. The first matches the input URI string. The second
			// matches the loaded Point, so different URIs that load an equal point share one
			// frozen point.
			Point nowPoint = pointsByUri.get(mapping.getPoint());
			if (nowPoint == null) {
				Point point = loadPoint(mapping.getPoint());
				nowPoint = resolvedPoints.get(point);
				if (nowPoint == null) { // Point wasn't already asked for, and wasn't resolved to an existing frozen point.
					// Runs before freezing, so a completed change set fails with 403 before any
					// new point is created.
					checkForCompletedChangeSet(point);
					nowPoint = ((PointService) this.context.getService(PointService.class)).freezeTimeOrder(mapping.getPoint());
					pointsByUri.put(mapping.getPoint(), nowPoint);
					resolvedPoints.put(point, nowPoint);
				}
			}
			// Ensure the user is authorized to create mappings at the given point.
			AccessUtil.assertAuthorizedToWriteMappingAtPoint(context, nowPoint, getChangeset(nowPoint));
			
			// Fix up the Mapping object
			if (SecurityService.isPublicContext(securityContext)) {
				// A public context is replaced by the space's security context. Later iterations
				// test the replaced value, not the original.
				securityContext = ((ConfigurationSpaceService) this.context.getService(ConfigurationSpaceService.class)).get(nowPoint.getConfigurationSpace()).get(0).getSecurityContext();
			}
			// The caller's Mapping is changed in place to refer to the frozen point.
			mapping.setPoint(nowPoint.getUri());
			adjustedMappings.add(mapping);
		}
		
		super.doCreate(securityContext, adjustedMappings);
	}

	private Point loadPoint(String pointUri) {
		return ((PointService) this.context.getService(PointService.class)).load(pointUri);
	}

	/**
	 * Skips point freezing and authorization; the mappings are stored as given.
	 */
	public void internalCreateMappings(String securityContext, Mapping... objects) throws ServerRuntimeException {
		super.doCreate(securityContext, Arrays.asList(objects));
	}

	/**
	 * Like internalCreateMappings: no freezing or authorization checks, so the caller must have
	 * done them.
	 */
	public void createPreVerifiedMappings(String securityContext, List<Mapping> objects) throws ServerRuntimeException {
		super.doCreate(securityContext, objects);
	}

	/**
	 * Create the given bulk mappings, and a change set if commitChangeSet is set.
	 * @return the URI of the created or committed change set, or null if none.
	 */
	public String createMappings(BulkMappings bulkMappings) {
		final PointService pointService = ((PointService) this.context.getService(PointService.class));
		Point mappingPoint = pointService.get(bulkMappings.point).get(0);
		final Point configurationPoint = mappingPoint;
		if (configurationPoint != null) {
			AccessUtil.assertAuthorizedToWriteMappingAtPoint(this.context, mappingPoint, getChangeset(mappingPoint));
		}
		ConfigurationUpdater.logger.debug(String.format("handling Bulk mappings resource with %d mappings", bulkMappings.mappings.size())); //$NON-NLS-1$
		// A one-element array lets the anonymous Runnable hand its result back. It stays null
		// unless a change set is created or committed.
		final String[] changeSetUri = new String[1];
		// Fails if the point's change set is already completed; otherwise yields that change set, if any.
		final ChangeSet changeSet = checkForCompletedChangeSet(mappingPoint);
		
		// Freezing, mapping creation and any new change set share one transaction. Committing an
		// existing change set happens after it.
		this.context.getHttpService().runInTransaction(new Runnable() {
			public void run() {
				Point nowPoint = pointService.freezeTimeOrder(mappingPoint);
				Collection<Mapping> mappings = new LinkedList<Mapping>();
				for (BulkMapping bm : bulkMappings.mappings) {
					// Entries without a concept are dropped with a warning; the rest are still
					// created.
					if (bm.concept == null) {
						logger.warn("Invalid bulk mapping entry: concept is NULL");
						continue;
					}
					Mapping mapping = new Mapping();
					mapping.setConcept(bm.concept);
					mapping.setVersion(bm.version);
					mapping.setPoint(nowPoint.getUri());
					mappings.add(mapping);
				}
				
				ConfigurationSpace space = ((ConfigurationSpaceService) MappingService.this.context.getService(ConfigurationSpaceService.class)).get(nowPoint.getConfigurationSpace()).get(0);
				// Stored under the space's security context, not the caller's.
				MappingService.super.doCreate(space.getSecurityContext(), mappings);
				// A new change set is built only when the point had none. Its changes are the
				// mapping URIs, read after doCreate.
				if (bulkMappings.commitChangeSet && changeSet == null) {
					// Create the changeset now.
					ChangeSet cs = new ChangeSet();
					cs.setEndPoint(nowPoint.getUri());
					cs.setDescription(bulkMappings.description);
					cs.setTitle(bulkMappings.description);
					// The change set starts at the frozen point's time order.
					cs.setMinTimeOrder((BigInteger) nowPoint.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder"));
					
					String changesetConcept = ((ChangesetHelperService) MappingService.this.context.getService(ChangesetHelperService.class)).generateChangesetConceptId();
					cs.setChangesetConcept(changesetConcept);
					for (Mapping mapping : mappings) {
						cs.getChanges().add(mapping.getUri());
					}
					((ChangesetService) MappingService.this.context.getService(ChangesetService.class)).createVerifiedChangeSet(space.getSecurityContext(), cs);
					changeSetUri[0] = cs.getUri();
				}
			}
		});
		
		// The target workspace is found from the point minus its change set and time order
		// dimensions.
		if (bulkMappings.commitChangeSet && changeSet != null) {
			// Need to commit the change set.
			// Derive the workspace now.
			Map<String, Object> dimensionsAndValues = new HashMap<String, Object>(mappingPoint.getDimensionsAndValues());
			dimensionsAndValues.remove("http://galbenia.net/ns/vvc/ootb#changeSet");
			dimensionsAndValues.remove("http://galbenia.net/ns/vvc#timeOrder");
			Point p = new Point(mappingPoint.getConfigurationSpace(), dimensionsAndValues);
			
			Conf workspaceContext = ((ConfigurationResourceService) context.getService(ConfigurationResourceService.class)).getMutableConfigurationForPoint(p);
			if (workspaceContext == null) {
				throw new ServerRuntimeException(400, "Unable to determine target workspace to commit changes for change set: " + changeSet.getUri());
			}
			((ChangesetService) this.context.getService(ChangesetService.class)).commit(changeSet, workspaceContext.getUri());
			changeSetUri[0] = changeSet.getUri();
		}
		
		
		return changeSetUri[0];
	}

	/**
	 * Check the change set of the point and return it if it exists.
	 * @throws ServerRuntimeException if the change set is complete.
	 * @return the incomplete change set, or null if the point has none.
	 */
	protected ChangeSet checkForCompletedChangeSet(Point mappingPoint) {
		ChangeSet changeSet = getChangeset(mappingPoint);
		// A null incomplete marker means the change set is completed.
		if (changeSet != null && changeSet.getIncomplete() == null) {
			throw new ServerRuntimeException(403, "Attempt to modify completed change set.");
		}
		return changeSet;
	}

	/**
	 * Returns null when the point has no change set dimension, or when its value maps to no change
	 * set. That dimension's value must be a URI.
	 */
	private ChangeSet getChangeset(Point mappingPoint) {
		// Check the changeset point
		Map<String, Object> values = mappingPoint.getDimensionsAndValues();
		for (Map.Entry<String,Object> entry : values.entrySet()) {
			if (entry.getKey().equals("http://galbenia.net/ns/vvc/ootb#changeSet")) {
				URI changeSetDimensionValue = (URI) entry.getValue();
				String changeSetUri = ((ChangesetService) this.context.getService(ChangesetService.class)).getChangesetFromDimensionValue(changeSetDimensionValue.toString());
				if (changeSetUri != null) {
					return ((ChangesetService) this.context.getService(ChangesetService.class)).get(changeSetUri).get(0);
				} else {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected void doUpdate(String securityContext, boolean notifyListeners, Collection<Mapping> objects) {
		// Ensure that we can write to the derived workspace.
		Boolean bypass = (Boolean) context.getProperties().get("BYPASS_SECURITY_CHECK"); //$NON-NLS-1$
		// Setting BYPASS_SECURITY_CHECK to true skips every check below.
		if (bypass == null || !bypass.booleanValue()) {
			Set<String> checkedPoints = new HashSet<String>();
			for (Mapping mapping : objects) {
				// Each distinct point URI is loaded and checked once.
				if (checkedPoints.contains(mapping.getPoint())) {
					continue;
				}
				checkedPoints.add(mapping.getPoint());
				Point point = loadPoint(mapping.getPoint());
				// A public context is resolved in order: the mutable configuration's context, then
				// the mapping's own, then the space's from the metadata model.
				if (SecurityService.isPublicContext(securityContext)) {
					ConfigurationResourceService configurationResourceService = ((ConfigurationResourceService) this.context.getService(ConfigurationResourceService.class));
					Conf conf = configurationResourceService.getMutableConfigurationForPoint(point);
					if (conf!= null) {
						String owningProjectAreaOrTeamArea = conf.controlledBy;
						securityContext = conf.securityContext;
						if (owningProjectAreaOrTeamArea == null) {
							owningProjectAreaOrTeamArea = securityContext;
						}
					} else {
						securityContext = mapping.getSecurityContext();
						if (securityContext == null) {
							// Mapping doesn't yet have this data bound
							final String spaceUri = point.getConfigurationSpace();
							securityContext = (String) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {
								public String access(MetadataModel metadataModel) {
									return metadataModel.getConfSpace(spaceUri).securityContext;
								}
							});
						}
					}
				}
				assert securityContext != null;
				AccessUtil.assertAuthorizedToWriteMappingAtPoint(this.context, point, getChangeset(point));
			}
		}
		
		// Gets the last resolved security context, which may differ from the one passed in.
		super.doUpdate(securityContext, notifyListeners, objects);
	}

	/**
	 * Create the Mappings without the per-point checks done by doCreate.
	 * All mappings are expected to share one point, which is frozen once.
	 */
	public void createRawResources(String securityContext, List<Mapping> mappings) {
		if (mappings.isEmpty()) {
			return;
		}
		// Only the first mapping's point is frozen. Every mapping is then rewritten to it, so
		// mixed points would all be moved to that one.
		Point nowPoint = ((PointService) this.context.getService(PointService.class)).freezeTimeOrder(mappings.get(0).getPoint()); // All same point, so freeze once.
		for (Mapping mapping : mappings) {
			mapping.setPoint(nowPoint.getUri());
		}
		super.doCreate(securityContext, false, mappings);
	}
	
}
