/*
 * Supplies the cell images and texts for a table of property mappings, in which each column index
 * shows one aspect of a mapping. Columns 0, 2 and 3 show only icons: the item identifier mark, the
 * sync direction and the external identifier mark. Columns 1 and 4 show only text: the item and
 * external property names. Stored property names are turned into display names through the
 * caller's choices, and images are created through the shared resource manager, which owns them.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.ide.ui.internal.WidgetUtil;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for property mappings.
 */
public class PropertyMappingLabelProvider extends LabelProvider implements ITableLabelProvider {

	private final ResourceManager fResourceManager;
	private final WidgetUtil.ComboChoices<IPropertyInfoDTO> fItemPropertyChoices, fExternalPropertyChoices;
	
	/**
	 * Creates a new label provider for property mappings.
	 * 
	 * @param itemPropertyChoices the choices available for item properties
	 * @param externalPropertyChoices the choices available for external
	 * properties
	 * @param resourceManager the resource manager
	 */
	public PropertyMappingLabelProvider(WidgetUtil.ComboChoices<IPropertyInfoDTO> itemPropertyChoices,
			WidgetUtil.ComboChoices<IPropertyInfoDTO> externalPropertyChoices,
			ResourceManager resourceManager) {
		fItemPropertyChoices = itemPropertyChoices;
		fExternalPropertyChoices = externalPropertyChoices;
		fResourceManager = resourceManager;
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Every table element must be an IPropertyMapping, otherwise this cast throws
		// ClassCastException.
		IPropertyMapping mapping = (IPropertyMapping) element;
		switch (columnIndex) {
		case 0: // item identifier column
			if (mapping.isItemIdentifier()) {
				return fResourceManager.createImage(InteropIdeUIPlugin.IDENTIFIER_IMAGE_DESCRIPTOR);
			}
			break;
		case 2: // direction column
			// Both flags set shows IN_OUT, incoming only shows IN and outgoing only shows OUT. A
			// mapping with neither flag breaks out and gets no image.
			if (mapping.isIncoming() && mapping.isOutgoing())
				return fResourceManager.createImage(InteropIdeUIPlugin.IN_OUT_IMAGE_DESCRIPTOR);
			else if (mapping.isIncoming())
				return fResourceManager.createImage(InteropIdeUIPlugin.IN_IMAGE_DESCRIPTOR);
			else if (mapping.isOutgoing())
				return fResourceManager.createImage(InteropIdeUIPlugin.OUT_IMAGE_DESCRIPTOR);
			break;
		case 3: // external identifier column
			if (mapping.isExternalIdentifier()) {
				return fResourceManager.createImage(InteropIdeUIPlugin.IDENTIFIER_IMAGE_DESCRIPTOR);
			}
			break;
		}
		// Text columns and unset flags get no image.
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		IPropertyMapping mapping = (IPropertyMapping) element;
		switch (columnIndex) {
		case 1: // item property column
			// The mapping stores the property's alternate name, and the choices map it back to the
			// label shown in the combos.
			return fItemPropertyChoices.getDisplayNameByAlternateName(mapping.getItemPropertyName());
		case 4: // external property column
			return fExternalPropertyChoices.getDisplayNameByAlternateName(mapping.getExternalPropertyName());
		}
		// Columns 0, 2 and 3 carry only images, so they get no text.
		return null;
	}

}
