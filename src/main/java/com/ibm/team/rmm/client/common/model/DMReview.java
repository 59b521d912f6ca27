/*
 * Names the review vocabulary as Jena constants: properties for a review's details, participants,
 * artifacts and results, and resources for the review-related classes. ResourceFactory creates
 * each one once from a full URI under a single review namespace, with no model attached. Because
 * they are interface fields, all are implicitly public static final and are initialized when the
 * interface is first used.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * Defines the namespace URI for internal review resources in RDM
 */
public interface DMReview
{
	/**
	 * Several Java names drop a prefix that the URI keeps. status, dueDate, name, instructions,
	 * artifactInstructions, context, baseline, summary, role and timestamp all map to local names
	 * beginning with review, such as reviewStatus.
	 */
	public static final Property status = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewStatus");
	public static final Property closeDate = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/closeDate");
	public static final Property dueDate = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewDueDate");
	public static final Property name = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewName");
	public static final Property formal = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/formal");
	public static final Property instructions = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewInstructions");
	public static final Property artifactInstructions = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewArtifactInstructions");
	public static final Property startDate = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/startDate");
	public static final Property context = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewContext");
	public static final Property owner = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/owner");
	public static final Property baseline = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewBaseline");
	public static final Property hasParticipant = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/hasParticipant");
	public static final Property hasParticipantResult = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/hasParticipantResult");
	/**
	 * The field name and local name differ: hasArtifact ends in hasArtifactReview.
	 */
	public static final Property hasArtifact = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/hasArtifactReview");
	public static final Property hasArtifactResult = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/hasArtifactResult");
	public static final Property summary = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewSummary");
	public static final Property role = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewRole");
	public static final Property participantResultStatus = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/participantResultStatus");
	public static final Property timestamp = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/reviewTimestamp");
	public static final Property artifact = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/artifact");
	public static final Property associatedReview = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/associatedReview");
	public static final Property isDone = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/isDone");
	public static final Property artifactId = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/artifactId");
	public static final Property artifactIndex = ResourceFactory.createProperty("http://galbenia.net/xmlns/rmps/reviews/1.0/artifactIndex");

	/**
	 * Three class resources for the review and its participant data, with local names matching
	 * their field names.
	 */
	public static final Resource Review = ResourceFactory.createResource("http://galbenia.net/xmlns/rmps/reviews/1.0/Review");
	public static final Resource ParticipantInfo = ResourceFactory.createResource("http://galbenia.net/xmlns/rmps/reviews/1.0/ParticipantInfo");
	public static final Resource ParticipantResult = ResourceFactory.createResource("http://galbenia.net/xmlns/rmps/reviews/1.0/ParticipantResult");

	/**
	 * ArtifactReview uses the local name ReviewArtifact, the same URI as the ReviewArtifact
	 * constant two lines down. Jena therefore treats the two as equal resources, and code may use
	 * either name.
	 */
	public static final Resource ArtifactReview = ResourceFactory.createResource("http://galbenia.net/xmlns/rmps/reviews/1.0/ReviewArtifact");
	public static final Resource ArtifactResult = ResourceFactory.createResource("http://galbenia.net/xmlns/rmps/reviews/1.0/ArtifactResult");
	public static final Resource ReviewArtifact = ResourceFactory.createResource("http://galbenia.net/xmlns/rmps/reviews/1.0/ReviewArtifact");
	public static final Resource ReviewResults = ResourceFactory.createResource("http://galbenia.net/xmlns/rmps/reviews/1.0/ReviewResults");


}
