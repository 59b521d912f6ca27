/*
 * Builds, for each resource type and kind, the table that maps OSLC properties to the code that
 * writes them back onto SCM items. addPropertyUpdaters is the only entry point. It chooses a
 * Configuration or a Component branch, and for each kind it adds a common map and a type-specific
 * map to the given ItemUpdater. Each updater gets the target item and services from an IItemGetter
 * and receives the property's values as a collection of RDF nodes. Title and description updaters
 * are wrapped by putSingleValued and call the SCM service only when the requested text differs
 * from the current one. Properties mapped to NO_UPDATE do nothing when invoked.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.OslcConflictException;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.JenaUtils;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;

/**
 * Holds only static members; the private constructor throws, so the class is never instantiated.
 */
final class ResourceUpdaters
{	
	// utility defines no update
	private static final IItemPropertyUpdater NO_UPDATE = new IItemPropertyUpdater()
	{
		@Override
		public void updateProperty( IItemGetter<?> itemGetter, Collection<RDFNode> value ) throws TeamRepositoryException, OslcException
		{
		}
	};

	/**
	 * Throws even if reached through reflection, and the message names the runtime class.
	 */
	private ResourceUpdaters()
	{
		throw new RuntimeException("Do not create instances of " + getClass().getName());
	}

	/**
	 * Dispatches on the resource type; any type other than Configuration or Component gets an
	 * IllegalArgumentException with no message.
	 */
	public static void addPropertyUpdaters( final ItemUpdater updater, final ConfigResourceType resourceType, final RtcResourceKind resourceKind )
	{
		switch (resourceType)
		{
		case Configuration:
			addConfigurationPropertyUpdaters( updater, resourceKind );
		break;
		case Component:
			addComponentPropertyUpdaters( updater, resourceKind );
		break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Configuration branch: every kind adds its common map first and its configuration-specific
	 * map second. The key sets of each pair shown here do not overlap.
	 */
	private static void addConfigurationPropertyUpdaters( final ItemUpdater updater, final RtcResourceKind resourceKind )
	{
		switch (resourceKind)
		{
		case Baseline:
			updater.addPropertyUpdaters( getBaselineCommonPropertyUpdaters() );
			updater.addPropertyUpdaters( getBaselineConfigurationPropertyUpdaters() );
		break;
		case Stream:
			updater.addPropertyUpdaters( getStreamCommonPropertyUpdaters() );
			updater.addPropertyUpdaters( getStreamConfigurationPropertyUpdaters() );
		break;
		case Snapshot:
			updater.addPropertyUpdaters( getSnapshotCommonPropertyUpdaters() );
			updater.addPropertyUpdaters( getSnapshotConfigurationPropertyUpdaters() );
		break;
		case Component:
			updater.addPropertyUpdaters( getComponentCommonPropertyUpdaters() );
			updater.addPropertyUpdaters( getComponentConfigurationPropertyUpdaters() );
		break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Component branch: a Baseline adds nothing, so a baseline viewed as a component has no
	 * property updaters at all.
	 */
	private static void addComponentPropertyUpdaters( final ItemUpdater updater, final RtcResourceKind resourceKind )
	{
		switch (resourceKind)
		{
		case Baseline:
			// no update applicable here
		break;
		case Stream:
			updater.addPropertyUpdaters( getStreamCommonPropertyUpdaters() );
			updater.addPropertyUpdaters( getStreamComponentPropertyUpdaters() );
		break;
		case Snapshot:
			updater.addPropertyUpdaters( getSnapshotCommonPropertyUpdaters() );
			updater.addPropertyUpdaters( getSnapshotComponentPropertyUpdaters() );
		break;
		case Component:
			updater.addPropertyUpdaters( getComponentCommonPropertyUpdaters() );
			updater.addPropertyUpdaters( getComponentComponentPropertyUpdaters() );
		break;
		default:
			// Unlike the configuration branch, this failure carries a message.
			throw new IllegalArgumentException("Not a valid component");
		}
	}

	/**
	 * Wraps an updater to enforce one value per property. Example: zero values returns without
	 * calling the inner updater, so an omitted title leaves the name alone. Two titles throw
	 * OslcConflictException naming the property URI. Exactly one is delegated, which is why the
	 * inner updaters call value.iterator().next() without checking for empty.
	 */
	private static void putSingleValued( final Map<IOslcProperty, IItemPropertyUpdater> updaterMap,
										 final IOslcProperty property,
										 final IItemPropertyUpdater updater )
	{
		updaterMap.put( property, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				if (value.isEmpty())
					return;

				if (value.size() > 1)
					throw new OslcConflictException( MessageFormat.format(Messages.ResourceUpdaters_SINGLE_VALUED,
																		  property.getPropertyUri()) );

				updater.updateProperty( itemGetter, value );
			}
		} );
	}

	///////////////////////////////////////////////////
	// rtc stream updaters
	///////////////////////////////////////////////////
	private static Map<IOslcProperty, IItemPropertyUpdater> getStreamCommonPropertyUpdaters()
	{
		// Stream properties shared by both resource types: rename, redescribe, and read-only
		// markers.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// title
		putSingleValued( result, Properties.TITLE, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				// The node must be a literal, because its string form becomes the new workspace
				// name.
				final RDFNode titleNode = value.iterator().next();
				final String requestedName = titleNode.asLiteral().getString();
				// Streams are handled as IWorkspace items here, so the item getter must return an
				// IWorkspace for this kind.
				final IWorkspace workspace = (IWorkspace)itemGetter.getItem();
				final String currentName = workspace.getName();
				// Comparing first means that resubmitting the same title makes no service call.
				if (!requestedName.equals( currentName ))
				{
					final IScmService scmService = itemGetter.getService( IScmService.class );
					scmService.setWorkspaceName( workspace, requestedName, null, null );
				}
			}
		} );

		// description
		putSingleValued( result, Properties.DESCRIPTION, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				final RDFNode descNode = value.iterator().next();
				final String requestedDesc = descNode.asLiteral().getString();
				final IWorkspace workspace = (IWorkspace)itemGetter.getItem();
				final String currentDesc = workspace.getDescription();
				// Same guard as the title: the description is written only when it changed.
				if (!requestedDesc.equals( currentDesc ))
				{
					final IScmService scmService = itemGetter.getService( IScmService.class );
					scmService.setWorkspaceDescription( workspace, requestedDesc, null, null );
				}
			}
		} );

		// everything else is a no update
		result.put( ConfigurationManagementResource.MUTABLE, NO_UPDATE );
		// MUTABLE, TYPE, IDENTIFIER and ACCEPTED_BY are mapped so that they are recognised, but
		// they cannot be changed.
		result.put( Properties.TYPE, NO_UPDATE );
		result.put( Properties.IDENTIFIER, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACCEPTED_BY, NO_UPDATE );

		return result;
	}

	/**
	 * Only CONTRIBUTION has real behaviour for a stream configuration. It is not wrapped by
	 * putSingleValued, because a stream holds many baselines.
	 */
	private static Map<IOslcProperty, IItemPropertyUpdater> getStreamConfigurationPropertyUpdaters()
	{
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// contribution
		result.put( ConfigurationManagementResource.CONTRIBUTION, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				// Converts each contribution node to a baseline handle through its configuration
				// URI, then replaces the stream's baselines with the whole set in a single call.
				// An empty value list still reaches updateBaselinesOfStream with no members.
				final Collection<IBaselineHandle> members = Factories.arrayList( value.size() );
				for (final RDFNode contribution : value)
				{
					// getConfiguration throws a conflict if the contribution is malformed, which
					// stops the loop before any service call.
					final RDFNode config = getConfiguration( contribution );
					final URI member = URI.create( config.asResource().getURI() );
					final IBaselineHandle handle = (IBaselineHandle)ScmUtils.getItemHandle( member, IBaseline.ITEM_TYPE );
					members.add( handle );
				}
				final IWorkspaceHandle workspace = (IWorkspaceHandle)itemGetter.getItem();
				try
				{
					ScmUtils.updateBaselinesOfStream( workspace,
													  members,
													  itemGetter.getService( IScmService.class ),
													  itemGetter.getService( IRepositoryItemService.class ) );
				}
				catch (final ClassCastException e)
				{
					throw new OslcConflictException(Messages.ResourceUpdaters_1, e);
				}
			}

		} );

		// nothing else is allowed
		result.put( ConfigurationManagementResource.COMPONENT, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACTION, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACCEPTS, NO_UPDATE );

		return result;
	}
	
	/**
	 * Requires the contribution to be a resource with exactly one CONFIGURATION statement whose
	 * object is a URI resource. Example: zero statements throw, two statements throw, and a single
	 * blank-node or literal object throws. Only the single named configuration is returned.
	 */
	protected static RDFNode getConfiguration( final RDFNode contribution ) throws OslcConflictException
	{
		if (!contribution.isResource()) throw new OslcConflictException();

		final Model model = contribution.getModel();
		final StmtIterator iter = model.listStatements( contribution.asResource(),
														JenaUtils.toJena( model, ConfigurationManagementResource.CONFIGURATION ),
														(RDFNode) null );
		if (iter.hasNext())
		{
			final Statement stmt = iter.next();
			// A second hasNext after taking the first statement detects a duplicate CONFIGURATION
			// value.
			if (!iter.hasNext() && stmt.getObject().isURIResource())
				return stmt.getObject();
		}

		throw new OslcConflictException();
	}

	private static Map<IOslcProperty, IItemPropertyUpdater> getStreamComponentPropertyUpdaters()
	{
		// When a stream is viewed as a component, its contributions are ignored.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// contribution
		result.put( ConfigurationManagementResource.CONTRIBUTION, NO_UPDATE );

		return result;
	}

	///////////////////////////////////////////////////
	// rtc component updaters
	///////////////////////////////////////////////////
	private static Map<IOslcProperty, IItemPropertyUpdater> getComponentCommonPropertyUpdaters()
	{
		// Component properties: the title renames the component, and the description is ignored.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// title
		putSingleValued( result, Properties.TITLE, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				final RDFNode titleNode = value.iterator().next();
				final String requestedName = titleNode.asLiteral().getString();
				// The item getter must return an IComponent for this kind; the rename goes through
				// renameComponent.
				final IComponent component = (IComponent)itemGetter.getItem();
				final String currentName = component.getName();
				if (!requestedName.equals( currentName ))
				{
					final IScmService scmService = itemGetter.getService( IScmService.class );
					scmService.renameComponent( component, requestedName, null, null );
				}
			}
		} );

		// description - not supported
		result.put( Properties.DESCRIPTION, NO_UPDATE );

		// everything else is a no update
		result.put( ConfigurationManagementResource.MUTABLE, NO_UPDATE );
		result.put( Properties.TYPE, NO_UPDATE );
		result.put( Properties.IDENTIFIER, NO_UPDATE );

		return result;
	}

	private static Map<IOslcProperty, IItemPropertyUpdater> getComponentConfigurationPropertyUpdaters()
	{
		// Component configurations accept CONTRIBUTION, COMPONENT and ACCEPTED_BY but change none
		// of them.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// contribution
		result.put( ConfigurationManagementResource.CONTRIBUTION, NO_UPDATE );

		// nothing else is supported
		result.put( ConfigurationManagementResource.COMPONENT, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACCEPTED_BY, NO_UPDATE );

		return result;
	}

	private static Map<IOslcProperty, IItemPropertyUpdater> getComponentComponentPropertyUpdaters()
	{
		// Contributions are ignored for the component-of-component case as well.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// contribution
		result.put( ConfigurationManagementResource.CONTRIBUTION, NO_UPDATE );

		return result;
	}

	///////////////////////////////////////////////////
	// rtc baseline updaters
	///////////////////////////////////////////////////
	private static Map<IOslcProperty, IItemPropertyUpdater> getBaselineCommonPropertyUpdaters()
	{
		// Baseline properties: the title sets the baseline name, and the OSLC description is
		// stored as the baseline comment.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// title
		putSingleValued( result, Properties.TITLE, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				final RDFNode titleNode = value.iterator().next();
				final String requestedName = titleNode.asLiteral().getString();
				final IBaseline baseline = (IBaseline)itemGetter.getItem();
				final String currentName = baseline.getName();
				if (!requestedName.equals( currentName ))
				{
					final IScmService scmService = itemGetter.getService( IScmService.class );
					scmService.setBaselineName( baseline, requestedName, null, null );
				}
			}
		} );

		// description
		putSingleValued( result, Properties.DESCRIPTION, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				final RDFNode descriptionNode = value.iterator().next();
				final String requestedDesc = descriptionNode.asLiteral().getString();
				final IBaseline baseline = (IBaseline)itemGetter.getItem();
				// The current value is the comment, so the comparison and the write both use the
				// comment field.
				final String currentDesc = baseline.getComment();
				if (!requestedDesc.equals( currentDesc ))
				{
					final IScmService scmService = itemGetter.getService( IScmService.class );
					scmService.setBaselineComment( baseline, requestedDesc, null, null );
				}
			}
		} );

		// everything else is no update
		result.put( ConfigurationManagementResource.MUTABLE, NO_UPDATE );
		// CREATOR and CREATED join MUTABLE, TYPE and IDENTIFIER as fields that are accepted but
		// never written.
		result.put( Properties.CREATOR, NO_UPDATE );
		result.put( Properties.CREATED, NO_UPDATE );
		result.put( Properties.TYPE, NO_UPDATE );
		result.put( Properties.IDENTIFIER, NO_UPDATE );

		return result;
	}

	private static Map<IOslcProperty, IItemPropertyUpdater> getBaselineConfigurationPropertyUpdaters()
	{
		// Baseline configurations change nothing: contribution, component, action and accepted-by
		// are all ignored.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// contribution
		result.put( ConfigurationManagementResource.CONTRIBUTION, NO_UPDATE );

		// nothing else is supported
		result.put( ConfigurationManagementResource.COMPONENT, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACTION, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACCEPTED_BY, NO_UPDATE );

		return result;
	}

	///////////////////////////////////////////////////
	// rtc snapshot updaters
	///////////////////////////////////////////////////
	private static Map<IOslcProperty, IItemPropertyUpdater> getSnapshotCommonPropertyUpdaters()
	{
		// Snapshots are IBaselineSet items; the title maps to the set's name and the description
		// to its comment.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// title
		putSingleValued( result, Properties.TITLE, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				final RDFNode titleNode = value.iterator().next();
				final String requestedName = titleNode.asLiteral().getString();
				// The item getter must return an IBaselineSet for snapshot resources.
				final IBaselineSet snapshot = (IBaselineSet)itemGetter.getItem();
				final String currentName = snapshot.getName();
				if (!requestedName.equals( currentName ))
				{
					final IScmService scmService = itemGetter.getService( IScmService.class );
					scmService.setBaselineSetName( snapshot, requestedName, null, null );
				}
			}
		} );

		// description
		putSingleValued( result, Properties.DESCRIPTION, new IItemPropertyUpdater()
		{
			@Override
			public void updateProperty( final IItemGetter<?> itemGetter, final Collection<RDFNode> value ) throws TeamRepositoryException,
					OslcException
			{
				final RDFNode descriptionNode = value.iterator().next();
				final String requestedDesc = descriptionNode.asLiteral().getString();
				final IBaselineSet snapshot = (IBaselineSet)itemGetter.getItem();
				final String currentDesc = snapshot.getComment();
				// The comment is rewritten only when the text differs.
				if (!requestedDesc.equals( currentDesc ))
				{
					final IScmService scmService = itemGetter.getService( IScmService.class );
					scmService.setBaselineSetComment( snapshot, requestedDesc, null, null );
				}
			}
		} );

		// everything else is a no update
		result.put( ConfigurationManagementResource.MUTABLE, NO_UPDATE );
		result.put( Properties.CREATOR, NO_UPDATE );
		result.put( Properties.CREATED, NO_UPDATE );
		result.put( Properties.TYPE, NO_UPDATE );
		result.put( Properties.IDENTIFIER, NO_UPDATE );

		return result;
	}

	private static Map<IOslcProperty, IItemPropertyUpdater> getSnapshotConfigurationPropertyUpdaters()
	{
		// The same ignored property set as a baseline configuration.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// contribution
		result.put( ConfigurationManagementResource.CONTRIBUTION, NO_UPDATE );

		// nothing else is supported
		result.put( ConfigurationManagementResource.COMPONENT, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACTION, NO_UPDATE );
		result.put( ConfigurationManagementResource.ACCEPTED_BY, NO_UPDATE );

		return result;
	}

	private static Map<IOslcProperty, IItemPropertyUpdater> getSnapshotComponentPropertyUpdaters()
	{
		// Only contribution is mapped for a snapshot viewed as a component, and it is ignored.
		final Map<IOslcProperty, IItemPropertyUpdater> result = Factories.hashMap();

		// contribution
		result.put( ConfigurationManagementResource.CONTRIBUTION, NO_UPDATE );

		return result;
	}
}
