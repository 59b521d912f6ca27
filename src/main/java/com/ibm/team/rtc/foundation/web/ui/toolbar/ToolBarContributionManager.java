/*
 * Reads the toolbar extension point from the registry and adds each contribution aimed at one
 * toolbar id to a SimpleToolbarManager. A matching toolBarContribution element may hold action
 * groups, single actions and separators, each with an optional path that picks its insert
 * position. Actions become DeferredToolBarActionItem objects built from the view part, the
 * contributing extension's namespace and the element's attributes.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.jazz.core.ConfigurationElement;
import com.ibm.jdojo.jazz.core.Extension;
import com.ibm.jdojo.jazz.core.ExtensionPoint;
import com.ibm.jdojo.jazz.core.ExtensionRegistry;
import com.ibm.jdojo.jazz.core.RegistryFactory;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.IViewPart;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;

public class ToolBarContributionManager extends DojoObject {

	private static final String ACTION_GROUP= "actionGroup"; //$NON-NLS-1$
	private static final String SEPARATOR_ITEM= "separator"; //$NON-NLS-1$
	private static final String ACTION_ITEM= "action"; //$NON-NLS-1$
	
	private static final String TOOL_BAR_CONTRIBUTION= "toolBarContribution"; //$NON-NLS-1$
	private static final String TOOL_BAR_ID= "toolBarId"; //$NON-NLS-1$
	private static final String ID= "id"; //$NON-NLS-1$
	private static final String PATH= "path"; //$NON-NLS-1$
	
	private static final String ACTION_IMPLEMENTATION= "implementation"; //$NON-NLS-1$
	private static final String ACTION_ICON_URL= "iconUrl"; //$NON-NLS-1$
	private static final String ACTION_NAME= "name"; //$NON-NLS-1$
	private static final String ACTION_ID= "id"; //$NON-NLS-1$
	
	private IViewPart fViewPart;
	private String fToolBarId;
	private SimpleToolbarManager fToolBarManager;
	
	/**
	 * toolBarId must not be null, because addContributions calls equals on it.
	 */
	public ToolBarContributionManager(IViewPart part, SimpleToolbarManager tbManager, String toolBarId) {
		fViewPart= part;
		fToolBarId= toolBarId;
		fToolBarManager= tbManager;
	}
	
	/**
	 * Contributions are added in registry order, and each path is resolved against the items
	 * already present, so a later contribution can be placed after an item added by an earlier
	 * one.
	 */
	public void addContributions() {
		ExtensionRegistry registry= RegistryFactory.getRegistry();
		ExtensionPoint extensionPoint= registry.getExtensionPoint("com.ibm.team.rtc.foundation.web.ui.toolBars"); //$NON-NLS-1$
		assert(extensionPoint != null);
		Extension[] extensions= extensionPoint.getExtensions();
		for (Extension extension : extensions) {
			for (ConfigurationElement contribution : extension.getConfigurationElements()) {
				// Elements with another name, or meant for another toolbar, are skipped.
				if (TOOL_BAR_CONTRIBUTION.equals(contribution.getName()) && fToolBarId.equals(contribution.getAttribute(TOOL_BAR_ID))) {
					for (ConfigurationElement item : contribution.getChildren()) {
						String itemName= item.getName();
						if (ACTION_GROUP.equals(itemName)) {
							String path= item.getAttribute(PATH);
							// The whole group goes in as one block at the group's path, keeping
							// its children's order.
							fToolBarManager.addItemsWithPath(path, processGroup(extension.getNamespace(), item));
						} else if (ACTION_ITEM.equals(itemName)) {
							IAction action= new DeferredToolBarActionItem(
									fViewPart, extension.getNamespace(),
									item.getAttribute(ID), item.getAttribute(ACTION_NAME),
									item.getAttribute(ACTION_ICON_URL), item.getAttribute(ACTION_IMPLEMENTATION));
							String path= item.getAttribute(PATH);
							fToolBarManager.addActionWithPath(path, action);
						} else if (SEPARATOR_ITEM.equals(itemName)) {
							String path= item.getAttribute(PATH);
							fToolBarManager.addItemWithPath(path, new Separator(item.getAttribute(ID)));
						}
					}
				}
			}
		}
	}

	/**
	 * Collects a group's action and separator children in order; any other child, such as a nested
	 * group, is dropped. A group with no such children gives an empty array.
	 */
	private IToolBarItem[] processGroup(String ext, ConfigurationElement group) {
		IToolBarItem[] items= new IToolBarItem[0];
		for (ConfigurationElement item : group.getChildren()) {
			String itemName= item.getName();
			if (ACTION_ITEM.equals(itemName)) {
			IToolBarItem itemItem=
				new DeferredToolBarActionItem(
					fViewPart, ext, item.getAttribute(ID),
					item.getAttribute(ACTION_NAME), item.getAttribute(ACTION_ICON_URL), item.getAttribute(ACTION_IMPLEMENTATION));
				JSArrays.push(items, itemItem); 
			} else if (SEPARATOR_ITEM.equals(itemName)) {
				JSArrays.push(items, new Separator(item.getAttribute(ID)));
			}
		}
		return items;
	}
}
