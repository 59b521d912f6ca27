package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * One item type that can go both in a menu and in a toolbar.
 */
public interface IActionItem extends IMenuItem, IToolBarItem { // no further methods

}
