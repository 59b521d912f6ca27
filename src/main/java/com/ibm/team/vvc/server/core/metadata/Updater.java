/*
 * Keeps the in-memory MetadataModel in step with changes made through the resource services. init
 * registers one listener on each of five services. Creation of enumeration values, and creation,
 * update or deletion of spaces, configurations and mappings, go through the untyped update, which
 * takes write access via MetadataModelManager.writeAccess and dispatches by type and event to a
 * handler that edits the shared instance: its spaces and configurations maps, dimension lists,
 * value trees and dependency sets. The other callbacks only check input and throw
 * ServerRuntimeException to refuse some deletions and property changes. Spaces must already be
 * cached before the configurations and enumeration values that refer to them arrive, because those
 * handlers look spaces up in the model.
 */
package com.ibm.team.vvc.server.core.metadata;

import static com.ibm.team.vvc.server.core.metadata.MetadataModel.instance;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.google.common.collect.Sets.SetView;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService.UpdatedObject;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.metadata.Conf.STATE;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.core.services.internal.DimensionService;
import com.ibm.team.vvc.server.core.services.internal.EnumerationValueService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.server.core.util.Tree.Node;
import com.ibm.team.vvc.shared.common.util.VvcUri;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Dependency;
import com.ibm.team.vvc.shared.core.models.Dimension;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds no state of its own; everything it changes lives in the shared MetadataModel instance, and
 * init must run before any service event can reach that model.
 */
class Updater {

	private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(Updater.class);

