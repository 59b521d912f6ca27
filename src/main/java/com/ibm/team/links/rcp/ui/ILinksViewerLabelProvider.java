package com.ibm.team.links.rcp.ui;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Defines the contract for resolving the labels of the item handles
 * in the model the diagram is currently visualizing.
 */
public interface ILinksViewerLabelProvider extends ILabelProvider, IFontProvider {
}
