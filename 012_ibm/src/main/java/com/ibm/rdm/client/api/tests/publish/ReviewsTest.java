package com.ibm.rdm.client.api.tests.publish;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.tests.ReviewServiceTest;
import com.ibm.rdm.client.api.tests.review.ReviewTestBase;
import com.ibm.rdm.fronting.server.common.discovery.JFSProjectAreaResource;
import com.ibm.rdm.fronting.server.common.reviews.ReviewRole;
import com.ibm.rdm.fronting.server.common.reviews.ReviewStatus;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Publish tests for the "reviews" feed. Each review is created in one of two projects and then
 * read back on its own by its id.
 */
public class ReviewsTest extends ReportTestCase {
	
	public void testReviews() throws Exception {
		
		ReviewServiceTest reviewServiceTest = new ReviewServiceTest("");
		
		// The timestamp gives a new project name on each run. The two projects used below are
		// simply the first two listed, which need not include this one.
		this.createProjectArea ("TestReviewProject_2" + String.valueOf(System.currentTimeMillis()));
		
		RestMethodObject rmo = new RestMethodObject();
	
		/*
		 *  Step 1 - The test needs at least two projects.
		 */
		JFSProjectAreaResource testProject = null;
		JFSProjectAreaResource anotherProject = null;
		
		List<JFSProjectAreaResource> projectAreas = reviewServiceTest.getProjectAreaResources(false);
		assertTrue(("This test requires at least 2 Projects to be present in the repository.") , projectAreas.size() > 1 );
		testProject = projectAreas.get(0);
		anotherProject = projectAreas.get(1);

		/*
		 * Step 2 - Create artifacts for review
		 */
		String url = reviewServiceTest.getURLForArtifactStorage();
		// Creates one artifact, which every review below uses.
		Map<String, ReviewTestBase.ArtifactReviewInfo> artifactsForReview = reviewServiceTest.createArtifactsForReview(url, 1);	
		

		// Step3  Get Participants for review
		Map<String, ReviewTestBase.ParticipantInfo> participantsForReview = reviewServiceTest.getParticipantsForReview();

		// Maintain reference to expected review objects
		Map<String, Resource> expectedReviewsForTestProject = new Hashtable<String,Resource>();
		Map<String, Resource> expectedReviewsForAnotherProject = new Hashtable<String,Resource>();

		// Step 4 - Create a set of reviews ...
		
		/*
		 *  Create a review with a single participant and artifact in the test project.
		 */
		
    	rmo.setResourceContext(testProject.getUrl());
		Resource review1Resource = reviewServiceTest.createSingleReviewResource(rmo, artifactsForReview, participantsForReview);
		expectedReviewsForTestProject.put(review1Resource.getURI(), review1Resource);

		/*
		 *  Step 5 - Create another review in the other project.
		 */
    	rmo.setResourceContext(anotherProject.getUrl());
		Resource review2Resource = reviewServiceTest.createSingleReviewResource(rmo, artifactsForReview, participantsForReview);
		expectedReviewsForAnotherProject.put(review2Resource.getURI(), review2Resource);

		/*
		 * Step 6  - Add another review to the test project
		 */
    	rmo.setResourceContext(testProject.getUrl());
		Resource review3Resource = reviewServiceTest.createSingleReviewResource(rmo, artifactsForReview, participantsForReview);
		expectedReviewsForTestProject.put(review3Resource.getURI(), review3Resource);
		
		/*
		 * Step 7  - Another review in the other project
		 */
    	rmo.setResourceContext(anotherProject.getUrl());
		Resource review4Resource = reviewServiceTest.createSingleReviewResource(rmo, artifactsForReview, participantsForReview);
		expectedReviewsForAnotherProject.put(review4Resource.getURI(), review4Resource);
		
		/*
		 * Step 8 - Lastly create another review in the test project
		 */
    	rmo.setResourceContext(testProject.getUrl());
		Resource review5Resource = reviewServiceTest.createSingleReviewResource(rmo, artifactsForReview, participantsForReview);
		expectedReviewsForTestProject.put(review5Resource.getURI(), review5Resource);
		
		/*
		 * Step 9  - Add Results for each review with Participant as currently logged in JFS user.
		 */
		for (Resource reviewForThisProject: expectedReviewsForTestProject.values()){
			reviewServiceTest.createParticipantResult(rmo, testProject, reviewForThisProject, ReviewRole.Approver, reviewServiceTest.getCurrentJFSUserUrl());	
		}
		
        this.think();
        

		/*
		 * Step 10  - Generate report for each review of the test project. 
		 */
		for (Resource reviewForThisProject: expectedReviewsForTestProject.values()){
			
			StringBuilder reportUrl = new StringBuilder(this.repository.getUrlString());
		
			reportUrl.append("publish/reviews?resourceURI=");
			String uuid = reviewForThisProject.getURI();
			// The publish query takes the last path segment of the review URI. A URI with no '/'
			// is passed whole.
			if(uuid.contains("/")){
				uuid =uuid.substring(uuid.lastIndexOf('/')+1);
			}
			
			reportUrl.append(uuid);
			
			List<ReportResource> publishReviews = this.getReportResources(reportUrl.toString());
			
			// Assumes the feed returns the review. An empty list ends the test with an
			// IndexOutOfBoundsException, not an assertion failure.
			ReportResource publishReview = publishReviews.get(0);
			
			// Freshly created reviews are expected to be informal drafts.
			assertTrue(ReviewStatus.Draft.getText().equals(publishReview.getReviewState()));
			assertTrue(!publishReview.isReviewFormal());
			
			List<Participant> participants = publishReview.getParticipants();
			
			boolean currentParticipantFound=false;
			
			
			for(Participant participant : participants){
				if(reviewServiceTest.getCurrentJFSUserUrl().equals(participant.getUrl())){
					
					assertEquals(ReviewRole.Approver.getText(), participant.getRole());
					currentParticipantFound = true;
				}
			}
			// The role is only checked on the current user's entry. This assertion makes sure that
			// entry is present at all.
			assertTrue(currentParticipantFound);
		}
		
	}
	
	
}
