package com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeKind;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.BooleanField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.LongField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.OperationField;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.fields.StringField;

import java.math.BigInteger;

/**
 * Indexing flags and the last processed change log entry, each stored as a property of one typed
 * resource.
 */
public class TRSStateEntity extends AbstractEntity
{
    /**
     * Tags new instances and forms the prefix of every field's property URI.
     */
    final static Resource _type = AbstractEntity.TRSStateEntity;


    /**
     * Loads the single state resource from an existing model.
     */
    public TRSStateEntity( Model model )
    {
        super( _type, model );
    }



    /**
     * Creates a standalone state in its own new graph.
     */
    public TRSStateEntity(  )
    {
        super( _type );
    }


    final OperationField _requestedOperation = new OperationField( this, _type, "requestedOperation" );
    /**
     * This method returns the field 'requestedOperation'
     * of type OperationEntity
     */
    public OperationEntity getRequestedOperation()
    {
        return _requestedOperation.get();
    }


    final BooleanField _isChangeLogProcessingInProgress = new BooleanField( this, _type, "isChangeLogProcessingInProgress" );
    /**
     * This method returns the field 'isChangeLogProcessingInProgress'
     * of type boolean
     */
    public boolean isChangeLogProcessingInProgress()
    {
        return _isChangeLogProcessingInProgress.get();
    }


    final BooleanField _isInitialIndexingRequired = new BooleanField( this, _type, "isInitialIndexingRequired" );
    /**
     * This method returns the field 'isInitialIndexingRequired'
     * of type boolean
     */
    public boolean isInitialIndexingRequired()
    {
        return _isInitialIndexingRequired.get();
    }

    /**
     * Field properties are built from the type URI, e.g. "x-lqe-config:TRSStateEntity/isPaused".
     */
    final BooleanField _isPaused = new BooleanField( this, _type, "isPaused" );
    /**
     * This method returns the field 'isPaused'
     * of type boolean
     */
    public boolean isPaused()
    {
        return _isPaused.get();
    }

    /**
     * The stored property name is "isRetrySkippedRequested", not the Java names; changing this
     * string stops existing stored values from being read.
     */
    final BooleanField _isReplaySkippedResources = new BooleanField( this, _type, "isRetrySkippedRequested" );
    /**
     * This method returns the field 'isRetrySkippedRequested'
     * of type boolean
     */
    public boolean isReplaySkippedRequested()
    {
        return _isReplaySkippedResources.get();
    }



    /**
     * This method sets the field 'isChangeLogProcessingInProgress'
     * of type boolean
     */
    public void setChangeLogProcessingInProgress( boolean isInProgress )
    {
        _isChangeLogProcessingInProgress.set( isInProgress );
    }


    /**
     * This method sets the field 'isInitialIndexingRequired'
     * of type boolean
     */
    public void setInitialIndexingRequired( boolean isRequired )
    {
        _isInitialIndexingRequired.set( isRequired );
    }
    /**
     * This method sets the field 'isPaused'
     * of type boolean
     */
    public void setPaused( boolean isPaused )
    {
        _isPaused.set( isPaused );
    }
    /**
     * This method sets the field 'isRetrySkippedRequested'
     * of type boolean
     */
    public void setReplaySkippedResources( boolean isRetrySkippedRequested )
    {
        _isReplaySkippedResources.set( isRetrySkippedRequested );
    }



    /**
     * This method sets the field 'requestedOperation'
     * of type OperationEntity
     */
    public void setRequestedOperation( OperationEntity operation )
    {
        _requestedOperation.set( operation );
    }

/**
 * A null id means no entry; kind, resource and order are read only when an id is present.
 */
public ChangeLogEntry getLastProcessed() {
    String id = getLastProcessedID();
    //We infere the nullabilty from the id, it would be better to do this explicitly.
    return id == null ? null : 
    ChangeLogEntry.create(getLastProcessedKind(), getLastProcessedResource(), 
                          getLastProcessedOrder(), id);
}

/**
 * Clearing writes null to all four fields, so no kind, resource or order is left beside a missing
 * id.
 */
public void setLastProcessed(ChangeLogEntry entry) {
    if (entry == null) {
        setLastProcessedID(null);
        setLastProcessedKind(null);
        setLastProcessedResource(null);
        setLastProcessedOrder(null);
    } else {
        setLastProcessedID(entry.getIdentifier());
        setLastProcessedKind(entry.getKind());
        setLastProcessedResource(entry.getChangedURI());
        setLastProcessedOrder(entry.getOrder());
    }
}

//These setters/getters are protected as they deal with the underlying fields in a disconnected way.
//They should only be called by the set/getLastProcessed methods.

final StringField _lastProcessedKind = new StringField(this, _type, "lastProcessedKind");
/**
 * The kind is stored as its enum constant name and read back by name, so renaming a ChangeKind
 * constant breaks reading stored values.
 */
protected ChangeKind getLastProcessedKind() {
    return ChangeKind.valueOf(_lastProcessedKind.get());
}
protected void setLastProcessedKind(ChangeKind value) {
    // A null kind is stored as null, clearing the field.
    _lastProcessedKind.set(value == null ? null : value.name());
}

final StringField _lastProcessedResource = new StringField(this, _type, "lastProcessedResource");
protected String getLastProcessedResource() {
    return _lastProcessedResource.get();
}
protected void setLastProcessedResource(String value) {
    _lastProcessedResource.set(value);
}

final LongField _lastProcessedOrder = new LongField(this, _type, "lastProcessedOrder");
/**
 * The order is stored as a long and widened back to BigInteger on read.
 */
protected BigInteger getLastProcessedOrder() {
    return BigInteger.valueOf(_lastProcessedOrder.get());
}
protected void setLastProcessedOrder(BigInteger value) {
    _lastProcessedOrder.set(value == null ? null : value.longValue());
}

final StringField _lastProcessedID = new StringField(this, _type, "lastProcessedID");
protected String getLastProcessedID() {
    return _lastProcessedID.get();
}
protected void setLastProcessedID(String value) {
    _lastProcessedID.set(value);
}
}
