package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.repository.common.IContributorHandle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A code review event bean.
 * 
 *
 */
public interface ICodeReviewEvent {
	
	/** The type of this event */
	public String getType();
	
	public String getDescription();
	
    /**
     * Creation moment as a Date; getCreationTime gives it as a Timestamp.
     */
    public Date getCreationDate();
    
    public Timestamp getCreationTime();
    
    public int getIterationNumber();
    
    /** The contributor that submitted this event */
    public IContributorHandle getOriginator();

}
