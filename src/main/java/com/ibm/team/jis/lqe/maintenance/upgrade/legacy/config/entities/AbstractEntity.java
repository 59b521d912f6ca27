/*
 * Base for the legacy configuration entities: each entity is a Jena resource that lives in an RDF
 * model and is tagged with an rdf:type set to one of the type resources minted here. Its
 * constructors cover four cases: a fresh entity in a new in-memory graph, a new entity added to a
 * parent's model, an existing child node wrapped with the parent's model, and the one resource of
 * a given type found in a deserialized model. The shared static MODEL only mints type URIs and
 * properties; entity data stays in each entity's own model.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.graph.Factory;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;

import java.util.List;

public abstract class AbstractEntity
	extends ResourceImpl
	implements Resource
{

	public static final Model MODEL = ModelUtil.createDefaultModel();

	public static final String NS = "x-lqe-config:";

	/**
	 * Names live in the x-lqe-config: namespace by plain concatenation; for example
	 * "AccessTokenEntity" gives the URI x-lqe-config:AccessTokenEntity.
	 */
	protected static Resource createResource( String name )
	{

		return MODEL.createResource( NS + name );

	}

	protected static Property createProperty( String name )
	{

		return MODEL.createProperty( NS, name );

	}

	static public final Resource AccessTokenEntity = createResource( "AccessTokenEntity" );
	static public final Resource AppConfigEntity = createResource( "AppConfigEntity" );
	static public final Resource BackupConfigEntity = createResource( "BackupConfigEntity" );
	static public final Resource BackupStateEntity = createResource( "BackupStateEntity" );
	static public final Resource CompactionConfigEntity = createResource( "CompactionConfigEntity" );
	static public final Resource LQEConfigEntity = createResource( "LQEConfigEntity" );
	static public final Resource OAuthPropertiesEntity = createResource( "OAuthPropertiesEntity" );
	static public final Resource OperationEntity = createResource( "OperationEntity" );
	static public final Resource DataVersionEntity = createResource( "DataVersionEntity" );
	static public final Resource ResourceErrorEntity = createResource( "ResourceErrorEntity" );
	static public final Resource TRSConfigEntity = createResource( "TRSConfigEntity" );
	static public final Resource TRSDescriptorEntity = createResource( "TRSDescriptorEntity" );
	static public final Resource TRSStatusEntity = createResource( "TRSStatusEntity" );
	static public final Resource UserEntity = createResource( "UserEntity" );

	public static final Resource TRSDescriptionEntity = createResource( "TRSDescriptionEntity" );
	static public final Resource TRSStateEntity = createResource( "TRSStateEntity" );
	static public final Resource VocabularyEntity = createResource( "VocabularyEntity" );
	static public final Resource VocabularyManifestEntity = createResource( "VocabularyManifestEntity" );
	static public final Resource NotificationConfigEntity = createResource( "NotificationConfigEntity" );

	/**
	 * Creates a new blank resource in its own memory-backed graph and types it, so the entity
	 * starts with no other statements.
	 */
	public AbstractEntity( Resource type )
	{

		super( new ModelCom( Factory.createGraphMem() ) );

		if( type == null )
			throw new IllegalArgumentException( "type must not be null" );

		addProperty( RDF.type, type );

	}

	/**
	 * Adds a new blank resource to the parent's model instead of a separate graph, so the entity's
	 * statements end up alongside the parent's.
	 */
	public AbstractEntity( Resource type, Resource parent )
	{

		super( (ModelCom)parent.getModel() );

		if( type == null )
			throw new IllegalArgumentException( "type must not be null" );

		if( parent.getModel() == null )
			throw new IllegalArgumentException( "parent model must not be null" );

		addProperty( RDF.type, type );

	}

	/**
	 * Wraps an existing node rather than creating one, so no type is added here. The child must
	 * share the parent's model instance and must already carry the given rdf:type there, otherwise
	 * an exception is thrown.
	 */
	public AbstractEntity( Resource type, Resource parent, Resource child )
	{

		super( child.asNode(), (EnhGraph)parent.getModel() );

		if( parent.getModel() == null )
			throw new IllegalArgumentException( "parent model must not be null" );

		if( !parent.getModel().equals( child.getModel() ) )
			throw new IllegalArgumentException( "child resource must be backed by the same model instance as parent resource" );

		if( !hasProperty( RDF.type, type ) )
			throw new IllegalStateException( "parent model must contain child resource of type " + type.getURI() );

	}

	public AbstractEntity( Resource type, Model model )
	{

		super( findResource( type, model ), (EnhGraph)model );

	}

	/**
	 * Resolves the node for the model-based constructor. Exactly one resource of the type must
	 * exist, so a model with none, or with two such resources, throws IllegalStateException
	 * instead of picking one.
	 */
	protected static Node findResource( Resource type, Model model )
	{

		if( type == null )
			throw new IllegalArgumentException( "type must not be null" );

		if( model == null )
			throw new IllegalArgumentException( "model must not be null" );

		List<Resource> resources = model.listResourcesWithProperty( RDF.type, type ).toList();

		if( resources.size() != 1 )
			throw new IllegalStateException( "model must contain exactly one resource of type " + type.getURI() );

		return resources.get( 0 ).asNode();

	}

}
