/*
 * Persists processing state as typed fields on an RDF entity: a requested operation, flags for
 * pause, change log progress, initial indexing and replay of skipped resources, and the last
 * processed change log entry. Each accessor reads or writes one field object bound to this entity
 * under its type resource. The last processed entry is split across four fields when written and
 * rebuilt from them when read, with the ID field marking whether an entry is present.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.BooleanField;
import com.ibm.team.jis.lqe.config.entities.fields.LongField;
import com.ibm.team.jis.lqe.config.entities.fields.OperationField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeKind;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;

import java.math.BigInteger;

public class TRSStateEntity extends AbstractEntity {

	// inherited vocabulary constant for this entity type
	static final Resource _type = TRSStateEntity;

	public TRSStateEntity(Model model) {
		super(_type, model);
	}

	public TRSStateEntity() {
		super(_type);
	}
	
	final OperationField _requestedOperation =
			new OperationField(this, _type, "requestedOperation");

	final BooleanField _isChangeLogProcessingInProgress =
			new BooleanField(this, _type, "isChangeLogProcessingInProgress");

	final BooleanField _isInitialIndexingRequired =
			new BooleanField(this, _type, "isInitialIndexingRequired");

	final BooleanField _isPaused = 
			new BooleanField(this, _type, "isPaused");

	final StringField _lastProcessedKind =
			new StringField(this, _type, "lastProcessedKind");

	final StringField _lastProcessedResource =
			new StringField(this, _type, "lastProcessedResource");

	final LongField _lastProcessedOrder = new LongField(this, _type, "lastProcessedOrder");

	final StringField _lastProcessedID = new StringField(this, _type, "lastProcessedID");

	/**
	 * The property is stored under the name "isRetrySkippedRequested", not the field's name;
	 * changing this string changes the key that existing data is read from.
	 */
	final BooleanField _isReplaySkippedResources = new BooleanField(this, _type, "isRetrySkippedRequested");
	
	public OperationEntity getRequestedOperation() {
		return _requestedOperation.get();
	}

	public boolean isChangeLogProcessingInProgress() {
		return _isChangeLogProcessingInProgress.get();
	}

	public boolean isInitialIndexingRequired() {
		return _isInitialIndexingRequired.get();
	}

	public boolean isPaused() {
		return _isPaused.get();
	}

	public boolean isReplaySkippedRequested() {
		return _isReplaySkippedResources.get();
	}

	public void setChangeLogProcessingInProgress(boolean isInProgress) {
		_isChangeLogProcessingInProgress.set(isInProgress);
	}

	public void setInitialIndexingRequired(boolean isRequired) {
		_isInitialIndexingRequired.set(isRequired);
	}

	public void setPaused(boolean isPaused) {
		_isPaused.set(isPaused);
	}

	public void setReplaySkippedResources(boolean isRetrySkippedRequested) {
		_isReplaySkippedResources.set(isRetrySkippedRequested);
	}

	public void setRequestedOperation(OperationEntity operation) {
		_requestedOperation.set(operation);
	}
	
	/**
	 * Only a null ID means no entry, so the other three fields are read only when an ID is stored.
	 * A stored ID therefore needs a stored kind, because ChangeKind.valueOf rejects null.
	 */
	public ChangeLogEntry getLastProcessed() {
		String id = getLastProcessedID();
		return id == null ? null :
				ChangeLogEntry.create(getLastProcessedKind(), getLastProcessedResource(),
						getLastProcessedOrder(), id);
	}
	
	/**
	 * A null entry clears all four fields together, so the ID check in getLastProcessed then
	 * returns null.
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
	
	protected String getLastProcessedID() {
		return _lastProcessedID.get();
	}
	
	protected void setLastProcessedID(String value) {
		_lastProcessedID.set(value);
	}
	
	protected ChangeKind getLastProcessedKind() {
		// This reads back the enum constant name written by setLastProcessedKind, so the stored
		// string must match a ChangeKind constant exactly.
		return ChangeKind.valueOf(_lastProcessedKind.get());
	}
	
	protected void setLastProcessedKind(ChangeKind value) {
		_lastProcessedKind.set(value == null ? null : value.name());
	}
	
	protected String getLastProcessedResource() {
		return _lastProcessedResource.get();
	}
	
	protected void setLastProcessedResource(String value) {
		_lastProcessedResource.set(value);
	}
	
	protected BigInteger getLastProcessedOrder() {
		return BigInteger.valueOf(_lastProcessedOrder.get());
	}
	
	protected void setLastProcessedOrder(BigInteger value) {
		// BigInteger.longValue keeps only the low 64 bits, so an order larger than a long does not
		// round-trip. For example, 2^64+5 is stored as 5.
		_lastProcessedOrder.set(value == null ? null : Long.valueOf(value.longValue()));
	}
}
