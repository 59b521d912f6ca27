/*
 * Presents an SCM baseline as a configuration-management resource. The base class reaches it
 * through action hooks and a redirect lookup. The baseline action returns an empty resource, the
 * redirect points at the baseline's web page, and the stream action names a new stream from the
 * baseline and the current time before seeding it with that baseline.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

import java.net.HttpURLConnection;
import java.net.URI;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;

final class RtcBaselineResource extends ConfigurationManagementResource<IBaseline>
{
	public RtcBaselineResource( final IResourceContext context,
                                final IOslcResourceType resourceType,
                                final IServiceGetter serviceGetter )
	{
		super( context, resourceType, serviceGetter );
	}

	/**
	 * Produces no new item; the empty resource is built for this resource.
	 */
	@Override
	protected IOslcResource implementBaselineAction() throws TeamRepositoryException, OslcException 
	{
		// do nothing for now
		return ResourceFactory.emptyResourceFor( this );		
	}

	@Override
	protected IOslcResource implementStreamAction() throws TeamRepositoryException, OslcException
	{
		final IBaseline baseline = getItem();
		
		// create a time-stamped name
		final DateFormat dateFormatter = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
		// The stream name combines the baseline name with a short date and time formatted in the
		// server's default locale.
		final String streamName = MessageFormat.format( Messages.RtcStreamResource_NAME_FORMAT,
														baseline.getName(),
														dateFormatter.format( new Date() ) );

		// fetch scope
		final String description = Messages.RtcStreamResource_STREAM_DESC;
		final IProcessAreaHandle scope = determineScope( baseline );

		// The description is a fixed message, not copied from the baseline.
		final WorkspaceRefreshResult result = getScmService().createStream( scope, streamName, description, null, null );

		// determine stream configuration
		final IWorkspace newStream = result.getWorkspace();
		// Wraps the new workspace as a Configuration/Stream resource so that the response carries
		// the stream's own URI and representation.
		final ConfigurationManagementResource<?> snapResource = ResourceFactory.createResource( newStream,
																								ConfigResourceType.Configuration,
																								RtcResourceKind.Stream,
																								getContext(),
																								getServiceGetter() );
		// Replaces the new stream's baselines with just this one baseline.
		ScmUtils.updateBaselinesOfStream( newStream, Collections.singleton( baseline ), getScmService(), getRepoItemService() );

		// set up the created response
		snapResource.setStatusCode( HttpURLConnection.HTTP_CREATED );
		snapResource.addAdditionalHeader( "Location", snapResource.getResourceUri().toString() ); //$NON-NLS-1$
		return snapResource;
	}

	@Override
	protected URI determineRedirectURI() throws OslcException
	{
		// redirect to the web url
		try
		{
			final IScmOslcUIRedirector service = getScmOslcUIRedirector();
			// The web UI address comes from the redirector service, computed from the current
			// baseline item.
			return service.computeBaselineWebUiUrl( getItem() );
		}
		catch( final TeamRepositoryException e )
		{
			// Any repository failure while computing the address is reported as HTTP 403.
			throw new OslcException( e, HttpURLConnection.HTTP_FORBIDDEN );
		}
	}

	private IProcessAreaHandle determineScope( final IBaseline baseline ) throws TeamRepositoryException
	{
		// look up the creator of the baseline
		final IContributorHandle creatorHandle = baseline.getCreator();
		final IContributor creator = ScmUtils.fetchItem( IContributor.class, creatorHandle, getRepoItemService() );
		System.out.printf( "Baseline creator = %s%n", creator.getName() ); //$NON-NLS-1$
		
		throw new UnsupportedOperationException( "RtcBaselineResource.determineScope not yet implemented" ); //$NON-NLS-1$
	}

	private IScmOslcUIRedirector getScmOslcUIRedirector()
	{
		// The service is looked up through the service getter on every call; nothing is cached.
		final IScmOslcUIRedirector service = getServiceGetter().getService( IScmOslcUIRedirector.class );
		return service;
	}
}