	/**
	 * Every listener returns true from prioritize and shouldNotifyUpdateDeltas, and each
	 * postUpdate receives UpdatedObject pairs whose beforeUpdate and afterUpdate are compared by
	 * the verify methods and handlers.
	 */
	static void init() {

		((EnumerationValueService) RequestContext.SYSTEM_CONTEXT.getService(EnumerationValueService.class))
				.addListener(new JfsHttpService.Listener<EnumerationValue>() {
					public boolean prioritize() {
						return true;
					}

					@Override
					public boolean shouldNotifyUpdateDeltas() {
						return true;
					}

					@Override
					public void postCreate(Collection<EnumerationValue> objects, RequestContext context) {
						// New enumeration values go into the model, but updates are only checked
						// and deletions refused, so this listener never passes a changed or
						// removed value to the model.
						update(EVENT.CREATED, EnumerationValue.class, objects);
					}

					@Override
					public void postUpdate(
							Collection<com.ibm.team.vvc.server.common.services.jfs.JfsHttpService.UpdatedObject<EnumerationValue>> objects,
							RequestContext context) {
						// Throws on the first forbidden property change; any other change is
						// accepted without touching the model.
						verifyEnumValueUpdate(objects);
					}

					public void preDelete(Collection<EnumerationValue> objects, RequestContext context) {
						verifyEnumValueDeletion(objects);
					}

				});
		((DimensionService) RequestContext.SYSTEM_CONTEXT.getService(DimensionService.class))
				.addListener(new JfsHttpService.Listener<Dimension>() {
					public boolean prioritize() {
						return true;
					}

					@Override
					public boolean shouldNotifyUpdateDeltas() {
						return true;
					}

					@Override
					public void postUpdate(
							Collection<com.ibm.team.vvc.server.common.services.jfs.JfsHttpService.UpdatedObject<Dimension>> objects,
							RequestContext context) {
						// Dimensions themselves are never put into the model from here; they are
						// fetched from DimensionService when a space that names them is created or
						// updated.
						verifyDimensionUpdate(objects);
					}

					public void preDelete(Collection<Dimension> objects, RequestContext context) {
						verifyDimensionDeletion(objects);
					}

				});
		((ConfigurationSpaceService) RequestContext.SYSTEM_CONTEXT.getService(ConfigurationSpaceService.class))
				.addListener(new JfsHttpService.Listener<ConfigurationSpace>() {
					public boolean prioritize() {
						return true;
					}

					@Override
					public boolean shouldNotifyUpdateDeltas() {
						return true;
					}

					@Override
					public void postCreate(Collection<ConfigurationSpace> objects, RequestContext context) {
						update(EVENT.CREATED, ConfigurationSpace.class, objects);
					}

					@Override
					public void postUpdate(
							Collection<com.ibm.team.vvc.server.common.services.jfs.JfsHttpService.UpdatedObject<ConfigurationSpace>> objects,
							RequestContext context) {
						// Space updates refresh the cached fields and may add dimensions; the
						// handler throws if any dimension was removed.
						update(EVENT.UPDATED, ConfigurationSpace.class, objects);
					}

					public void preDelete(Collection<ConfigurationSpace> objects, RequestContext context) {
						verifySpaceDeletion(objects);
					}

				});
		((ConfigurationResourceService) RequestContext.SYSTEM_CONTEXT
				.getService(ConfigurationResourceService.class)).addListener(new JfsHttpService.Listener<ConfigurationResource>() {
			public boolean prioritize() {
				return true;
			}

			@Override
			public boolean shouldNotifyUpdateDeltas() {
				return true;
			}

			@Override
			public void postCreate(Collection<ConfigurationResource> objects, RequestContext context) {
				// The space of the configuration's point must already be cached, since the handler
				// finds it with getConfSpace.
				update(EVENT.CREATED, ConfigurationResource.class, objects);
			}

			@Override
			public void postUpdate(
					Collection<JfsHttpService.UpdatedObject<ConfigurationResource>> objects,
					RequestContext context) {
				update(EVENT.UPDATED, ConfigurationResource.class, objects);
			}

			@Override
			public void postDelete(Collection<ConfigurationResource> objects, RequestContext context) {
				// A deleted configuration is dropped from the model and from the dependency set of
				// every remaining configuration.
				update(EVENT.DELETED, ConfigurationResource.class, objects);
			}
		});
		((MappingService) RequestContext.SYSTEM_CONTEXT.getService(MappingService.class))
				.addListener(new JfsHttpService.Listener<Mapping>() {
					public boolean prioritize() {
						return true;
					}

					@Override
					public boolean shouldNotifyUpdateDeltas() {
						return true;
					}

					@Override
					public void postCreate(Collection<Mapping> objects, RequestContext context) {
						// Only mapping creation changes the model; mapping updates and deletions
						// reach update but match no case in its dispatch, so nothing happens.
						update(EVENT.CREATED, Mapping.class, objects);
					}

					@Override
					public void postUpdate(
							Collection<JfsHttpService.UpdatedObject<Mapping>> objects,
							RequestContext context) {
						update(EVENT.UPDATED, Mapping.class, objects);
					}

					@Override
					public void postDelete(Collection<Mapping> objects, RequestContext context) {
						update(EVENT.DELETED, Mapping.class, objects);
					}
				});
	}

	/**
	 * Always throws, whatever the collection holds, so no space deletion passes this listener.
	 */
	protected static void verifySpaceDeletion(Collection<ConfigurationSpace> objects) {
		throw new ServerRuntimeException("Deletion of ConfigurationSpace resources is not supported.");
	}

	protected static void verifyDimensionDeletion(Collection<Dimension> objects) {
		throw new ServerRuntimeException("Deletion of Dimension resources is not supported.");
	}

	/**
	 * Uses Objects.equal, so null on both sides counts as unchanged; for example, OneGreaterThan
	 * going from null to a URI fails with a message naming the OneGreaterThan property of a
	 * Dimension.
	 */
	protected static void verifyDimensionUpdate(Collection<UpdatedObject<Dimension>> objects) {
		for (UpdatedObject<Dimension> update : objects) {
			if (!Objects.equal(update.beforeUpdate.getOneGreaterThan(), update.afterUpdate.getOneGreaterThan()))
				failUpdate(Dimension.class, "OneGreaterThan");
			if (!Objects.equal(update.beforeUpdate.getValueType(), update.afterUpdate.getValueType()))
				failUpdate(Dimension.class, "ValueType");
		}
	}

