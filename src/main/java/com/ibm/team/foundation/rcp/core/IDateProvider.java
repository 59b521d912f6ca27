package com.ibm.team.foundation.rcp.core;

import java.util.Date;

/**
 * Implemented by (or adapted from) elements that have a date to show or sort by.
 */
public interface IDateProvider {

	public Date getDate();
}
