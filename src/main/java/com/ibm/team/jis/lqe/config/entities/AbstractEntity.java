package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.graph.Factory;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.util.List;

/**
 * An entity is a Jena resource whose data lives as triples in its own model or a parent's model.
 * Subclass field objects are built in field initializers, which run after these constructors
 * return, so the type triple exists before any field is created.
 */
public abstract class AbstractEntity extends ResourceImpl implements Resource {

    /**
     * Shared model used only to mint the type and property URIs below. It must stay declared above
     * those constants: static initializers run in text order, and moving it down would leave it
     * null when createResource runs.
     */
    public final static Model MODEL = ModelUtil.createDefaultModel();
    /**
     * Prefix of every minted URI, e.g. createResource("UserEntity") yields
     * "x-lqe-config:UserEntity".
     */
    public final static String NS = "x-lqe-config:";

    /*********************************************************************
     * Constructors 
     *********************************************************************/
    /**
     * Creates a new instance backed by a new {@link Model}.
     * This instance is a RDF Resource inside the new model, typed with <em>type</em>.
     * 
     * @param type the entity type
     * @throws IllegalArgumentException if the <em>type</em> is null
     */
    public AbstractEntity(Resource type) {
        // Each instance gets its own in-memory graph. The null check has to follow super(), so a
        // null type is rejected only after that graph is built.
        super(new ModelCom(Factory.createGraphMem()));
        if (type == null) throw new IllegalArgumentException("type must not be null");
        addProperty(RDF.type, type);
    }

    /**
     * Creates a new instance backed by the parent's model.
     * This instance is a RDF Resource found inside the parent resource.
     * 
     * @param type the entity type
     * @param parent parent resource, containing this entity
     * @throws NullPointerException if parent is null
     * @throws IllegalArgumentException if type or the parent model is null
     */
    public AbstractEntity(Resource type, Resource parent) {
        // A null parent throws NullPointerException here, before the checks below. A parent model
        // that is not a ModelCom fails the cast with ClassCastException.
        super((ModelCom) parent.getModel());
        if (type == null) throw new IllegalArgumentException("type must not be null");
        if (parent.getModel() == null) throw new IllegalArgumentException("parent model must not be null");
        // The type triple goes into the parent's model, which the parent and this entity now
        // share.
        addProperty(RDF.type, type);
    }

    /**
     * Creates a new instance attached to the specified parent
     * with the specified child as root resource.
     * <p>
     * The specified child is the root resource for this
     * entity, found inside the parent's model.
     * 
     * @param type the entity type
     * @param parent parent resource, containing this entity
     * @param child root resource for this entity
     * @throws NullPointerException if parent is null
     * @throws IllegalArgumentException if parent model is null or differs from the child's model
     * @throws IllegalStateException if parent model does not contain child resource of specified type
     */
    public AbstractEntity(Resource type, Resource parent, Resource child) {
        // Wraps the child's existing node instead of minting a new one. A null child throws
        // NullPointerException here.
        super(child.asNode(), (EnhGraph) parent.getModel());
        if (parent.getModel() == null) throw new IllegalArgumentException("parent model must not be null");
        if (!parent.getModel().equals(child.getModel())) throw new IllegalArgumentException("child resource must be backed by the same model instance as parent resource");
        // Nothing is added here: the child must already carry the type triple, so this constructor
        // only checks for it.
        if (!hasProperty(RDF.type, type)) throw new IllegalStateException("parent model must contain child resource of type " + type.getURI());
    }

    /**
     * Creates a new instance attached to the specified model
     * finding the entity root resource.
     * 
     * @param type the entity type
     * @param model the model containing this and the root resource
     * @throws IllegalArgumentException if any of the arguments are null
     * @throws IllegalStateException if model does not contain exactly one resource of specified type
     */
    public AbstractEntity(Resource type, Model model) {
        // The lookup is static because it must finish before super() can receive the node.
        super(findResource(type, model), (EnhGraph) model);
    }

    protected static Node findResource(Resource type, Model model) {
        if (type == null) throw new IllegalArgumentException("type must not be null");
        if (model == null) throw new IllegalArgumentException("model must not be null");
        // Zero matches and two or more matches both throw, so a model holding several resources of
        // one type cannot be opened this way.
        List<Resource> list = model.listResourcesWithProperty(RDF.type, type).toList();
        if (list.size() != 1) throw new IllegalStateException("model must contain exactly one resource of type " + type.getURI());
        return list.get(0).asNode();
    }

    /**********************************************
     * Model Entity URI's 
     **********************************************/
    protected static Resource createResource(String name) {
        return MODEL.createResource(NS + name);
    }

    protected static Property createProperty(String name) {
        return MODEL.createProperty(NS, name);
    }

    /**********************************************
     * Entity Types
     **********************************************/
    public final static Resource AccessTokenEntity = createResource("AccessTokenEntity");
    public final static Resource AppConfigEntity = createResource("AppConfigEntity");
    public final static Resource BackupConfigEntity = createResource("BackupConfigEntity");
    public final static Resource BackupStateEntity = createResource("BackupStateEntity");
    public final static Resource CompactionConfigEntity = createResource("CompactionConfigEntity");
    public final static Resource LQEConfigEntity = createResource("LQEConfigEntity");
    public final static Resource OAuthPropertiesEntity = createResource("OAuthPropertiesEntity");
    public final static Resource OperationEntity = createResource("OperationEntity");
    public final static Resource DataVersionEntity = createResource("DataVersionEntity");
    public final static Resource ResourceErrorEntity = createResource("ResourceErrorEntity");
    public final static Resource TRSConfigEntity = createResource("TRSConfigEntity");
    public final static Resource TRSDescriptorEntity = createResource("TRSDescriptorEntity");
    public final static Resource TRSStatusEntity = createResource("TRSStatusEntity");
    public final static Resource UserEntity = createResource("UserEntity");
    public final static Resource TRSDescriptionEntity = createResource("TRSDescriptionEntity");
    public final static Resource TRSStateEntity = createResource("TRSStateEntity");
    public final static Resource VocabularyEntity = createResource("VocabularyEntity");
    public final static Resource VocabularyManifestEntity = createResource("VocabularyManifestEntity");
    public final static Resource NotificationConfigEntity = createResource("NotificationConfigEntity");
}
