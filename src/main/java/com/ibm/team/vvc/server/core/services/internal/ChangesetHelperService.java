package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;
import com.ibm.team.vvc.server.common.services.query.Optimized;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.QTemplate;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.QueryTemplateLoader;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.cfunction.ConfPoint;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.server.core.util.CachingResourceLoader;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.VersionInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ChangesetHelperService implements UsesRequestContext {

	Logger log = Logger.getLogger(ChangesetHelperService.class);

	public static enum ChangesetStyle {
		none, withoutState, withState, withStateAndUndelivered
	}

	public static String ACTIVE_FRAGMENT = "\t\ta vvc:Configuration\n" + "\t\tvvc:visibleChanges ?uri.\n";

	private RequestContext context;

	@Optimized(workItems = { "41125" })
	public static QTemplate getMappingInfo;
	@Optimized(workItems = { "41125" })
	public static QTemplate getChangeSetInfo;
	@Optimized(workItems = { "41125" })
	public static QTemplate findChangeSetsBulk;
	static {
		// Runs once at class initialization, before any method here reads the static templates.
		QueryTemplateLoader.load(ChangesetHelperService.class);
	}

	/**
	 * A helper class that contains the versionInfo's and the mapping uri that created it.
	 * As both information is returned at the same time, returning aggregated information for 
	 * performance is cleaner this way. 
	 */
	public static class MappingAndVersionInfo {

		/** the mapping from which the versionInfo derives */
		public String mapping; //String! can be very long
		
		/** the full versionInfo (as opposed to the id) */
		public VersionInfo versionInfo;

	}

	public void setRequestContext(RequestContext context) {
		this.context = context;
	}


	public String createChangesetWithConf(String changesetName, String configurationUri) {
		return createChangesetWithConf(changesetName, configurationUri, null, generateChangesetConceptId());
	}

	public String createChangesetWithConf(String changesetName, String configurationUri, String changesetConcept) {
		return createChangesetWithConf(changesetName, configurationUri, null, changesetConcept);
	}

	private String createChangesetWithConf(String changesetName, String configurationUri, String sourceInverseChangeSetId, String changesetConcept) {
		SecurityService security = context.getService(SecurityService.class);
		// The update permission is checked before anything is created, so a denied caller leaves
		// no enumeration value, point or changeset behind.
		security.assertAllOperationActions(AccessUtil.getConfigurationControlledByOrSecurityContext(configurationUri),
				"com.ibm.unlicensed.team.vvc.process.operations.configuration", "update");

		String changeSetDimensionType = "http://galbenia.net/ns/vvc/ootb#changeSet";

		// create changeset point
		EnumerationValue ev = new EnumerationValue();
		ev.setTitle(changesetName);
		ev.setDimension(changeSetDimensionType);
		context.getService(EnumerationValueService.class).create(null, new EnumerationValue[] { ev });

		// add this to the configuration and save point
		Point crPoint = MetadataModelManager.getConf(configurationUri).point;
		// Copies the configuration's dimensions so that adding the changeset dimension does not
		// change the configuration's own point.
		Map<String, Object> properties = new HashMap<String, Object>(crPoint.getDimensionsAndValues());
		Point csPoint = new Point(crPoint.getConfigurationSpace(), properties);
		// The new point differs from the configuration's point only by this changeset value.
		csPoint.addDimensionValue(changeSetDimensionType, ev.getUri());
		context.getService(PointService.class).create(null, new Point[] { csPoint });

		// create the changeset
		ChangeSet changeset = new ChangeSet();
		changeset.setEndPoint(csPoint.getUri());
		changeset.setTitle(changesetName);
		changeset.setIncomplete("incomplete");
		if (changesetConcept == null) {
			changesetConcept = generateChangesetConceptId();
		}
		changeset.setChangesetConcept(changesetConcept);

		// create the conf resource
		RequestContext systemContext = RequestContextFactory.getSystemContext();
		((ConfigurationResourceService) systemContext.getService(ConfigurationResourceService.class)).createUniqueConfiguration(null, csPoint
				.getConfigurationSpace(), configurationUri, changesetName, Messages.getClientString(context, "ChangesetHelperService_changesetConf",
				changesetName), true, csPoint.getUri(), new ConfigurationResource().getUri(), null, true);

		// if a source changest ID is specified for inverse change set create the mappings
		if (sourceInverseChangeSetId != null)
			createInverseMappings(sourceInverseChangeSetId, csPoint.getUri());

		// add the changeset
		context.getService(ChangesetService.class).create(null, new ChangeSet[] { changeset });
		// The inverse mappings are written before the changeset is created, so they already exist
		// on its end point when it is stored.
		return changeset.getUri();
	}

	public String generateChangesetConceptId() {
		// Asks for exactly one id from the changesetConcept counter.
		String[] ids = context.getService(CounterService.class).genStringIds("changesetConcept", 1);
		String conceptUri = UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), "changesetConcept/" + ids[0]);
		return conceptUri;
	}

	public List<ChangeSetInfo> getChangeSetInfos(String configurationUri, String userUri) {
		return ChangeSetInfoImpl.getChangeSetInfos(context, configurationUri, userUri, true);
	}

	public boolean isChangeSetCommitted(String changesetUri) {
		final String csConfUri = context.getService(ChangesetService.class).getConfUriFromChangeset(changesetUri);
		
		// A changeset with no configuration URI counts as committed.
		if(csConfUri == null)
			return true;
		else
			return false;
	}


	@SuppressWarnings("unchecked")
	public List<VersionInfo> getResourceHistory(List<String> resourceUris, String configurationUri, ChangesetStyle changesetStyle, Long page, Long size) {

		// A null style means the fullest level of detail.
		if (changesetStyle==null)
		  changesetStyle = ChangesetStyle.withStateAndUndelivered;
				
        final Conf conf = MetadataModelManager.getConf(configurationUri);

        //Not the most performant, but should handle dedup
        Map<String, VersionInfo> mappingToInfoMap = Maps.newHashMap();

		// remove identical set (speed improvement) and get all matching point
		List<ConfPoint> points = (List<ConfPoint>) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {
			public Object access(MetadataModel metadataModel) {
				return CFunctionService.instance.getAllMatchingPointsAsAggregatedList(metadataModel, resourceUris, conf.point);
			}
		});

		if (size != null || page != null) {
			//If specified, we paginate the matching points here and get the mappings afterwards.
			if (page == null)
				page = 1l;
			// When only one of page or size is given, the other defaults to page 1 or 100 items.
			if (size == null)
				size = 100l;
			//If we ask for page 1, and there are four items, then we return from 0 to 4
			//If we ask for page 3 with two items per page, and there are five items, the from is -1 which we clamp to 0, and to is 1
			long numPoints = points.size();
			// Pages count back from the newest end of the point list, so page 1 is the last size
			// points. With 5 points and size 2, page 1 keeps indices 3 to 5 and page 2 keeps 1 to
			// 3.
			long from = Math.min(numPoints, Math.max(0, numPoints - (size * page)));
			long to = Math.min(numPoints, Math.max(0,  numPoints - (size * (page - 1))));
			points = points.subList((int)from, (int) to);
		}

		// build ver info
		Map<String, MappingAndVersionInfo> mavs = getMappingAndVersionInfoBulk(context, resourceUris, points, changesetStyle);

		for (ConfPoint p : points) {
			MappingAndVersionInfo mav = mavs.get(p.id.toString());
			if (mav != null && mav.mapping !=null) {
				VersionInfo versionInfo = mav.versionInfo;
		        // Keyed by mapping, so points sharing a mapping collapse into one entry and the
		        // last one written wins.
		        mappingToInfoMap.put(mav.mapping,versionInfo);
			}
			else
				//If we're missing the mapping we can miss all subsequent ones
				break; 
		}

		// now we fill in the states, if requested
		if (ChangesetStyle.withStateAndUndelivered.equals(changesetStyle) && resourceUris.size() > 0) {
			// batch the operations, and compute the states for all changes
			Query query = Query.of(findChangeSetsBulk, "concepts", resourceUris, "purpose", conf.getPurposeValue(),
					"confSpace", conf.space.getUri());
			
			// Only for withStateAndUndelivered and a non-empty resource list. This adds change
			// sets for the given concepts that the matching points did not return, and recomputes
			// states for every row found.
			QResults qResults = context.getQueryService().query(query);
	
			List<StateRequest> statesToFetch = new ArrayList<StateRequest>(qResults.size());
			List<VersionInfo> infosToFetchStatesFor = new ArrayList<VersionInfo>(qResults.size());
		    for(QResult qResult : qResults) {
				String mapping = qResult.get("mapping");
				// An entry already built by the bulk lookup is updated in place. Its concept,
				// creator, created and changeset fields are overwritten with this row's values.
				// Entries created here get no timeOrd and so sort after those that have one.
				VersionInfo v = (VersionInfo) mappingToInfoMap.get(mapping);
				if (v == null) {
					v = new VersionInfo(qResult.get("version"));
					mappingToInfoMap.put(mapping, v);
				}
				v.concept = qResult.get("concept");
				v.creator = qResult.get("creator");
				v.created = DateUtil.formatTimeISO8601(qResult.getDate("created"));
				v.changeset = qResult.get("changeset");
				v.changesetTitle = qResult.get("title", "");
				
				StateRequest changeSetPoint = new StateRequest();
				changeSetPoint.changeSetUri = v.changeset;
				changeSetPoint.pointUri = qResult.get("endPoint");
				String timeOrder = qResult.get("timeOrder");
				// A null time order makes computeStates report IN_PROGRESS for this change set.
				if(timeOrder != null) {
					changeSetPoint.timeOrder = new BigInteger(timeOrder);
				}
				statesToFetch.add(changeSetPoint);
				infosToFetchStatesFor.add(v);
			}
			if (statesToFetch.size() > 0 ) {
				// Called through the context service rather than directly on this instance.
				List<StateInfo> infos = context.getService(ChangesetHelperService.class).computeStates(statesToFetch);
				   int i = 0;
				    // infos is index-aligned with infosToFetchStatesFor because both were filled
				    // in the same loop iteration.
				    for( VersionInfo v: infosToFetchStatesFor) {
				    	StateInfo info = infos.get(i++);
				    	v.changesetState = info.state.name();
				    	v.completed = info.completed;
				    }
			}
		}

        //Anonymous ordering used for sorting; null time orders are put at the end.
		List<VersionInfo> ordering = new Ordering<VersionInfo>() {
            @Override
            public int compare(VersionInfo left, VersionInfo right) {
                if (Objects.equal(left, right)) {
                    return 0;
                }
                // Entries without a time order sort after all entries that have one.
                if (left.timeOrd == null) {
                	return 1;
                }
                if (right.timeOrd == null) {
                	return -1;
                }
                return left.timeOrd.compareTo(right.timeOrd);
            }
        }.sortedCopy(mappingToInfoMap.values());
		
		return ordering;
	} 
	
	private static Map<String, MappingAndVersionInfo> getMappingAndVersionInfoBulk(RequestContext context, List<String> concepts, List<ConfPoint> points, ChangesetStyle changesetStyle) {
		Map<String, MappingAndVersionInfo> mvs = new HashMap<String, MappingAndVersionInfo>(points.size());
		// An empty point list returns an empty map without running a query.
		if (points.size() == 0)
			return mvs;
		QTemplate query = ChangesetStyle.none.equals(changesetStyle) ? Queries.mappingAndVersionBulkQuery
				: Queries.mappingAndVersionBulkQueryWithChangesets;
		List<String> pointIds = new ArrayList<String>(points.size());
		for (ConfPoint point : points) {
			pointIds.add(point.id.toString());
		}
		QResults results = RequestContext.SYSTEM_CONTEXT.getQueryService().query(
				Query.of(query, "points", pointIds, "concepts", concepts));

		List<StateRequest> statesToFetch = new ArrayList<StateRequest>(results.size());
		List<VersionInfo> infosToFetchStatesFor = new ArrayList<VersionInfo>(results.size());
		for (QResult result : results) {
			String point = result.get("point");
			MappingAndVersionInfo mav = new MappingAndVersionInfo();
			mav.mapping = result.get("mapping");
			VersionInfo vi = new VersionInfo(result.get("version"));
			vi.concept = result.get("concept");
			vi.creator = result.get("creator");
			
			vi.created = DateUtil.formatTimeISO8601(result.getDate("created"));
			String timeOrder = result.get("timeOrder");
			if (timeOrder != null)
				vi.timeOrd = new BigInteger(timeOrder);
			
			mav.versionInfo = vi;
			// Keyed by the point id string, which matches the p.id.toString() lookup in
			// getResourceHistory.
			mvs.put(point, mav);
			
			//No changeset information requested
			if (ChangesetStyle.none.equals(changesetStyle)) {
				continue;
			}
			vi.changeset = result.get("changeset");

			// Rows with no change set have nothing to compute a state for.
			if (vi.changeset == null) {
				continue;
			}
			vi.changesetTitle = result.get("title", "");
			if (!ChangesetStyle.withState.equals(changesetStyle) && !ChangesetStyle.withStateAndUndelivered.equals(changesetStyle))
				continue;
			StateRequest stateReq = new StateRequest();
			stateReq.changeSetUri = vi.changeset;
			stateReq.pointUri = point;
			stateReq.timeOrder = vi.timeOrd;
			statesToFetch.add(stateReq);
			infosToFetchStatesFor.add(vi);
		}
		if (statesToFetch.size() > 0 ) {
			// Called through the context service because this method is static and computeStates
			// is an instance method.
			List<StateInfo> infos = context.getService(ChangesetHelperService.class).computeStates(statesToFetch);
		    int i = 0;
		    for( VersionInfo v: infosToFetchStatesFor) {
		    	StateInfo info = infos.get(i++);
		    	v.changesetState = info.state.name();
		    	v.completed = info.completed;
		    }
		}
		
		return mvs;
	}

	private static class StateRequest {
		public String changeSetUri;
		public String pointUri;
		public BigInteger timeOrder;
	}

	public static class StateInfo {
		public ChangeSetInfo.States state;
		public String completed;
	}
	
	/**
	 * Returns one StateInfo per request at the same index, so callers can pair results with their
	 * own parallel lists. A request with no time order is IN_PROGRESS without any changeset
	 * lookup.
	 */
	private List<StateInfo> computeStates(List<StateRequest> stateRequests){
		StateInfo[] states = new StateInfo[stateRequests.size()];
		int i = 0;
		List<String> changeSetUris = new ArrayList<String>();
		for (StateRequest changeSetPoint : stateRequests) {
			BigInteger timeOrd = changeSetPoint.timeOrder;
		    if(timeOrd == null) {
				StateInfo info = new StateInfo();
				info.state = ChangeSetInfo.States.IN_PROGRESS;
				states[i] = info;
			} else
				changeSetUris.add(changeSetPoint.changeSetUri);
		    i++;
		}
		if (changeSetUris.size() > 0) {
			int j = 0;
			final List<String> csConfUris = context.getService(ChangesetService.class).getConfUrisFromChangesets(changeSetUris);

			// Only slots left null by the first pass are filled here, and they are visited in the
			// same order their URIs were added to changeSetUris. So j walks csConfUris in step
			// with that order, and IN_PROGRESS slots do not advance it.
			for (i = 0; i < states.length; i++) {
				if(states[i] == null) {
					String csConfUri = csConfUris.get(j++);
					StateInfo info = new StateInfo();
					if(csConfUri == null) {
						info.state = ChangeSetInfo.States.COMMITTED;
					}
					else {
						// TODO: Next steps should be added (based on approved, ready to deliver etc from work item)
						info.state = ChangeSetInfo.States.COMPLETED;
						// The time order must fit in a long, or parseLong throws
						// NumberFormatException.
						long timeOrder = Long.parseLong(stateRequests.get(i).timeOrder.toString());
						info.completed = DateUtil.formatTimeISO8601(Util.timeOrderValueToDate(timeOrder));
					}
					states[i] = info;
				}
			}
		}
		return Arrays.asList(states);
	}

	public StateInfo computeState(String changeSetUri, String pointUri) {
		StateInfo info = new StateInfo();

		BigInteger timeOrd = context.getService(PointService.class).getTimeOrderValue(pointUri);
		if (timeOrd == null)
			info.state = ChangeSetInfo.States.IN_PROGRESS;
		else {

			// A changeset counts as committed when it no longer has a configuration URI. Otherwise
			// it counts as completed at the point's time order.
			String csConfUri = context.getService(ChangesetService.class).getConfUriFromChangeset(changeSetUri);
			
			if(csConfUri == null) {
				info.state = ChangeSetInfo.States.COMMITTED;
			}
			else {
				// TODO: Next steps should be added (based on approved, ready to deliver etc from work item)
				info.state = ChangeSetInfo.States.COMPLETED;
				// The time order must fit in a long, or parseLong throws NumberFormatException.
				long timeOrder = Long.parseLong(timeOrd.toString());
				info.completed = DateUtil.formatTimeISO8601(Util.timeOrderValueToDate(timeOrder));
			}
		}

		return info;
	}

	/**
	 * Create inverse mappings for the given changeset and points to their lesser points
	 */
	private void createInverseMappings(String sourceChangeSetId, String changeSetPointUri) {

		//Freeze the point to avoid racing conditions. However it is frozen on Point save, not on mapping save.
		Point mappingsPoint = context.getService(PointService.class).freezeTimeOrder(changeSetPointUri);

		//Cache loader
		CachingResourceLoader loader = new CachingResourceLoader(context);

		// get(0) requires that the id resolve to at least one change set, or it throws
		// IndexOutOfBoundsException.
		ChangeSet cs = context.getService(ChangesetService.class).getFromId(sourceChangeSetId).get(0);
		List<Mapping> mappings = context.getService(MappingService.class).get(cs.getChanges());
		
		//Compute all lesser points as we need them and cache them so we have them available if necessary
		Map<String,Point> lesserPoints = new HashMap<String,Point>();
		//Compute all new mappings
		List<Mapping> newMappings = new LinkedList<Mapping>();
		
		for (Mapping mapping: mappings){
			//load the point and lesser point
			Point point = (Point) loader.load(mapping.getPoint(),PointService.class);
			Point lesserPoint = getLesserPoint(point,lesserPoints);
			
			// Each new mapping takes the concept's version as it stood at the lesser point, and
			// binds it to the new change set's point.
			String version = CFunctionService.instance.getVersion(context, mapping.getConcept(), lesserPoint);
			Mapping newMapping = new Mapping();
			newMapping.setPoint(mappingsPoint.getUri());
			newMapping.setConcept(mapping.getConcept());
			newMapping.setVersion(version);
			newMappings.add(newMapping);
		}
		//Save all mappings, in a single shot
		context.getService(MappingService.class).createPreVerifiedMappings(mappingsPoint.getSecurityContext(), newMappings);
	}

	/**
	 * Create a changeset that reverses sourceChangeSetId
	 */
	public String createReversingChangeSet(String sourceChangeSetId, String workspaceUri) {
		//Changeset instance of old change set ID 
		ChangeSet cs = context.getService(ChangesetService.class).getFromId(sourceChangeSetId).get(0);
		// The reversing changeset always gets a fresh concept id, and its title is the source
		// title with the Reversing prefix.
		return createChangesetWithConf(Messages.Reversing + ": " + cs.getTitle(), workspaceUri, sourceChangeSetId, generateChangesetConceptId());
	}

	/**
	 * <p>
	 * Return a point
	 * 
	 * <p>
	 * Note in general this is l-1 but for dates and integers <= is true. You will need to refine that point further if you want to run a query with that point.
	 */
	private Point getLesserPoint(Point point, Map<String,Point> lesserPoints) {
		Point res = lesserPoints.get(point.getUri());
		if (res == null) {
			res = new Point();
			
			//Most efficient way is probably to have something like our comparator, as they are optimized for pretty obscure data types internally
			res.setConfigurationSpace(point.getConfigurationSpace());
			Map<String,Object> dimValues = new HashMap<String,Object>();
			for (Map.Entry<String,Object> entry : point.getDimensionsAndValues().entrySet()) {
				if(entry.getKey().equals("http://galbenia.net/ns/vvc#timeOrder")) {
					BigInteger timeOrder = (BigInteger) entry.getValue();
					// The lesser point is the same point with its time order lowered by one, for
					// example 42 becomes 41. The value under this key must be a BigInteger or the
					// cast fails.
					timeOrder = timeOrder.subtract(BigInteger.ONE);
					dimValues.put("http://galbenia.net/ns/vvc#timeOrder", timeOrder);	
				} else {
					dimValues.put(entry.getKey(), entry.getValue());
				}
			}
			res.setDimensionsAndValues(dimValues);
			// Cached by point URI so mappings that share a point build its lesser point only once.
			lesserPoints.put(point.getUri(),res);
			return res;
		}
		else 
			return res;
	}
}
