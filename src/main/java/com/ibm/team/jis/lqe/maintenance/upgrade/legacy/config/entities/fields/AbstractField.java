/*
 * Base for typed entity fields: each binds a subject, the entity, to a predicate built from the
 * entity's type and the field name, and subclasses read and write that pair through get and set.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;

public abstract class AbstractField<T> {

	protected static final Model MODEL = ModelUtil.createDefaultModel();
	final Resource s;
    final Property p;

    /**
     * The predicate URI is the type URI, a slash and the name; for example, type
     * x-lqe-config:TRSStateEntity with name isPaused gives x-lqe-config:TRSStateEntity/isPaused.
     */
    protected static Property createProperty( Resource entity, String name ) 
    {
        return MODEL.createProperty( entity.getURI() + "/", name );
    }

    public AbstractField(final Resource entity, Resource type, final String name) {
        if( entity == null )
            throw new IllegalArgumentException( "entity must not be null" );

        if( type == null )
                throw new IllegalArgumentException( "type must not be null" );

        if( name == null )
                throw new IllegalArgumentException( "name must not be null" );
        s = entity;
        p = createProperty(type, name);        
    }

	public abstract void set(T value);

	public abstract T get();

}