	protected static void verifyEnumValueDeletion(Collection<EnumerationValue> objects) {
		throw new ServerRuntimeException("Deletion of EnumerationValue resources is not supported.");
	}

	/**
	 * Checks four properties in a fixed order and throws at the first difference, so an update
	 * that changes both Dimension and OneGreaterThan reports only Dimension.
	 */
	protected static void verifyEnumValueUpdate(Collection<UpdatedObject<EnumerationValue>> objects) {
		for (UpdatedObject<EnumerationValue> update : objects) {
			if (!Objects.equal(update.beforeUpdate.getDimension(), update.afterUpdate.getDimension()))
				failUpdate(EnumerationValue.class, "Dimension");
			if (!Objects.equal(update.beforeUpdate.getMaxEnumValueOfNextLesserDimension(),
					update.afterUpdate.getMaxEnumValueOfNextLesserDimension()))
				failUpdate(EnumerationValue.class, "MaxEnumValueOfNextLesserDimension");
			if (!Objects.equal(update.beforeUpdate.getMaxIntValueOfNextLesserDimension(),
					update.afterUpdate.getMaxIntValueOfNextLesserDimension()))
				failUpdate(EnumerationValue.class, "MaxIntValueOfNextLesserDimension");
			if (!Objects.equal(update.beforeUpdate.getOneGreaterThan(), update.afterUpdate.getOneGreaterThan()))
				failUpdate(EnumerationValue.class, "OneGreaterThan");
		}
	}

	/**
	 * Always throws; the message uses the simple class name, such as EnumerationValue, and the
	 * property name passed in.
	 */
	private static void failUpdate(Class<?> clazz, String feature) {
		throw new ServerRuntimeException(String.format(
				"Modification of \"%s\" property of a %s is not supported.", feature, clazz.getSimpleName()));
	}

	/**
	 * Entry point for every listener event. An empty batch returns before write access is taken.
	 * The collection is copied into an ArrayList because the handlers remove items from their list
	 * as they process it, and the copy leaves the caller's collection as it was; the raw list lets
	 * one path carry both plain resources and UpdatedObject pairs.
	 */
	protected static void update(final EVENT event, final Class<?> type, final Collection<?> objects) {
		if (objects.isEmpty())
			return;
		MetadataModelManager.writeAccess(new MetadataModelManager.Accessor() {
			@Override
			@SuppressWarnings({ "unchecked" })
			public Object access(MetadataModel metadataModel) {
				List list = new ArrayList(objects);
				// Runs inside the accessor, so every handler edits the model while write access is
				// held; the accessor's null return is unused.
				update(event, type, list);
				return null;
			}
		});
	}

	/**
	 * Dispatches on the class object and the event through independent ifs, and type matches at
	 * most one of them. Combinations with no case, such as Mapping with UPDATED or
	 * EnumerationValue with DELETED, do nothing. For UPDATED the list really holds UpdatedObject
	 * elements, and the casts reinterpret it that way.
	 */
	protected static <T> void update(final EVENT event, final Class<T> type, List<T> objects) {
		if (type == EnumerationValue.class)
			switch (event) {
			case CREATED:
				EnumerationValue_Created((List<EnumerationValue>) objects);
				break;
			}
		if (type == ConfigurationSpace.class)
			switch (event) {
			case CREATED:
				ConfigurationSpace_Created((List<ConfigurationSpace>) objects);
				break;
			case UPDATED:
				ConfigurationSpace_Updated((List<UpdatedObject<ConfigurationSpace>>) objects);
				break;
			}
		if (type == ConfigurationResource.class)
			switch (event) {
			case CREATED:
				ConfigurationResource_Created((List<ConfigurationResource>) objects);
				break;
			case UPDATED:
				ConfigurationResource_Updated((List<UpdatedObject<ConfigurationResource>>) objects);
				break;
			case DELETED:
				ConfigurationResource_Deleted((List<ConfigurationResource>) objects);
				break;
			}
		if (type == Mapping.class)
			switch (event) {
			case CREATED:
				Mapping_Created((List<Mapping>) objects);
				break;
			}
	}

