/*
 * Serves one build engine, chosen by the "id" path variable, as a composite resource. Each child
 * lookup asks the build service for the engine's status record and maps the requested attribute to
 * a value. Identifier, title and active state come from the engine in the record, and the last
 * contact time comes from the record itself. An attribute whose type is "buildDefinition" is
 * handed to the resource handler registry together with the engine's supported definitions. Other
 * values are wrapped through the inherited getResource, and anything unmatched or null gives null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;

import java.nio.charset.Charset;

/**
 * Composite {@link IResource} for an individual {@link IBuildEngine}.
 */
public class BuildEngineResource extends BuildCompositeResource {

	/**
	 * Name of the path variable that carries the engine's UUID as a string.
	 */
	private static final String VAR_BUILD_ENGINE_ID = "id"; //$NON-NLS-1$
	
	private final ITeamBuildService fBuildService;
	
	public BuildEngineResource(ResourceContext context, ITeamBuildService teamBuildService) {
		super(context, "buildEngine"); //$NON-NLS-1$
		fBuildService = teamBuildService;
	}
	
	/**
	 * Always reports UTF-8.
	 */
	protected Charset getCharset() {
		return HttpUtil.CharsetEncoding.UTF8.toCharset();
	}
	
	/**
	 * Creates an item handle based on the uuid found in the path variable.
	 * 
	 * @return the item handle for the build engine.
	 */
	private IBuildEngineHandle createItemHandle() {
		String id = getContext().getPathVariable(VAR_BUILD_ENGINE_ID);
		// The cast narrows the generic handle returned by the item type to the engine handle type
		// the build service expects.
		return (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(UUID.valueOf(id), null);
	}
	
	@Override
	public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters)
			throws TeamRepositoryException, BadRequestException {
		// The status record is fetched on every call, so each attribute request costs one service
		// round trip.
		IBuildEngineStatusRecord record = fBuildService.getBuildEngineStatusRecord(createItemHandle());
		IAttributeDescriptor descriptor = attributeResource.getDescriptor();
		Object value = null;
		if (descriptor.getPublicIdentifier().equals("identifier")) { //$NON-NLS-1$
			// Unlike the definition resource, the identifier is passed as the UUID object, not its
			// string form.
			value = record.getBuildEngine().getItemId();
		} else if (descriptor.getPublicIdentifier().equals("title")) { //$NON-NLS-1$
			value = record.getBuildEngine().getId();
		} else if (descriptor.getPublicIdentifier().equals("active")) { //$NON-NLS-1$
			// The boolean is autoboxed, so an inactive engine still yields a non-null
			// Boolean.FALSE and a resource rather than null.
			value = record.getBuildEngine().isActive();
		} else if (descriptor.getPublicIdentifier().equals("lastContactTime")) { //$NON-NLS-1$
			value = record.getLastContactTime();
		} else if (descriptor.getAttributeType().equals("buildDefinition")) { //$NON-NLS-1$
			value = record.getBuildEngine().getSupportedBuildDefinitions();
			// The registry's answer is returned as is, which may be null, and the null check below
			// is skipped.
			return ResourceHandlerRegistry.getInstance().getResource("buildDefinition", value); //$NON-NLS-1$
		}
		if (value != null) {
			return getResource(descriptor.getPublicIdentifier(), descriptor.getAttributeType(), value);
		}
		return null;
	}

	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return Messages.getClientString("BuildEngineResource.0"); //$NON-NLS-1$
	}
	
}
