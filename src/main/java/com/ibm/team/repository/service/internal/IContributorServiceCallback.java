package com.ibm.team.repository.service.internal;

/**
 * Registered callbacks receive only the contributor's identifier, not the modified object.
 */
public interface IContributorServiceCallback {
    
    /**
     * If the physical object holding a user's attributes becomes modified, such as a 
     * contributor, this interface method can be utilized by callbacks registered with the 
     * contributor service to obtain a callback when the contributor is touched, so it can
     * take appropriate actions.
     * 
     * @param contributorId the identifier of the contributor that was touched.
     */
    public void touchContributor(String contributorId);

}