	/**
	 * For each new mapping, looks for cached spaces whose dependency concept equals the mapping's
	 * concept. The mapping's point is loaded only at the first such space and reused for the rest.
	 * Dependencies are recomputed only in the space the point belongs to, and a concept that no
	 * space uses causes no load at all.
	 */
	private static void Mapping_Created(List<Mapping> objects) {
		for (Mapping mapping : objects) {
			String concept = mapping.getConcept();
			Point mappingPoint = null;
			for (ConfSpace confSpace : instance.spaces.values()) {
				if (Objects.equal(confSpace.dependencyConceptUri, concept)) {
					if (mappingPoint == null) {
						PointService ps = (PointService) RequestContext.SYSTEM_CONTEXT.getService(PointService.class);
						mappingPoint = ps.load(mapping.getPoint());
					}
					if (confSpace.getUri().equals(mappingPoint.getConfigurationSpace())) {
						updateDependencies(confSpace, mappingPoint);
					}
				}
			}
		}
	}

	/**
	 * Only dimension values that are URIs are used; other values are skipped. Each is wrapped in
	 * an EnumValue with a null dimension as a search key and looked for in every value tree of the
	 * space; a tree that lacks it yields null, which the overload below ignores.
	 */
	private static void updateDependencies(ConfSpace confSpace, Point p) {
		for (Object dimValue : p.getDimensionsAndValues().values()) {
			if (dimValue instanceof URI) {
				EnumValue pointValue = new EnumValue(dimValue.toString(), null);
				for (Tree<EnumValue> tree : confSpace.orderedDimValues) {
					Node<EnumValue> node = tree.find(pointValue);
					updateDependencies(node, confSpace);
				}
			}
		}
	}

	/**
	 * Recomputes dependencies for each configuration linked to this value and then recurses into
	 * the children, so a match refreshes the configurations at that value and at every value below
	 * it in the tree. Each configuration's dependencies are cleared first, so when
	 * CFunctionService returns no version for the concept at its point, the configuration is left
	 * with none.
	 */
	private static void updateDependencies(Node<EnumValue> node, ConfSpace confSpace) {
		if (node == null)
			return;
		for (Conf c : confSpace.enumValuesToConfs.get(node.data)) {
			{
				if (!c.dependencies.isEmpty())
					c.dependencies.clear();

			}
			String depResUri = CFunctionService.instance.getVersion(RequestContext.SYSTEM_CONTEXT,
					confSpace.dependencyConceptUri, c.point);
			
			if (depResUri == null) {
				continue;
			}
			
			// Only the first Dependency returned for the version URI is used; each of its entries
			// is added through addDependency.
			Dependency dependency = ((DependencyResourceService) RequestContext.SYSTEM_CONTEXT
					.getService(DependencyResourceService.class)).get(depResUri)
					.get(0);
			for (String dep : dependency.getDependencies()) {
				c.addDependency(dep);
			}
		}
		for (Node<EnumValue> child : node.children) {
			updateDependencies(child, confSpace);
		}
	}

	/**
	 * The configuration is unlinked from its enumeration values and removed from the
	 * configurations map, then removed from every remaining configuration's dependency set.
	 * Because findConf is called with deleteWhenFound true, the map entry is already gone when the
	 * lookup returns.
	 */
	private static void ConfigurationResource_Deleted(List<ConfigurationResource> objects) {
		for (ConfigurationResource configurationResource : objects) {
			LOG.info("Uncaching configuration " + configurationResource.getUri());
			Conf conf = findConf(new VvcUri(configurationResource.getUri()), true);
			conf.unlinkFromEnumValues();
			instance.configurations.remove(conf.getUri());
			for (Conf every : instance.configurations.values())
				every.dependencies.remove(conf);
		}
	}

