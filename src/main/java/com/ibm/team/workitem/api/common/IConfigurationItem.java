/*
 * A mappable configuration entry that exposes only a display label and an icon URL.
 */
package com.ibm.team.workitem.api.common;

import com.ibm.jdojo.util.IMappable;

public interface IConfigurationItem extends IMappable {
	public String getLabel();
	
	public String getIconUrl();
}
