/*
 * Converts work item categories to and from JSON objects tagged with _type "category". On output
 * both ids are required, while name and archived are written only when those properties are set.
 * Parsing mirrors this: each optional key sets its property when present and unsets it when
 * absent. Bad input raises ConversionException with a localized message, while a category missing
 * an id on output raises IllegalArgumentException.
 */
package com.ibm.team.qp.server.internal.dto;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

public class CategoryConverter extends AbstractConverter implements IJSONConverter<ICategory>{

    public static final String TYPE = "category";
    public static final String KEY_TYPE = "_type";
    public static final String KEY_NAME = "name";
    public static final String KEY_ARCHIVED = "archived";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_ITEM_ID = "itemId";
    
    @Override
    public IJSONSerializable toJSON(ICategory c) {
        JSONObject result = new JSONObject();
        // Both ids are checked before anything is written into the result, so a partly built
        // object is never returned.
        if (!c.isPropertySet(ICategory.ITEM_ID_PROPERTY)) {
            throw new IllegalArgumentException(Messages.getString("CategoryConverter.CONVERTER_ERROR_MISSING_ITEM_ID")); //$NON-NLS-1$
        }
        if (!c.isPropertySet(ICategory.CATEGORY_ID)) {
            throw new IllegalArgumentException(Messages.getString("CategoryConverter.CONVERTER_ERROR_MISSING_CATEGORY_ID")); //$NON-NLS-1$
        }
        result.put(KEY_TYPE, TYPE);
        // The ids are written in the string forms that fromJSON parses back, through UUID.valueOf
        // and CategoryId.createCategoryId.
        result.put(KEY_ITEM_ID, c.getItemId().getUuidValue());
        result.put(KEY_CATEGORY_ID, c.getCategoryId().getInternalRepresentation());
        if (c.isPropertySet(ICategory.NAME_PROPERTY)) {
            result.put(KEY_NAME, c.getName());
        }
        if (c.isPropertySet(ICategory.ARCHIVED_PROPERTY)) {
            result.put(KEY_ARCHIVED, c.isArchived());
        }        
        return result;
    }

    @Override
    public ICategory fromJSON(Object data) throws ConversionException {
        if (!(data instanceof JSONObject)) {
            throw new ConversionException(Messages.getString("CategoryConverter.CONVERTER_ERROR_DATA_NOT_JSON")); //$NON-NLS-1$
        }
        JSONObject json = (JSONObject) data;
        // getField throws if _type is absent or not a string, so the equals check always sees a
        // real string. For example, {"_type":"folder"} fails with the incorrect-type message.
        String type = getField(json, KEY_TYPE, String.class);
        if (!type.equals(TYPE)) {
            throw new ConversionException(Messages.getString("CategoryConverter.CONVERTER_ERROR_DATA_INCORRECT_TYPE")); //$NON-NLS-1$
        }
        Category result = (Category)ICategory.ITEM_TYPE.createItem();
        
        // The item id is optional on input. An absent key or null value leaves the freshly created
        // item's id untouched, while a non-string value throws.
        String itemId = getFieldOrNull(json, KEY_ITEM_ID, String.class);
        if (itemId != null) {
            result.setItemId(UUID.valueOf(itemId));
        }
        // The category id is mandatory and must be a string.
        result.setCategoryId(CategoryId.createCategoryId(getField(json, KEY_CATEGORY_ID, String.class)));
        
        if (json.containsKey(KEY_NAME)) {
            // A present name must be a string, and a null value fails here too. It must also be
            // non-empty, so an empty name that toJSON could write is rejected on the way back.
            String name = getField(json, KEY_NAME, String.class);
            if (name.length() == 0) {
                throw new ConversionException(Messages.getString("CategoryConverter.CONVERTER_ERROR_NAME_IS_EMPTY")); //$NON-NLS-1$
            }
            result.setName(name);
        } else {
            result.unsetName();
        }

        if (json.containsKey(KEY_ARCHIVED)) {
            // A present archived key must hold a Boolean. For example, the string "true" is
            // rejected rather than parsed.
            result.setArchived(getField(json, KEY_ARCHIVED, Boolean.class).booleanValue());
        } else {
            result.unsetArchived();
        }

        return result;
    }

}
