package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.util.NLS;

import java.util.TimeZone;

public class TimeZoneUtils {

	/**
	 * Returns a time zone with the same properties as the provided time zone, but that does not implement any daylight saving time rules 
	 * @param tz the time zone to lookup
	 * @return a time zone without daylight saving time
	 */
	public static TimeZone getTimeZoneWithoutDST(final TimeZone tz) 
	{
		// A zone without DST is returned unchanged, so its ID is kept.
		if (!tz.useDaylightTime())
		{
			return tz;
		}
		
		final int rawOffset = tz.getRawOffset();
		// The replacement has the same raw offset but may have another ID and display name; the
		// first ID without DST wins.
		final String[] availableIDs = TimeZone.getAvailableIDs(rawOffset);
		for(final String availableID : availableIDs) 
		{
			final TimeZone possibleTz = TimeZone.getTimeZone(availableID);
			if (!possibleTz.useDaylightTime())
			{
				return possibleTz;
			}
		}
		// Reached only when every zone with this raw offset observes DST.
		throw new IllegalStateException(NLS.bind("No Timezone can be found for {0} that does not have a daylight adjustment", tz.getDisplayName()));
	}
	
}
