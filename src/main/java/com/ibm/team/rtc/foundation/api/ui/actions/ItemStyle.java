package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * Defines style constants to be combined with a binary OR operation.
 * 
 */
public interface ItemStyle {
	/**
     * Flat style item.
     */
    static final int FLAT = 1;
    /**
     * Push button style item.
     */
    static final int PUSH = 1 << 1;
    /**
     * Toggle button item.
     */
    static final int TOGGLE = 1 << 2;
    /**
     * Drop-down style item.
     * For contribution to the menu, behaves like radio button.<br>
     * To be used with {@link IPopupMenuItem}.
     */
    static final int DROP_DOWN = 1 << 3;
    /**
     * separator item.
     * Suppresses all of the other features except the ID.
     * Therefore, a maximum of one separator can be displayed alongside the items.
     */
    static final int SEPARATOR = 1 << 4;
    /**
     * Text item.
     * Supresses the optional icon.
     */
    static final int TEXT = 1 << 5;
    /**
     * group item or node.
     * To be only used with an item that has children.
     */
    static final int GROUP = 1 << 6;
}
