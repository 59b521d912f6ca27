/*
 * Models one deliver, compare or rebase session between a source URI and a target URI. It holds
 * the compare providers, the change sets that can be delivered, and the URIs of the change sets
 * that were selected. It also keeps two option flags and a lifecycle state with creation and
 * expiry times. All of this is plain fields behind getters and setters. The three lists start
 * empty, and each getter returns the held list itself, so a caller that adds to it changes the
 * session directly.
 */
package com.ibm.team.vvc.shared.core.models.deliver;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.CompareProvider;

import java.util.ArrayList;
import java.util.List;

public class DeliverSession extends AbstractModel {

	/**
	 * Kind of work the session runs, kept in the operation field; that field is null until
	 * setOperation is called.
	 */
	public enum DeliverOperation {
		deliver, compare, rebase
	}
	
	/**
	 * Lifecycle values for the state field, which starts as null rather than UNINITIALIZED until
	 * setState is called.
	 */
	public enum DeliverSessionState {
		UNINITIALIZED, PENDING, FINISHED
	}

	@FrontingName
	public static final String FRONTING_NAME = "deliver";

	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc/deliver#Session";
	
	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc#compareProvider", contentType=CompareProvider.class)
	private List<CompareProvider> providers = new ArrayList<CompareProvider>();
	
	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc/deliver#deliverableChangesets", contentType=DeliverableChangeset.class)
	private List<DeliverableChangeset> deliverableChangesets = new ArrayList<DeliverableChangeset>();
	
	/**
	 * Holds change set URIs as strings, not DeliverableChangeset objects.
	 */
	@RdfPersistentUriCollection("http://galbenia.net/ns/vvc/deliver#selectedChangesets")
	private List<String> selectedChangesets = new ArrayList<>();

	/**
	 * Defaults to true, whereas commitChangeSet defaults to false.
	 */
	@RdfPersistent("http://galbenia.net/ns/vvc/deliver#applyCompletedChangesetsOnly")
	private boolean applyCompleteChangesetsOnly = true;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#commitChangeSet")
	private boolean commitChangeSet;
	
	@RdfPersistent("http://galbenia.net/ns/vvc/deliver#state")
	private DeliverSessionState state;

	/**
	 * createdAt and expirationDate are longs that stay 0 until set; the class does no time
	 * arithmetic on them itself.
	 */
	@RdfPersistent("http://galbenia.net/ns/vvc/deliver#createdAt")
	private long createdAt;

	@RdfPersistent("http://galbenia.net/ns/vvc/deliver#expirationDate")
	private long expirationDate;

	@RdfPersistent("http://galbenia.net/ns/vvc/deliver#operation")
	private DeliverOperation operation;

	@RdfPersistentUri("http://galbenia.net/ns/vvc/deliver#source")
	private String sourceUri;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc/deliver#target")
	private String targetUri;

	@RdfPersistentUri("http://galbenia.net/ns/vvc/deliver#referer")
	private String refererUrl;
	
	public DeliverSessionState getState() {
		return state;
	}

	public void setState(DeliverSessionState state) {
		this.state = state;
	}

	/**
	 * @return the providers
	 */
	public List<CompareProvider> getProviders() {
		return providers;
	}

	/**
	 * @param providers
	 *            the providers to set
	 */
	public void setProviders(List<CompareProvider> providers) {
		// Stores the reference rather than a copy, so later changes to the passed list show in the
		// session, and passing null makes getProviders return null.
		this.providers = providers;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getRefererUrl() {
		return refererUrl;
	}

	/**
	 * The parameter is spelled referrerUrl while the field and getter use refererUrl; both name
	 * the same value.
	 */
	public void setRefererUrl(String referrerUrl) {
		this.refererUrl = referrerUrl;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	public String getTargetUri() {
		return targetUri;
	}

	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
	}

	public List<String> getSelectedChangesets() {
		return selectedChangesets;
	}

	public void setSelectedChangesets(List<String> selectedChangesets) {
		this.selectedChangesets = selectedChangesets;
	}

	public boolean isApplyCompleteChangesetsOnly() {
		return applyCompleteChangesetsOnly;
	}

	public void setApplyCompleteChangesetsOnly(boolean applyCompleteChangesetsOnly) {
		this.applyCompleteChangesetsOnly = applyCompleteChangesetsOnly;
	}

	public boolean isCommitChangeSet() {
		return commitChangeSet;
	}

	public void setCommitChangeSet(boolean commitChangeSet) {
		this.commitChangeSet = commitChangeSet;
	}

	public List<DeliverableChangeset> getDeliverableChangesets() {
		return deliverableChangesets;
	}

	public void setDeliverableChangesets(List<DeliverableChangeset> deliverableChangesets) {
		this.deliverableChangesets = deliverableChangesets;
	}

	public DeliverOperation getOperation() {
		return operation;
	}

	public void setOperation(DeliverOperation operation) {
		this.operation = operation;
	}
	
}
