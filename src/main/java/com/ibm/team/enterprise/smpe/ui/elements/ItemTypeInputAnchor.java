package com.ibm.team.enterprise.smpe.ui.elements;

/**
 * Empty class for input anchor of item types.
 */
public class ItemTypeInputAnchor {
}
