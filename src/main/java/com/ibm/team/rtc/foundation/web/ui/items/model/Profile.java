/*
 * A tree of attribute ids in which each id maps to a nested Profile or to null for a leaf. It
 * names which attributes, and which attributes of referenced items, to load, and it can be cloned,
 * merged, compared and printed as a sorted identifier or a query string.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

public class Profile extends DojoObject implements IMappable {
	public static final String EMPTY_PROFILE = "";
	
	private JSMap<Profile> fData = new JSMap<Profile>();
	
	/**
	 * A cached result of getIdentifier, which every mutating method of this class resets to null.
	 */
	private String fIdentifier = null;
	/**
	 * Parts are sorted so insertion order does not matter: {b, a:{c}} gives the parts "b" and
	 * "a:{c}", which sort to "{a:{c},b}".
	 */
	public String getIdentifier() {
		if (fIdentifier == null) {
			String[] parts = new String[0];
			for (String key : fData.keys()) {
				Profile subProfile = fData.get(key);
				String part = key;
				if (subProfile != null) {
					part += ":" + subProfile.getIdentifier();
				}
				JSArrays.push(parts, part);
			}
			parts = JSArrays.sort(parts);
			fIdentifier = "{" + JSArrays.join(parts, ",") + "}"; 
		}
		return fIdentifier;
	}
	
	@Overload
	public Profile attr(String attrId) {
		return attr(attrId, (Profile) JSConstants.VOID);
	}
	
	/**
	 * An undefined nested profile is stored as null, so the null checks elsewhere treat it as a
	 * leaf.
	 */
	public Profile attr(String attrId, Profile nested) {
		if (nested == Undefined.VALUE()) {
			nested = null;
		}
		fData.put(attrId, nested);
		fIdentifier = null;
		return this;
	}
	
	protected <T extends Profile> T add(String attrId) {
		fData.put(attrId, null);
		fIdentifier = null;
		return (T)this;
	}

	protected <T extends Profile> T addNested(String attrId, Profile nested) {
		fData.put(attrId, nested);
		fIdentifier = null;
		return (T)this;
	}

	public Profile attrs(String[] attrIds) {
		for (int i = 0; i < attrIds.length; i++) {
			fData.put(attrIds[i], null);
		}
		fIdentifier = null;
		return this;
	}
	
	/**
	 * Equal when both have the same keys and, key by key, both are leaves or have equal
	 * sub-profiles compared recursively.
	 */
	public boolean equals(Object obj) {
		if (obj == Undefined.VALUE() || !(obj instanceof Profile)) {
			return false;
		}
		Profile other = (Profile)obj;
		if (fData.keys().length != other.fData.keys().length) {
			return false;
		}
		for (String myKey : fData.keys()) {
			if (!other.fData.contains(myKey)) {
				return false;
			}
			Profile mySubProfile = fData.get(myKey);
			Profile otherSubProfile = other.fData.get(myKey);
			if (mySubProfile == null) {
				if (otherSubProfile != null) {
					return false;
				}
			} else if (!mySubProfile.equals(otherSubProfile)) {
				return false;
			}
		}
		return true;
	}
	
	public String toString() {
	    return getIdentifier();
	}
	
	/**
	 * Nested profiles are wrapped in URL-encoded braces and empty ones are dropped, so {a:{c,d},b}
	 * gives "a%7Bc,d%7D,b". Unlike getIdentifier, the keys are not sorted.
	 */
	public String toQueryString() {
		String queryString = "";
		for(String key : fData.keys()) {
			queryString += key;
			Profile subProfile = fData.get(key);
			if(subProfile != null) {
				String subProfileQueryString = subProfile.toQueryString();
				if(!subProfileQueryString.equals("")) {
					queryString += "%7B"+subProfile.toQueryString()+"%7D";
				}
			}
			queryString += ",";
		}
		return queryString.equals("") ? queryString : queryString.substring(0, queryString.length()-1);
	}
	public Profile doClone() {
		Profile result = new Profile();
		for (String key : fData.keys()) {
			Profile subProfile = fData.get(key);
			if (subProfile != null) {
				result.fData.put(key, subProfile.doClone());
			} else {
				result.fData.put(key, null);				
			}
		}
		return result;
	}

	/**
	 * Merges a clone of other, so this profile never shares sub-profiles with it. A leaf here
	 * takes other's sub-profile, as in {a} mixin {a:{b}} giving {a:{b}}, while an existing
	 * sub-profile merges recursively. A null other leaves the data unchanged.
	 */
	public Profile mixin(Profile other) {
		fIdentifier = null;
		if (other == null) {
			return this;
		}
		Profile safeOther = other.doClone();
		for (String key : safeOther.fData.keys()) {
			if (!fData.contains(key)) {
				fData.put(key, safeOther.fData.get(key));
			} else {
				Profile subProfile = fData.get(key);
				if (subProfile != null) {
					fData.put(key, subProfile.mixin(safeOther.fData.get(key)));
				} else {
					fData.put(key, safeOther.fData.get(key));
				}
			}
		}
		return this;
	}

	public boolean isEmpty() {		
		if (fData.keys().length == 0) {
			return true;
		}
		return false;
	}

	public JSMap<Profile> getData() {
		return fData;
	}
	
	/* package */void setData(JSMap<Profile> data) {
		fIdentifier = null;
		this.fData = data;
	}
}
