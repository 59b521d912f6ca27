/*
 * Access-control vocabulary: one namespace string and one term URI appended to it.
 */
package com.ibm.team.jis.lqe.espresso.common;

public interface IACPVocabulary {

	public static final String NS = "http://galbenia.net/ns/acp#";
	public static final String ACCESS_CONTROL_URI = NS + "accessControl";
	
}
