/*
 * Builds OSLC configuration-management resources for stream, baseline, snapshot and component
 * items from a request path, a full URI or item handles. Each public entry point first settles on
 * an IResourceContext, then sorts the request by a ConfigResourceType (configuration or component)
 * and an RtcResourceKind read from the path. Private helpers then pick the concrete resource class
 * and attach evaluators: kind-specific evaluators first, and for configurations the shared
 * configuration evaluators after them. Combinations that are valid in neither type surface as
 * OslcNotFoundException rather than as a resource.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.resources.MessageResource;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.rtc.service.oslc.util.Pair;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class ResourceFactory {

	/**
	 * Throwing here stops instances being made even by reflection, so the class is used only
	 * through its static methods.
	 */
	private ResourceFactory() {
		throw new RuntimeException("Do not create instances of " + getClass().getName()); //$NON-NLS-1$
	}

	/**
	 * Dispatch shared by all entry points once a context exists; the resource type decides which
	 * kinds are allowed.
	 */
	private static ConfigurationManagementResource<?> createResource(ConfigResourceType resourceType, RtcResourceKind resourceKind, IResourceContext context, IServiceGetter serviceGetter) throws OslcException {
		switch (resourceType) {
		case Configuration:
			return createConfigurationResource(resourceKind, context, serviceGetter);
		case Component:
			return createComponentResource(resourceKind, context, serviceGetter);
		default:
			// Reached only by an enum value that neither branch handles; a null type fails
			// earlier, when the switch reads it.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a 204 reply with an empty body, pointing its Location header at the given resource's
	 * URI and setting Content-Length to 0.
	 */
	public static IOslcResource emptyResourceFor(IOslcResource resource) {
		final Collection<Pair<String,String>> headers = Factories.arrayList();
		headers.add(Pair.create("Location", resource.getResourceUri().toString())); //$NON-NLS-1$
		headers.add(Pair.create("Content-Length", String.valueOf(0))); //$NON-NLS-1$
		return new MessageResource("", 204, headers); //$NON-NLS-1$
	}

	/**
	 * Type and kind both come from the same service-relative URI of the context, so the context
	 * must already be trimmed to that relative form.
	 */
	public static ConfigurationManagementResource<?> createResource(IResourceContext context, IServiceGetter serviceGetter) throws OslcException {
		if (serviceGetter == null)
			throw new NullPointerException();
		final ConfigResourceType resourceType = ConfigResourceType.getTypeFromPath(context.getServiceRelativeUri());
		final RtcResourceKind resourceKind = RtcResourceKind.getKindFromPath(context.getServiceRelativeUri());
		return createResource(resourceType, resourceKind, context, serviceGetter);
	}

	/**
	 * Accepts an absolute resource URI, turns it into a service-relative context against the
	 * getter's repository URL, and then delegates as above.
	 */
	public static ConfigurationManagementResource<?> createResource(URI resourceUri, IServiceGetter serviceGetter) throws OslcException {
		if (serviceGetter == null)
			throw new NullPointerException();

		// Path drops the trailing separator, so the alias compared below is the single segment
		// "rtcoslc".
		final String alias = new Path("rtcoslc/").lastSegment(); //$NON-NLS-1$

		// Drop leading segments up to the adapter alias; the rest is the service-relative path
		IPath path = new Path(resourceUri.getPath());
		// Example: "/ccm/rtcoslc/scm/x/y" loses "ccm" here and stops at "rtcoslc"; if no segment
		// matches, the loop empties the path.
		while (!path.isEmpty() && !alias.equals(path.segment(0))) {
			path = path.removeFirstSegments(1);
		}

		if (!path.isEmpty()) {
			// Removes the alias segment itself, so "rtcoslc/scm/x/y" becomes "scm/x/y".
			path = path.removeFirstSegments(1);
			final IResourceContext context = ResourceContext.create(path, serviceGetter.getRepositoryURL());
			return createResource(context, serviceGetter);
		}

		// Any URI without the alias segment counts as not found.
		throw new OslcNotFoundException(resourceUri);
	}

	/**
	 * Builds one resource per handle, in iteration order, each with its own item context; the
	 * first failure aborts the call and no partial list is returned.
	 */
	public static Collection<ConfigurationManagementResource<?>> createResources(Collection<? extends IItemHandle> handles, ConfigResourceType resourceType, RtcResourceKind resourceKind, IResourceContext context, IServiceGetter serviceGetter) throws OslcException {
		final Collection<ConfigurationManagementResource<?>> result = Factories.arrayList(handles.size());
		for (IItemHandle h : handles) {
			final ConfigurationManagementResource<?> componentResource = createResource(h, resourceType, resourceKind, context, serviceGetter);
			result.add(componentResource);
		}
		return result;
	}

	public static ConfigurationManagementResource<?> createResource(IItemHandle handle, ConfigResourceType resourceType, RtcResourceKind resourceKind, IResourceContext context, IServiceGetter serviceGetter) throws OslcException {
		if (serviceGetter == null)
			throw new NullPointerException();

		// The derived context identifies the single item, so the resource built below addresses
		// that handle and not the parent context.
		final IResourceContext componentContext = context.makeContextForItem(handle, resourceType, resourceKind);
		return createResource(resourceType, resourceKind, componentContext, serviceGetter);
	}

	private static ConfigurationManagementResource<?> createConfigurationResource(RtcResourceKind resourceKind, IResourceContext context, IServiceGetter serviceGetter) throws OslcException {
		final ConfigurationManagementResource<?> resource;
		switch (resourceKind) {
		case Baseline:
			resource = createBaselineConfiguration(context, serviceGetter);
			break;
		case Stream:
			resource = createStreamConfiguration(context, serviceGetter);
			break;
		case Snapshot:
			resource = createSnapshotConfiguration(context, serviceGetter);
			break;
		case Component:
			// A component is never a configuration, so this combination is reported as missing
			// rather than as a bad argument.
			throw new OslcNotFoundException();
		default:
			throw new IllegalArgumentException();
		}

		// Configuration evaluators are added after the kind-specific ones from the helper, so
		// every configuration resource carries both sets.
		resource.addEvaluators(ResourceEvaluators.getConfigurationEvaluators(context));
		return resource;
	}

	private static ConfigurationManagementResource<?> createComponentResource(RtcResourceKind resourceKind, IResourceContext context, IServiceGetter serviceGetter) throws OslcException {
		// Only streams and components can be served as component resources; baselines and
		// snapshots are not found.
		switch (resourceKind) {
		case Baseline:
			throw new OslcNotFoundException();
		case Stream:
			return createStreamComponent(context, serviceGetter);
		case Snapshot:
			throw new OslcNotFoundException();
		case Component:
			return createComponentComponent(context, serviceGetter);
		default:
			throw new IllegalArgumentException();
		}
	}

	private static ConfigurationManagementResource<?> createBaselineConfiguration(IResourceContext context, IServiceGetter serviceGetter) {
		// Baseline, stream and snapshot configurations all use CONFIGURATION_TYPE and differ only
		// in resource class and evaluator set.
		final ConfigurationManagementResource<IBaseline> resource = new RtcBaselineResource(context, ConfigurationManagementResource.CONFIGURATION_TYPE, serviceGetter);
		resource.addEvaluators(ResourceEvaluators.getBaselineEvaluators(ConfigResourceType.Configuration, resource.getItemGetter()));
		return resource;
	}

	private static ConfigurationManagementResource<?> createStreamConfiguration(IResourceContext context, IServiceGetter serviceGetter) {
		final ConfigurationManagementResource<IWorkspace> resource = new RtcStreamResource(context, ConfigurationManagementResource.CONFIGURATION_TYPE, serviceGetter);
		resource.addEvaluators(ResourceEvaluators.getStreamEvaluators(ConfigResourceType.Configuration, resource.getItemGetter()));
		return resource;
	}

	private static ConfigurationManagementResource<?> createSnapshotConfiguration(IResourceContext context, IServiceGetter serviceGetter) {
		final ConfigurationManagementResource<IBaselineSet> resource = new RtcSnapshotResource(context, ConfigurationManagementResource.CONFIGURATION_TYPE, serviceGetter);
		resource.addEvaluators(ResourceEvaluators.getSnapshotEvaluators(ConfigResourceType.Configuration, resource.getItemGetter()));
		return resource;
	}

	private static ConfigurationManagementResource<?> createStreamComponent(IResourceContext context, IServiceGetter serviceGetter) {
		// The same stream class as the configuration case, but typed as a component with
		// component-flavoured stream evaluators.
		final ConfigurationManagementResource<IWorkspace> resource = new RtcStreamResource(context, ConfigurationManagementResource.COMPONENT_TYPE, serviceGetter);
		resource.addEvaluators(ResourceEvaluators.getStreamEvaluators(ConfigResourceType.Component, resource.getItemGetter()));
		return resource;
	}

	private static ConfigurationManagementResource<?> createComponentComponent(IResourceContext context, IServiceGetter serviceGetter) {
		final ConfigurationManagementResource<IComponent> resource = new RtcComponentResource(context, ConfigurationManagementResource.COMPONENT_TYPE, serviceGetter);
		resource.addEvaluators(ResourceEvaluators.getRtcComponentEvaluators(ConfigResourceType.Component, resource.getItemGetter()));
		return resource;
	}
}
