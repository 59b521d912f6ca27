/*
 * Builds, for each kind of configuration-management resource (baseline, stream, snapshot,
 * component), a map from OSLC property to an evaluator that computes that property's value. Each
 * public method starts a fresh hash map and adds the general properties such as title. It adds the
 * configuration-only properties (component, mutable, contribution, accepts) only when the
 * requested type is ConfigResourceType.Configuration. The evaluators capture the item getter and
 * call getItem() only when evaluated, so building the map reads nothing from the repository.
 * Contribution evaluators turn baseline handles into configuration resources through
 * ResourceFactory, then pass them to makeContributions, which wraps each one as a separate Jena
 * resource.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.FixedPropertyEvaluator;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IPropertyEvaluator;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcInternalException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.resources.ContributorResource;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Static holder for evaluator factory methods; it is final and has no instances.
 */
final class ResourceEvaluators {

	private ResourceEvaluators() {
		// Throwing here also stops reflective instantiation, which the private modifier alone
		// would not prevent.
		throw new RuntimeException("Do not create instances of " + getClass().getName());
	}

	/**
	 * Finds the resource kind from the service-relative URI and adds the ACTION evaluator for
	 * every kind except Component. If getKindFromPath throws OslcException, the exception is
	 * swallowed and an empty map is returned instead of failing the request.
	 */
	public static Map<IOslcProperty, IPropertyEvaluator> getConfigurationEvaluators(final IResourceContext context) {
		Map<IOslcProperty, IPropertyEvaluator> result = Factories.hashMap();

		try {
			RtcResourceKind kind = RtcResourceKind.getKindFromPath(context.getServiceRelativeUri());

			if (kind != RtcResourceKind.Component) {
				result.put(ConfigurationManagementResource.ACTION, getConfigurationActions(context));
			}
		} catch (final OslcException e) {
			// ignore
		}

		return result;
	}