	/**
	 * Copies the changeable fields from afterUpdate onto the cached configuration, while created
	 * and creator keep the values set at creation. The point is reloaded and relinked only when
	 * the point reference changed: unlinking runs while conf.point still holds the old point, and
	 * linking runs after the new one is assigned.
	 */
	private static void ConfigurationResource_Updated(List<UpdatedObject<ConfigurationResource>> objects) {
		for (UpdatedObject<ConfigurationResource> update : objects) {
			ConfigurationResource configurationResource = update.afterUpdate;
			Conf conf = findConf(new VvcUri(configurationResource.getUri()), false);
			conf.securityContext = configurationResource.getSecurityContext();
			conf.base = VvcUri.of(configurationResource.getBase());
			conf.controlledBy = configurationResource.getControlledBy();
			conf.description = configurationResource.getDescription();
			conf.mutable = configurationResource.isMutable();
			conf.title = configurationResource.getTitle();
			// Under construction takes precedence, so a resource that is both under construction
			// and archived is cached as UNDER_CONSTRUCTION; otherwise it is ARCHIVED or ALIVE.
			if (configurationResource.isUnderConstruction())
				conf.state = STATE.UNDER_CONSTRUCTION;
			else
				conf.state = configurationResource.isArchived() ? STATE.ARCHIVED : STATE.ALIVE;
			if (!Objects.equal(update.beforeUpdate.getPoint(), update.afterUpdate.getPoint())) {
				conf.unlinkFromEnumValues();
				conf.point = ((PointService) RequestContext.SYSTEM_CONTEXT.getService(PointService.class))
						.load(configurationResource.getPoint());
				conf.linkToEnumValues();
			}
		}
	}

	/**
	 * With deleteWhenFound true, the entry is also removed from the map. When the URI is absent,
	 * the assertion fails if assertions are enabled; otherwise the method returns null.
	 */
	private static Conf findConf(VvcUri uri, boolean deleteWhenFound) {
		Conf conf = instance.configurations.get(uri);
		if (conf != null) {
			if (deleteWhenFound)
				instance.configurations.remove(uri);
			return conf;
		}
		assert false;
		return null;
	}

	/**
	 * Builds a Conf from the resource and loads its point to find its space. The created field is
	 * stamped with the server's current time rather than taken from the resource. The
	 * configuration is registered and linked to its point's enumeration values before
	 * updateDependencies reads the space's enumValuesToConfs, which recomputes dependencies at and
	 * below those values.
	 */
	private static void ConfigurationResource_Created(List<ConfigurationResource> objects) {
		for (ConfigurationResource configurationResource : objects) {
			LOG.info("Caching configuration " + configurationResource.getUri());
			Conf conf = new Conf(configurationResource.getUri());
			conf.securityContext = configurationResource.getSecurityContext();
			conf.point = ((PointService) RequestContext.SYSTEM_CONTEXT.getService(PointService.class))
					.load(configurationResource.getPoint());
			conf.space = instance.getConfSpace(conf.point.getConfigurationSpace());
			conf.base = VvcUri.of(configurationResource.getBase());
			conf.controlledBy = configurationResource.getControlledBy();
			conf.created = new Date();
			conf.creator = configurationResource.getCreator();
			conf.description = configurationResource.getDescription();
			conf.mutable = configurationResource.isMutable();
			conf.title = configurationResource.getTitle();
			if (configurationResource.isUnderConstruction())
				conf.state = STATE.UNDER_CONSTRUCTION;
			else
				conf.state = configurationResource.isArchived() ? STATE.ARCHIVED : STATE.ALIVE;
			instance.configurations.put(new VvcUri(conf.getUri()), conf);
			conf.linkToEnumValues();
			updateDependencies(conf.space, conf.point);
		}
	}

