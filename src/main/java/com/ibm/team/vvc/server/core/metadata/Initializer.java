/*
 * Builds the in-memory metadata model once from store queries. init runs the space and
 * configuration queries, then under write access registers the three predefined dimensions and
 * builds each space in order: dimensions, enumeration value trees, then configurations, because
 * linking configurations needs the trees. Dependencies are resolved only after every space is
 * cached, because a dependency may name a configuration in any space. The static metadataModel
 * field passes the model given to the accessor on to cacheConfSpace and is cleared before access
 * ends.
 */
package com.ibm.team.vvc.server.core.metadata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.core.services.internal.EnumerationValueService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.server.core.util.Tree.Node;
import com.ibm.team.vvc.shared.common.util.VvcUri;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Dependency;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class Initializer {

	/**
	 * Set only after the model is built and Updater.init returns, so an exception from init leaves
	 * it false and a later call tries again.
	 */
	private static boolean inited = false;
	private static MetadataModel metadataModel;
	private static final Logger LOG = Logger.getLogger(Initializer.class);

	public static synchronized void init() {
		if (inited) {
			return;
		}

		// Both queries run before write access is taken. The configuration results are shared by
		// all spaces and filtered per space in cacheConfs.
		final QResults spaceQueryResults = RequestContext.SYSTEM_CONTEXT.getQueryService().query(
				Query.of(Queries.allSpacesQuery), new QOption[0]);
		final QResults confQueryResults = RequestContext.SYSTEM_CONTEXT.getQueryService().query(
				Query.of(Queries.findConfigurations), new QOption[0]);

		MetadataModelManager.writeAccess(new MetadataModelManager.Accessor() {

			@Override
			public Object access(MetadataModel metadataModel) {
				Initializer.metadataModel = metadataModel;

				// These must exist before any Dim.create call, so that create returns these
				// instances and ConfSpace's order checks, which compare with ==, can succeed.
				Dim.timeOrder = new Dim("http://galbenia.net/ns/vvc#timeOrder");
				Dim.purpose = new Dim("http://galbenia.net/ns/vvc/ootb#purpose");
				Dim.changeSet = new Dim("http://galbenia.net/ns/vvc/ootb#changeSet");

				Dim.predefinedDims.put("http://galbenia.net/ns/vvc#timeOrder", Dim.timeOrder);
				Dim.predefinedDims.put("http://galbenia.net/ns/vvc/ootb#purpose", Dim.purpose);
				Dim.predefinedDims.put("http://galbenia.net/ns/vvc/ootb#changeSet", Dim.changeSet);

				for (QResult result : spaceQueryResults) {
					String confSpaceUri = result.get("uri");
					// A failure in one space is logged and that space is skipped, so the other
					// spaces still load.
					try {
						ConfSpace cacheConfSpace = cacheConfSpace(confSpaceUri, confQueryResults);
						metadataModel.spaces.put(new VvcUri(confSpaceUri), cacheConfSpace);
					} catch (Exception e) {
						LOG.error("Error while caching space " + confSpaceUri, e);
					}
				}
				cacheDependencies();

				Initializer.metadataModel = null; //avoid dirty access

				return null;
			}

		});

		Updater.init();
		inited = true;
	}

	private static ConfSpace cacheConfSpace(final String confSpaceUri, QResults confQueryResults) {
		LOG.info("Caching space " + confSpaceUri);
		final ConfigurationSpace configurationSpace = RequestContext.SYSTEM_CONTEXT.getService(
				ConfigurationSpaceService.class).load(confSpaceUri);

		ConfSpace confSpace = new ConfSpace(confSpaceUri);
		confSpace.securityContext = configurationSpace.getSecurityContext();
		confSpace.title = configurationSpace.getTitle();
		confSpace.description = configurationSpace.getDescription();
		confSpace.dependencyConceptUri = configurationSpace.getDependencyResource();
		metadataModel.spaces.put(new VvcUri(confSpaceUri), confSpace);

		// cacheConfs must run after cacheEnumValues, because linking a configuration searches the
		// space's value trees.
		cacheDimensions(confSpace);
		cacheEnumValues(confSpace);
		cacheConfs(confSpace, confQueryResults);

		return confSpace;
	}

	private static void cacheDependencies() {
		for (Conf conf : MetadataModel.instance.configurations.values()) {
			try {
				// Looks up the version of the space's dependency resource at this configuration's
				// point. Null means none exists, and the configuration keeps no dependencies.
				String depResUri = CFunctionService.instance.getVersion(RequestContext.SYSTEM_CONTEXT, conf.space.dependencyConceptUri, conf.point);
				if (depResUri == null) {
					continue;
				}
				// Only the first dependency resource returned is used.
				Dependency dependency = RequestContext.SYSTEM_CONTEXT.getService(DependencyResourceService.class)
						.get(depResUri).get(0);

				for (String depUri : dependency.getDependencies()) {
					conf.addDependency(depUri);
				}
			} catch (Exception e) {
				// Errors are logged per configuration, so one bad entry does not stop the rest.
				LOG.error("An error occurred while calculating dependencies for configuration "
						+ conf.getUri(), e);
			}
		}
	}

	private static void cacheConfs(ConfSpace confSpace, QResults qResults) {
		LOG.info("Caching configuration " + confSpace.getUri());

		for (QResult result : qResults) {
			// The configuration results cover every space; rows for other spaces are skipped.
			if (! result.get("confSpace").equals(confSpace.getUri())) {
				continue;
			}

			Conf conf = new Conf(result.get("conf"));
			conf.point = RequestContext.SYSTEM_CONTEXT.getService(PointService.class).load(result.get("point"));
			conf.space = confSpace;
			// Missing flags default to alive and mutable.
			conf.state = result.getBoolean("archived", false) ? Conf.STATE.ARCHIVED : Conf.STATE.ALIVE;
			conf.base = VvcUri.of(result.get("base"));
			conf.controlledBy = result.get("controlledBy");
			conf.created = result.getDate("created");
			conf.creator = result.get("creator");
			conf.description = result.get("description");
			conf.mutable = result.getBoolean("mutable", true);
			conf.securityContext = result.get("securityContext");
			conf.title = result.get("title");

			// point and space are set above before linking, since linkToEnumValues reads both.
			MetadataModel.instance.configurations.put(new VvcUri(conf.getUri()), conf);

			conf.linkToEnumValues();
		}
	}

	private static void cacheEnumValues(ConfSpace confSpace) {
		Map<String, EnumValue> allEnumValues = new HashMap<String, EnumValue>();
		Multimap<EnumValue, EnumValue> dimValueOrder = ArrayListMultimap.create();
		Set<EnumValue> singleRoots = Sets.newHashSet();
		QResults qResults = RequestContext.SYSTEM_CONTEXT.getQueryService().query(
				Query.of(Queries.enumerationValueOrderQuery, "confSpace", confSpace.getUri()), new QOption[0]);

		for (QResult result : qResults) {
			// Each row pairs a lesser and a greater value of one dimension; a null lesser marks a
			// value with no lesser value.
			String dimStr = result.get("dimension");
			assert dimStr != null;
			Dim dim = Dim.create(dimStr);
			EnumValue lesser = createEnumValue(result.get("lesser"), allEnumValues, dim);
			EnumValue greater = createEnumValue(result.get("greater"), allEnumValues, dim);

			// Example: rows (null, A), (A, B), (B, C) leave singleRoots empty, because A is
			// removed once it appears as lesser, and dimValueOrder holds A→B and B→C.
			if (lesser == null) {
				singleRoots.add(greater);
			}
			else {
				dimValueOrder.put(lesser, greater);
				//if this value was a single root node before, we should remove it
				singleRoots.remove(lesser);
			}
		}

		// Values that never gain a greater value become one-node trees.
		for (EnumValue v : singleRoots) {
			Tree<EnumValue> tree = new Tree<EnumValue>(v);
			confSpace.orderedDimValues.add(tree);
		}

		// A root is a lesser value that is never the greater of any pair. In the example above
		// only A qualifies, giving one tree with A at the top, B below it and C below B.
		for (EnumValue v : dimValueOrder.keySet()) {
			if (! dimValueOrder.values().contains(v)) {
				final Tree<EnumValue> tree = new Tree<EnumValue>(v);
				confSpace.orderedDimValues.add(tree);
				populateTree(tree.root, v, dimValueOrder);
			}
		}

		qResults = RequestContext.SYSTEM_CONTEXT.getQueryService().query(
				Query.of(Queries.maxValueOfNextLesserDimensionQuery, "confSpace", confSpace.getUri()), new QOption[0]);

		for (QResult result : qResults) {
			String maxEnumValueOfNextLesserDimension = result.get("maxEnumValueOfNextLesserDim");
			String maxIntValueOfNextLesserDimension = result.get("maxIntValueOfNextLesserDim");
			// ev comes from allEnumValues, so it is found only for values created by the order
			// query above.
			EnumValue ev = allEnumValues.get(result.get("value"));

			// The typed columns are tried first. If both are null, the generic column is read and
			// treated as an enumeration URI when it starts with http; otherwise it is parsed as a
			// decimal integer.
			if (maxEnumValueOfNextLesserDimension != null) {
				ev.maxValueOfNextLesserDim = createEnumValue(maxEnumValueOfNextLesserDimension, allEnumValues,
						ev.dimension);
			} else if (maxIntValueOfNextLesserDimension != null) {
				ev.maxValueOfNextLesserDim = new IntValue(new BigInteger(maxIntValueOfNextLesserDimension.toString()),
						ev.dimension);
			} else {
				final String maxValueOfNextLesserDimension = result.get("maxValueOfNextLesserDimension");
				ev.maxValueOfNextLesserDim = maxValueOfNextLesserDimension.startsWith("http")?
						createEnumValue(maxValueOfNextLesserDimension, allEnumValues, ev.dimension) :
					new IntValue(new BigInteger(maxValueOfNextLesserDimension), ev.dimension);
			}
		}
	}

	private static void cacheDimensions(ConfSpace confSpace) {
		List<Dim> dimensions = new LinkedList<Dim>();
		// Dim.create gives the same object for the same URI in both queries, so contains and the
		// order map match dimensions consistently.
		List<String> values = RequestContext.SYSTEM_CONTEXT.getQueryService().queryForValue(Query.of(Queries.dimensionQuery, "confSpace", confSpace.getUri()), "dimension", new QOption[0]);

		for (String value : values) {
			dimensions.add(Dim.create(value));
		}

		//calculate the order of dimensions
		Map<Dim, Dim> dimensionOrder = new HashMap<Dim, Dim>();
		QResults qResults = RequestContext.SYSTEM_CONTEXT.getQueryService().query(
				Query.of(Queries.dimensionOrderQuery, "confSpace", confSpace.getUri()), new QOption[0]);
		// Each row says lesser precedes greater; a pair naming a dimension outside the space
		// aborts this space.
		for (QResult result : qResults) {
			Dim lesserDim = Dim.create(result.get("lesser"));
			Dim greaterDim = Dim.create(result.get("greater"));
			String msg = "Dimension %s does not belong to the configuration space %s";
			if (! dimensions.contains(lesserDim)) {
				throw new ServerRuntimeException(String.format(msg, lesserDim, confSpace.getUri()));
			}
			if (! dimensions.contains(greaterDim)) {
				throw new ServerRuntimeException(String.format(msg, greaterDim, confSpace.getUri()));
			}

			// The HashMap keeps one greater per lesser, so a later row for the same lesser
			// replaces the earlier one.
			dimensionOrder.put(lesserDim, greaterDim);
		}

		// At least one ordering pair is required, so a space with a single dimension and no pairs
		// is rejected.
		if (dimensionOrder.size() < 1) {
			throw new ServerRuntimeException("Unable to find dimensions for configuration space  " +
					confSpace.getUri());
		}

		//find the dimension that is greater than no other dimension
		Dim lesserDim = null;
		// Picks the first listed dimension that never appears as greater; this is the start of the
		// chain.
		for (Dim d : dimensions) {
			if (! dimensionOrder.values().contains(d)) {
				lesserDim = d;
				break;
			}
		}

		if (lesserDim == null) {
			throw new ServerRuntimeException("Lesser dimension is not found for configuration space " +
					confSpace.getUri());
		}

		Set<Dim> visitedDimensions = new HashSet<Dim>();
		//now we know the lesser dimension; try building the order
		while (! dimensions.isEmpty()) {
			if (lesserDim == null) {
				throw new ServerRuntimeException("The configuration space is not fully ordered: " + confSpace.getUri());
			}

			//test for cycle
			if (visitedDimensions.contains(lesserDim)) {
				throw new ServerRuntimeException(String.format("Found cyclic order for dimension %s in space %s", lesserDim,
						confSpace.getUri()));
			}
			visitedDimensions.add(lesserDim);
			// This add runs ConfSpace's order checks, so time order must be the chain's start.
			confSpace.dimensions.add(lesserDim);
			dimensions.remove(lesserDim);
			lesserDim = dimensionOrder.get(lesserDim);
		}

		if (confSpace.dimensions.size() < 1) {
			throw new ServerRuntimeException("No dimensions found in space " + confSpace.getUri());
		}
	}

	/**
	 * Depth-first: each greater value becomes a child node of its lesser value, recursively.
	 */
	private static void populateTree(Node<EnumValue> parentNode, EnumValue parent,
			Multimap<EnumValue, EnumValue> dimValueOrder) {
		for (EnumValue child : dimValueOrder.get(parent)) {
			Node<EnumValue> childNode = new Node<EnumValue>(parentNode, child);
			populateTree(childNode, child, dimValueOrder);
		}
	}

	private static EnumValue createEnumValue(String id, Map<String, EnumValue> allEnumValues, Dim dim) {
		// A null id returns null, which marks a row with no lesser value.
		if (id == null) {
			return null;
		}

		// Memoized by id, so each URI yields one instance whose title is loaded once; the
		// dimension from the first call is kept.
		EnumValue enumValue = allEnumValues.get(id);
		if (enumValue == null) {
			enumValue = new EnumValue(id, dim);
			enumValue.title = RequestContext.SYSTEM_CONTEXT.getService(EnumerationValueService.class).load(id)
					.getTitle();
			allEnumValues.put(id, enumValue);
		}
		return enumValue;
	}

}
