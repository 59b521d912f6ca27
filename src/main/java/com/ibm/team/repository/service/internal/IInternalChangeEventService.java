package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

public interface IInternalChangeEventService {
        
    /**
     * These three return Timestamps. The getters below instead return the configured age settings
     * as an Integer for the default and Strings per category and per type. setExpiration takes the
     * same three values back.
     */
    public Timestamp changeEventExpirationByCategory(String category);

    public Timestamp changeEventExpirationByType(IItemType itemType);

    public Timestamp changeEventExpirationDefault();

    /**
     * Computes the scrub time for one specific change event, not for a category or type.
     */
    public Timestamp getScrubTime(IChangeEvent changeEvent);

	/**
	 * For change log event scrubbing
	 * @return Expire change log entries after delete this many minutes old
	 */
	public Integer getExpiration();

	/**
	 * For change log event scrubbing
	 * @return Expire change log entries for the specified item category after delete this many minutes old
	 */
	public String getExpirationByCategory();

	/**
	 * For change log event scrubbing
	 * @return Expire change log entries for the specified item type after delete this many minutes old
	 */
	public String getExpirationByType();

	/**
	 * Sets the change log event expiration settings
	 */
	public void setExpiration(Integer maxAge, String expirationByCategory, String expirationByType);


}
