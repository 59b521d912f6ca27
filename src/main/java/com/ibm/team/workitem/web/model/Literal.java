/*
 * A ConfigurationItem used as a literal value; equality also requires the other object to be a
 * Literal, then compares identifier and label as the parent does.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.team.workitem.api.common.ILiteral;

public class Literal extends ConfigurationItem implements ILiteral  {
	
	public static Literal EMPTY_LITERAL = new Literal("_EMPTY_ID_", "");
	
	public Literal(String identifier, String label) {
		super(identifier, label);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof Literal) {
			return super.equals(o);
		} else {
			return false;
		}
	}

}
