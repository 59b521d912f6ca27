/*
 * Callback that ComponentListComposite notifies after each add or remove made through its buttons.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

public interface IComponentListChangedListener {
	
	public void componentListChanged(ComponentListChangedEvent event);

}