	/**
	 * The space is looked up by the URI from beforeUpdate. Dimensions are compared as sets of
	 * URIs: any URI present before but not after causes a throw, and those present only after are
	 * handed to cacheDimensions. For example, before {a, b} and after {a, b, c} adds c, while
	 * after {a} throws.
	 */
	private static void ConfigurationSpace_Updated(List<UpdatedObject<ConfigurationSpace>> objects) {
		for (UpdatedObject<ConfigurationSpace> update : objects) {
			LOG.info("Updating cache for space " + update.beforeUpdate.getUri());
			ConfSpace confSpace = instance.getConfSpace(update.beforeUpdate.getUri());
			confSpace.securityContext = update.afterUpdate.getSecurityContext();
			confSpace.title = update.afterUpdate.getTitle();
			confSpace.description = update.afterUpdate.getDescription();
			confSpace.dependencyConceptUri = update.afterUpdate.getDependencyResource();
			Set<String> dims1 = new HashSet<String>(update.beforeUpdate.getDimensions());
			Set<String> dims2 = new HashSet<String>(update.afterUpdate.getDimensions());
			SetView<String> removed = Sets.difference(dims1, dims2);
			if (!removed.isEmpty())
				throw new ServerRuntimeException("Removal of dimensions from a Configuration Space is not supported.");
			SetView<String> added = Sets.difference(dims2, dims1);
			cacheDimensions(confSpace, added);
		}
	}

	/**
	 * The space is put into instance.spaces before its dimensions are cached, so it stays
	 * registered even if ordering the dimensions throws.
	 */
	private static void ConfigurationSpace_Created(List<ConfigurationSpace> objects) {
		for (ConfigurationSpace configurationSpace : objects) {
			LOG.info("Caching space " + configurationSpace.getUri());
			ConfSpace confSpace = new ConfSpace(configurationSpace.getUri());
			confSpace.securityContext = configurationSpace.getSecurityContext();
			confSpace.title = configurationSpace.getTitle();
			confSpace.description = configurationSpace.getDescription();
			confSpace.dependencyConceptUri = configurationSpace.getDependencyResource();
			instance.spaces.put(new VvcUri(configurationSpace.getUri()), confSpace);
			cacheDimensions(confSpace, configurationSpace.getDimensions());
		}
	}

	/**
	 * Builds the space's ordered dimension list. The three predefined dimensions are appended
	 * first, in fixed order, when they are named, and are taken out of the list so
	 * DimensionService is not asked for them. The rest are fetched and appended after the current
	 * last dimension by following OneGreaterThan.
	 */
	private static void cacheDimensions(ConfSpace confSpace, Collection<String> dims) {
		List<String> dimUris = new LinkedList<String>(dims);
		if (dimUris.contains("http://galbenia.net/ns/vvc#timeOrder")) {
			LOG.info("Appending " + Dim.timeOrder.getUri());
			confSpace.dimensions.add(Dim.timeOrder);
			dimUris.remove("http://galbenia.net/ns/vvc#timeOrder");
		}
		if (dimUris.contains("http://galbenia.net/ns/vvc/ootb#purpose")) {
			LOG.info("Appending " + Dim.purpose.getUri());
			confSpace.dimensions.add(Dim.purpose);
			dimUris.remove("http://galbenia.net/ns/vvc/ootb#purpose");
		}
		if (dimUris.contains("http://galbenia.net/ns/vvc/ootb#changeSet")) {
			LOG.info("Appending " + Dim.changeSet.getUri());
			confSpace.dimensions.add(Dim.changeSet);
			dimUris.remove("http://galbenia.net/ns/vvc/ootb#changeSet");
		}
		List<Dimension> dimensions = ((DimensionService) RequestContext.SYSTEM_CONTEXT
				.getService(DimensionService.class)).get(dimUris);
		// Append each dimension once the one it is greater than is last; stop when a pass makes no progress.
		int size;
		// Within a pass the tail can grow several times. For example, with A last and the
		// remaining list [C greater than B, B greater than A], the first pass appends only B,
		// because C was checked while A was still last; the second pass appends C and the list
		// empties. A pass that appends nothing ends the loop and leads to the throw.
		do {
			size = dimensions.size();
			for (Iterator<Dimension> it = dimensions.iterator(); it.hasNext();) {
				Dimension dimension = it.next();
				Dim dim = Dim.create(dimension.getUri());
				Dim lesserDim = Dim.create(dimension.getOneGreaterThan());
				// A dimension is appended only when the dimension it is one greater than equals
				// the current last element of the list.
				if (confSpace.dimensions.get(confSpace.dimensions.size() - 1).equals(lesserDim)) {
					LOG.info("Appending " + dim.getUri());
					confSpace.dimensions.add(dim);
					it.remove();
				}
			}
			if (dimensions.isEmpty())
				return;
		} while (size != dimensions.size());
		throw new ServerRuntimeException(
				"Metadata Model Update can't order the following dimensions: " + dimensions);
	}

