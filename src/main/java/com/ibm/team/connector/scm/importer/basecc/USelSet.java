package com.ibm.team.connector.scm.importer.basecc;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * This class stores a set of universal selectors (A-U-Sels).
 */
public class USelSet
{
	/*** constants for parsing AUSel strings ***/
	static final String _OID = "oid:"; //$NON-NLS-1$
	static final String _VOBUUID = "@vobuuid:"; //$NON-NLS-1$

	/**
	 * Maps each VOB uuid to the oids seen under it. A selector is present only when its oid is in
	 * the set keyed by its own VOB uuid.
	 */
	private Map<String,Set<String>> usels = new HashMap<String,Set<String>>();
	
	public boolean contains(Object uSelObj)
	{
		// Any object is accepted and its toString() is parsed. A null argument throws
		// NullPointerException.
		String uSel = uSelObj.toString();
		String vobuuid = getVobuuid(uSel);
		String oid = getOid(uSel);
		Set<String> oids = usels.get(vobuuid);
		if(oids != null && oids.contains(oid))
			return true;
		return false;
	}
	
	public boolean add(String uSel)
	{
		String vobuuid = getVobuuid(uSel);
		String oid = getOid(uSel);
		Set<String> oids = usels.get(vobuuid);
		if(oids == null) {
			oids = new HashSet<String>();
			// store copies so the keys do not share the original selector strings
			usels.put(new String(vobuuid.toCharArray()), oids);
		}
		return oids.add(new String(oid.toCharArray()));
	}
	
	public boolean addAll(Collection<? extends String> uSels) {
		boolean result = false;
		for (String usel: uSels)
			result |= add(usel);
		return result;
	}
	
	public boolean addAll(USelSet other) {
		boolean result = false;
		// The keys are reused as they are. A VOB uuid that is new to this set reports a change
		// even when the other set holds no oids under it.
		for(String vobuuid: other.usels.keySet()) {
			Set<String> oids = usels.get(vobuuid);
			if (oids == null) {
				oids = new HashSet<String>();
				usels.put(vobuuid, oids);
				result = true;
			}
			result |= oids.addAll(other.usels.get(vobuuid));
		}
		return result;
	}
	
	public void clear() {
		for(String key: usels.keySet()) {
			Set<String> oids = usels.get(key);
			oids.clear();
		}
		usels.clear();
	}
	
	public boolean remove(Object o)
	{
		String uSel = o.toString();
		String vobuuid = getVobuuid(uSel);
		Set<String> oids = usels.get(vobuuid);
		if(oids != null)
			return oids.remove(getOid(uSel));
		return false;
	}
	
	public boolean removeAll(Collection<?> c)
	{
		boolean result = false;
		Iterator<?> i = c.iterator();
		while(i.hasNext()) {
			result |= remove(i.next());
		}
		return result;
	}
	
	public boolean removeAll(USelSet other) {
		boolean result = false;
		for(String vobuuid: other.usels.keySet()) {
			Set<String> oids = usels.get(vobuuid);
			if (oids != null)
				result |= oids.removeAll(other.usels.get(vobuuid));
		}
		return result;
	}
	
	/**
	 * An unversionedObjectSelector has the form:
	 * <pre>objectSpecifier[@vobUuid]</pre>
	 * where either objectSpecifier is of the form:
	 * <pre>dbid:nnnn</pre>
	 * or
	 * <pre>oid:&lt;some_UUID_value&gt;</pre>
	 * and vobUuid is of the form:
	 * <pre>@some_UUID_value</pre>
	 */
	static String getVobuuid(String uSel) {
		// The position must be above zero, so a selector that starts with "@vobuuid:" and has no
		// object specifier fails the assertion. Assert.isTrue throws when its condition is false.
		int pos = uSel.indexOf(_VOBUUID);
		Assert.isTrue(pos > 0, "A universal selector has to contain VOB uuid."); //$NON-NLS-1$
		// For "oid:abc@vobuuid:xyz" this returns "xyz".
		return uSel.substring(pos + _VOBUUID.length());
	}

	/**
	 * <pre>objectSpecifier[@vobUuid]</pre>
	 * where either objectSpecifier is of the form:
	 * <pre>oid:&lt;some_UUID_value&gt;</pre>
	 * and vobUuid is of the form:
	 * <pre>@some_UUID_value</pre>
	 */
	static String getOid(String uSel) {
		int pos = uSel.indexOf(_VOBUUID);
		Assert.isTrue(pos > 0, "A universal selector has to contain VOB uuid."); //$NON-NLS-1$
		int oidPos = uSel.indexOf(_OID);
		Assert.isTrue(oidPos >= 0, "A universal selector has to start with \"oid:\"."); //$NON-NLS-1$
		// assume oid: is always first
		return uSel.substring(oidPos == 0 ? _OID.length() : 0, pos);
	}
}
