/*
 * Callback receiving a ColorizerEvent about a colorize configuration change.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

public interface IColorizerConfigListener {
	
	public void configChanged(ColorizerEvent event);

}