	/**
	 * Builds the value trees of the cached spaces. A value with no OneGreaterThan becomes the root
	 * of a new tree in every cached space that has its dimension. Any other value is attached
	 * under its parent node wherever that parent is found in those spaces' trees. Values are
	 * handled in list order, so a child listed after its parent in the same batch is placed in the
	 * same pass. When a pass places nothing, the method throws and lists the values still left.
	 */
	private static void EnumerationValue_Created(List<EnumerationValue> objects) {
		// Values whose parent is not cached yet are retried on the next pass.
		int size;
		do {
			size = objects.size();
			for (Iterator<EnumerationValue> it = objects.iterator(); it.hasNext();) {
				EnumerationValue ev = it.next();
				Dim dim = Dim.create(ev.getDimension());
				EnumValue newEnumValue = new EnumValue(ev.getUri(), dim);
				newEnumValue.title = ev.getTitle();

				if (ev.getOneGreaterThan() == null) {
					for (ConfSpace space : instance.spaces.values()) {
						if (space.dimensions.contains(dim)) {
							space.orderedDimValues.add(new Tree<>(newEnumValue));
						}
					}
					// Root values are removed even if no space has their dimension, so they are
					// dropped rather than retried.
					it.remove();
				} else {
					EnumValue parent = new EnumValue(ev.getOneGreaterThan(), dim);
					boolean parentFound = false;
					for (ConfSpace space : instance.spaces.values()) {
						if (space.dimensions.contains(dim)) {
							for (Tree<EnumValue> tree : space.orderedDimValues) {
								Node<EnumValue> parentNode = tree.find(parent);
								if (parentNode != null) {
									parentFound = true;
									new Node<>(parentNode, newEnumValue);
									// When the enumerated maximum is found in the same tree, the
									// cached value object is stored; otherwise a new EnumValue key
									// is stored. An integer maximum is set afterwards, so it
									// replaces the enumerated one when a resource has both.
									if (ev.getMaxEnumValueOfNextLesserDimension() != null) {
										EnumValue maxValue = new EnumValue(ev.getMaxEnumValueOfNextLesserDimension(), dim);
										Node<EnumValue> maxValueNode = tree.find(maxValue);
										newEnumValue.maxValueOfNextLesserDim = maxValueNode == null ? maxValue : maxValueNode.data;
									}
									if (ev.getMaxIntValueOfNextLesserDimension() != null) {
										newEnumValue.maxValueOfNextLesserDim = new IntValue(
												ev.getMaxIntValueOfNextLesserDimension(), dim);
									}
								}
							}
						}
					}
					if (parentFound)
					{
						it.remove();
					}
				}
			}
			if (objects.isEmpty())
				return;
		} while (size != objects.size());
		throw new ServerRuntimeException("Metadata Model Update can't handle the following resources: " + objects);
	}

	/**
	 * Kinds of change that the listeners pass to update.
	 */
	enum EVENT {
		CREATED, UPDATED, DELETED;
	}
}
