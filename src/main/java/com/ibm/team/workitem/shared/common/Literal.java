/*
 * Holds a literal's id, label and optional icon URL. equals requires all three fields to match, so
 * calling setIconUrl changes which literals are equal.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojox.util.IEqualable;

public class Literal extends DojoObject implements IEqualable {

	private String _id;
	private String _label;
	private String _iconUrl;
	
	/**
	 * Passes VOID as the icon URL and defers to the three-argument constructor.
	 */
	@Overload
	public Literal(String id, String label) {
		this(id, label, (String) JSConstants.VOID);
	}
		
	public Literal(String id, String label, String iconUrl) {
		this._id = id;
		this._label = label;
		// An icon URL that is not defined is stored as null, so a literal built without one
		// compares equal to one given null.
		this._iconUrl = Undefined.isDefined(iconUrl) ? iconUrl : null;
	}
	
	public String getId() {
		return this._id;
	}
	
	public String getLabel() {
		return this._label;
	}

	public String getIconUrl() {
		return this._iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this._iconUrl = iconUrl;
	}
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Literal)) {
			return false;
		} else {
			Literal other = (Literal) o;
			
			if ((this._id == other._id) && (this._label == other._label) && (this._iconUrl == other._iconUrl)) {
				return true;
			}
			else {
				return false;
			}
		}
	}
}
