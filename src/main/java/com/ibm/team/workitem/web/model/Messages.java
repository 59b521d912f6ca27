package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	
	// duration label: a duration in hours
	public static final String durationLabel = "${0} hours";


}
