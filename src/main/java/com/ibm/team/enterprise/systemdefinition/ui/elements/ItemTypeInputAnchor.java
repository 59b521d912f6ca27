package com.ibm.team.enterprise.systemdefinition.ui.elements;

/**
 * An anchor point to identify the root of the selectable elements.
 */
public class ItemTypeInputAnchor {
	/* Simple anchor for the root of the input tree */
}