	/**
	 * Baselines always get created, creator, title and description. The Configuration type also
	 * adds component and a mutable flag that is always false.
	 */
	public static Map<IOslcProperty, IPropertyEvaluator> getBaselineEvaluators(final ConfigResourceType type, final IItemGetter<IBaseline> getter) {
		Map<IOslcProperty, IPropertyEvaluator> result = Factories.hashMap();

		// dc:created
		result.put(Properties.CREATED, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.DATE_TIME, getter.getItem().getCreationDate());
			}
		});

		// dc:creator
		result.put(Properties.CREATOR, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				// The creator is emitted as a reference URI built from the repository base URI and
				// the creator, not as an inline resource.
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, ContributorResource.asUri(getter.getResourceContext().getRepositoryBaseUri(), getter.getItem().getCreator()));
			}
		});

		// dc:title
		result.put(Properties.TITLE, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, getter.getItem().getName());
			}
		});

		// dc:description
		result.put(Properties.DESCRIPTION, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, getter.getItem().getComment());
			}
		});

		// The component and mutable properties are only added for the Configuration view; other
		// types get just the four general properties.
		if (type == ConfigResourceType.Configuration) {
			// oslc_config:component
			result.put(ConfigurationManagementResource.COMPONENT, new SimplePropertyEvaluator() {
				@Override
				protected IEvaluatedProperty getPropertyValue() throws OslcException {
					// Uses the two-argument createResourceUri with the baseline's component. The
					// stream and snapshot evaluators instead pass ConfigResourceType.Component
					// explicitly.
					URI componentUri = ScmUtils.createResourceUri(getter.getServiceGetter().getRepositoryURL(), getter.getItem().getComponent());
					return EvaluatedProperty.create(ValueTypes.RESOURCE, componentUri.toString());
				}
			});

			// oslc_config:mutable
			result.put(ConfigurationManagementResource.MUTABLE, new SimplePropertyEvaluator() {
				@Override
				protected IEvaluatedProperty getPropertyValue() {
					return EvaluatedProperty.create(ValueTypes.BOOLEAN, false);
				}
			});
		}

		return result;
	}

	/**
	 * Streams always get title and description. The Configuration type adds accepts, contribution,
	 * component and mutable, and streams are the only kind here reported as mutable.
	 */
	public static Map<IOslcProperty, IPropertyEvaluator> getStreamEvaluators(final ConfigResourceType type, final IItemGetter<IWorkspace> getter) {
		Map<IOslcProperty, IPropertyEvaluator> result = Factories.hashMap();

		if (ConfigResourceType.Configuration == type) {
			// oslc_config:accepts
			result.put(ConfigurationManagementResource.ACCEPTS, new FixedPropertyEvaluator(ValueTypes.RESOURCE, Representation.Reference, RtcResourceKind.Baseline.getConfigTypeUri()));

			// oslc_config:contribution
			result.put(ConfigurationManagementResource.CONTRIBUTION, new IPropertyEvaluator() {
				// Implements IPropertyEvaluator directly rather than SimplePropertyEvaluator
				// because makeContributions needs the servlet request to render each contribution.
				@Override
				public IEvaluatedProperty getPropertyValue(HttpServletRequest request) throws OslcException {
					try {
						IWorkspace stream = getter.getItem();
						IScmService scmService = getter.getService(IScmService.class);
						// Looks up the stream's baselines through the SCM service; a
						// TeamRepositoryException from either lookup is rethrown as
						// OslcInternalException.
						Collection<IBaselineHandle> baselines = ScmUtils.getBaselinesForStream(stream, scmService);
						return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Inline, makeContributions(ResourceFactory.createResources(baselines, ConfigResourceType.Configuration, RtcResourceKind.Baseline, getter.getResourceContext(), getter.getServiceGetter()), request));
					} catch (TeamRepositoryException e) {
						throw new OslcInternalException(e);
					}
				}
			});

			// oslc_config:component
			result.put(ConfigurationManagementResource.COMPONENT, new SimplePropertyEvaluator() {
				@Override
				protected IEvaluatedProperty getPropertyValue() throws OslcException {
					// The component URI is derived from the stream item itself, cast to
					// IWorkspaceHandle, with the Component resource type.
					URI componentUri = ScmUtils.createResourceUri(getter.getServiceGetter().getRepositoryURL(), ConfigResourceType.Component, (IWorkspaceHandle) getter.getItem());
					return EvaluatedProperty.create(ValueTypes.RESOURCE, componentUri.toString());
				}
			});

			// oslc_config:mutable
			result.put(ConfigurationManagementResource.MUTABLE, new SimplePropertyEvaluator() {
				@Override
				protected IEvaluatedProperty getPropertyValue() {
					// Streams report true, unlike baselines, snapshots and components, which all
					// report false.
					return EvaluatedProperty.create(ValueTypes.BOOLEAN, true);
				}
			});
		}

		// dc:title
		result.put(Properties.TITLE, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, getter.getItem().getName());
			}
		});

		// dc:description
		result.put(Properties.DESCRIPTION, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				// Streams use getDescription, while baselines and snapshots use getComment for the
				// same property.
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, getter.getItem().getDescription());
			}
		});

		return result;
	}

	/**
	 * Snapshots always get created, title and description. The Configuration type adds
	 * contribution, component and an always-false mutable flag.
	 */
	public static Map<IOslcProperty, IPropertyEvaluator> getSnapshotEvaluators(final ConfigResourceType type, final IItemGetter<IBaselineSet> getter) {
		Map<IOslcProperty, IPropertyEvaluator> result = Factories.hashMap();

		// dc:created
		result.put(Properties.CREATED, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.DATE_TIME, getter.getItem().getCreationDate());
			}
		});

		if (ConfigResourceType.Configuration == type) {
			// oslc_config:contribution
			result.put(ConfigurationManagementResource.CONTRIBUTION, new IPropertyEvaluator() {
				@Override
				public IEvaluatedProperty getPropertyValue(HttpServletRequest request) throws OslcException {
					IBaselineSet snapshot = getter.getItem();
					// Baselines come straight from the snapshot item, so no service lookup and no
					// TeamRepositoryException handling are needed, unlike the stream evaluator.
					Collection<IBaselineHandle> baselines = snapshot.getBaselines();
					return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Inline, makeContributions(ResourceFactory.createResources(baselines, ConfigResourceType.Configuration, RtcResourceKind.Baseline, getter.getResourceContext(), getter.getServiceGetter()), request));
				}
			});

			// oslc_config:component
			result.put(ConfigurationManagementResource.COMPONENT, new SimplePropertyEvaluator() {
				@Override
				protected IEvaluatedProperty getPropertyValue() throws OslcException {
					// The component URI is built from the snapshot's owner with the Component
					// resource type.
					URI componentUri = ScmUtils.createResourceUri(getter.getServiceGetter().getRepositoryURL(), ConfigResourceType.Component, getter.getItem().getOwner());
					return EvaluatedProperty.create(ValueTypes.RESOURCE, componentUri.toString());
				}
			});

			// oslc_config:mutable
			result.put(ConfigurationManagementResource.MUTABLE, new SimplePropertyEvaluator() {
				@Override
				protected IEvaluatedProperty getPropertyValue() {
					return EvaluatedProperty.create(ValueTypes.BOOLEAN, false);
				}
			});
		}

		// dc:title
		result.put(Properties.TITLE, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, getter.getItem().getName());
			}
		});

		// dc:description
		result.put(Properties.DESCRIPTION, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, getter.getItem().getComment());
			}
		});

		return result;
	}

	/**
	 * Components only get a title, plus mutable = false when the Configuration type is requested;
	 * no component, contribution or created properties are added.
	 */
	public static Map<IOslcProperty, IPropertyEvaluator> getRtcComponentEvaluators(ConfigResourceType type, final IItemGetter<IComponent> getter) {
		Map<IOslcProperty, IPropertyEvaluator> result = Factories.hashMap();

		if (type == ConfigResourceType.Configuration) {
			// oslc_config:mutable
			result.put(ConfigurationManagementResource.MUTABLE, new SimplePropertyEvaluator() {
				@Override
				protected IEvaluatedProperty getPropertyValue() {
					return EvaluatedProperty.create(ValueTypes.BOOLEAN, false);
				}
			});
		}

		// dc:title
		result.put(Properties.TITLE, new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() throws OslcException {
				return EvaluatedProperty.create(ValueTypes.XML_LITERAL, getter.getItem().getName());
			}
		});

		return result;
	}

	/**
	 * Wraps each configuration resource in a ContributionResource and converts it to a Jena
	 * resource for the given request. The result has one entry per input, in the input
	 * collection's iteration order, and is empty for empty input. An OslcException from any
	 * conversion stops the loop and propagates.
	 */
	private static Collection<Resource> makeContributions(Collection<ConfigurationManagementResource<?>> contributedConfigs, HttpServletRequest request) throws OslcException {
		Collection<Resource> result = Factories.arrayList(contributedConfigs.size());
		for (ConfigurationManagementResource<?> config : contributedConfigs) {
			IOslcResource contrib = new ContributionResource(config);
			// Use a new model for each contribution to the result
			Model model = ModelFactory.createDefaultModel();
			result.add(contrib.asJenaResource(model, request));
		}
		return result;
	}

	/**
	 * Returns a reference-valued evaluator over a list that is never filled, so the ACTION
	 * property always evaluates to an empty collection of URIs.
	 */
	private static IPropertyEvaluator getConfigurationActions(IResourceContext context) {
		context.getRepositoryBaseUri();

		// No actions are provided yet
		Collection<URI> actions = Factories.arrayList();
		return new SimplePropertyEvaluator() {
			@Override
			protected IEvaluatedProperty getPropertyValue() {
				// Every evaluation returns the same captured list instance rather than a new one.
				return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, actions);
			}
		};
	}

}
