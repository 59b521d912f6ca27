/*
 * Describes a release version by release, milestone and build id, convertible to bytes, with a
 * fixed storage key built from TYPE and an empty parameter map.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;

import org.apache.wink.json4j.JSONException;

public interface IVersion {

	String TYPE = "releaseversion"; //$NON-NLS-1$
	static String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<String, String>());
	
	String getRelease();
	String getMilestone();
	String getBuildId();
	byte[] toBytes() throws JSONException, JSONException;
	
}
