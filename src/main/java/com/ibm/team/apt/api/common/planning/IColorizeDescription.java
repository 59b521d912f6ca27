/*
 * A colour rule with a label, expression, colour, priority and enabled state; label, expression
 * and colour have setters, while priority and enabled are read-only here.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.util.IMappable;

public interface IColorizeDescription extends IMappable {

	public boolean isEnabled();
	
	public String getLabel();
	
	public int getPriority();

	public String getExpression();
	
	public String getColor();
		
	public void setLabel(String name);
	
	public void setExpression(String expression); 
	
	public void setColor(String color);
	
}
