/*
 * Item property keys, such as Checked, that are reported through property change events.
 */
package com.ibm.team.rtc.foundation.api.ui.actions;

public enum Property {
	Name, IconUrl, Enabled, Checked
}
