/*
 * Drop-down cell for item-valued attributes; for deliverable attributes it shows an Unassigned
 * label and uses a placeholder item instead of the inherited empty value.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.web.client.internal.dto.UIItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class ItemGadget extends DropDownGadget<IUIItem>
{
    public ItemGadget(AttributeGadgetParameters args)
    {
        super(args);
    }
    
    @Override
    protected String getDefaultLabel()
    {
        String defaultValue = super.getDefaultLabel();
        
        if (getAttributeType() == ItemType.Deliverable)
        {
            defaultValue = Messages.ItemGadget_Deliverable_DEFAULT_VALUE;
        }
        
        return defaultValue;
    }
    
    protected IUIItem _getModelNullValueFunction()
    {
        if (getAttributeType() != ItemType.Deliverable) {
            return super._getModelNullValueFunction();
        }
        
        // For deliverables, null is modeled as a UIItem whose DTO sets only the Unassigned label,
        // built anew on every call.
        UIItemDTO dto = new UIItemDTO();
        dto.label = Messages.ItemGadget_Deliverable_DEFAULT_VALUE;
        UIItem unlabeledItem = new UIItem(dto);
        return unlabeledItem;
    }
    
    @Override
    public boolean isDropDownEnabled()
    {
        IUIItem[] items = _getModelValueSetFunction();
        // Disabled when the value set is null or empty, so the drop-down never opens on nothing.
        return (items != null && items.length != 0);
    }
}
