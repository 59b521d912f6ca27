/*
 * Holds the activities of one feed source; fromDto builds one by converting each entry of the
 * DTO's items array with Activity.fromDto, keeping their order.
 */
package com.ibm.team.workitem.web.client.internal.feed;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArrays;

public class ActivitySource extends DojoObject {
	private Activity[] _data;
	
	public ActivitySource(Activity[] activities)
	{
		_data = activities;
	}
	
	public Activity[] getData() {
		return _data;
	}

	public static ActivitySource fromDto(Object dto)
	{
		Activity[] result = JSArrays.create();
		Object[] dtos = (Object[])Properties.getProperty(dto, "items");
		
		for( int i = 0; i < dtos.length; i++ )
		{
			JSArrays.push(result, Activity.fromDto(dtos[i]));
		}
		
		return new ActivitySource(result);
	}
}
