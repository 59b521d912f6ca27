/*
 * Turns the custom attribute values stored on one work item into a list of row records, then hands
 * them out one at a time through the resource-set cursor protocol. The constructor reads each
 * extension map of the item in a fixed order: boolean, integer, long, small, medium and large
 * string, timestamp, decimal, single item and item list. When the request asks for them, it also
 * looks up display names and display values through the work item service. A caller must call
 * next() before getFieldValue or getNestedResources, because both read the current record that
 * next() sets. Item-valued entries are not returned as field values; they are reached only as
 * nested item resource sets.
 */
package com.ibm.team.reports.workitem.service.rest.internal;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.service.rest.AbstractRepositoryResourceSet;
import com.ibm.team.reports.service.rest.ItemResourceSet;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.reports.workitem.service.rest.internal.util.Constants;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

public class ExtensionResourceSet extends AbstractRepositoryResourceSet<IWorkItemsResource> {

   /**
    * Built once, at the end of the constructor, over the finished record list, and consumed only
    * by next().
    */
   private final Iterator<Extension> iterator;
   /**
    * Current row. It is null before the first next() and after next() returns false, so
    * getFieldValue and getNestedResources may only be called while next() last returned true.
    */
   private Extension extension;

   /**
    * The work item is cast to both Item and WorkItem below, so it must be an instance of those
    * model classes. Any TeamRepositoryException from an attribute or enumeration lookup propagates
    * out of the constructor. A null nestedFields means no names or display values are resolved.
    */
   public ExtensionResourceSet(IWorkItemsResource resource, IWorkItem workItem, List<IFieldDefinition> nestedFields) throws TeamRepositoryException {
      super(resource);

      /* check if nested fields are requested that require resolution */
      boolean includeName = false;
      // Each flag gates one findAttribute call per extension entry. When neither field is
      // requested, the primitive and string loops do no service lookups. The item and item-list
      // loops always look up the attribute.
      boolean includeDisplayValue = false;
      if (nestedFields != null) {
         for (IFieldDefinition f : nestedFields) {
            // Null field definitions in the request are ignored rather than dereferenced.
            if (f == null) {
               continue;
            }
            if (f.getSimpleName().equals("displayName")) { //$NON-NLS-1$
               includeName = true;
            } else if (f.getSimpleName().equals("displayValue")) { //$NON-NLS-1$
               includeDisplayValue = true;
            }
         }
      }

      IProjectAreaHandle projectArea = workItem.getProjectArea();
      IWorkItemServer service = getResource().getWorkItemService();
      // The typed extension maps are reached through the model implementation class, not through
      // the IWorkItem interface.
      Item item = (Item)workItem;
      List<Extension> extensions = new LinkedList<Extension>();
      for (Map.Entry<String, Boolean> entry : item.getBooleanExtensions().entrySet()) {
         String key = entry.getKey();
         Boolean value = entry.getValue();
         String name = key;
         if (includeName) {
            // If no attribute is found for the key, the row keeps the raw key as its display name.
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         // Each map entry is cast to Helper to read its internal id, so the maps must yield Helper
         // entries. The Boolean value is unboxed into the primitive-boolean constructor, so
         // entries are expected to hold non-null values. The same applies to the integer and long
         // loops.
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "booleanValue", name, value)); //$NON-NLS-1$
      }
      for (Map.Entry<String, Integer> entry : item.getIntExtensions().entrySet()) {
         String key = entry.getKey();
         Integer value = entry.getValue();
         String name = key;
         if (includeName) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "integerValue", name, value)); //$NON-NLS-1$
      }
      for (Map.Entry<String, Long> entry : item.getLongExtensions().entrySet()) {
         String key = entry.getKey();
         Long value = entry.getValue();
         String name = key;
         if (includeName) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "longValue", name, value)); //$NON-NLS-1$
      }
      for (Map.Entry<String, String> entry : item.getStringExtensions().entrySet()) {
         String key = entry.getKey();
         String value = entry.getValue();
         String name = key;
         // Without a displayValue request, or when the stored value is null, the display value is
         // the raw stored string.
         String displayValue = value;
         if (includeName) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         // A second attribute lookup is made here, independent of the name lookup above, so a
         // request for both fields queries the service twice per entry.
         if (includeDisplayValue && (value != null)) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               // For an enumeration attribute, the stored string is a literal identifier and is
               // replaced by that literal's name. If the enumeration or literal cannot be
               // resolved, the raw identifier stays as the display value.
               if (AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
                  IEnumeration<? extends ILiteral> enumeration = service.resolveEnumeration(attribute, MONITOR);
                  if (enumeration != null) {
                     ILiteral literal = findLiteral(enumeration, value);
                     if (literal != null) {
                        displayValue = literal.getName();
                     }
                  }
               } else {
                  // Non-enumeration strings, and strings whose attribute is unknown (the branch
                  // below), are parsed as XML text and reduced to plain text.
                  displayValue = XMLString.createFromXMLText(value).getPlainText();
               }
            } else {
               displayValue = XMLString.createFromXMLText(value).getPlainText();
            }
         }
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "smallStringValue", name, value, displayValue)); //$NON-NLS-1$
      }
      for (Map.Entry<String, String> entry : item.getMediumStringExtensions().entrySet()) {
         String key = entry.getKey();
         String value = entry.getValue();
         String name = key;
         String displayValue = value;
         if (includeName) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         if (includeDisplayValue && (value != null)) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               // Medium strings may hold an enumeration list. Any other attribute type falls
               // through to the plain-text conversion.
               if (AttributeTypes.isEnumerationListAttributeType(attribute.getAttributeType())) {
                  IEnumeration<? extends ILiteral> enumeration = service.resolveEnumeration(attribute, MONITOR);
                  if (enumeration != null) {
                     // Pipe-delimited list form: identifiers sit between "|" characters, and a
                     // pipe inside an identifier is written as "\|". A value without both outer
                     // pipes is treated as a single literal identifier in the else branch.
                     if (value.startsWith("|") && value.endsWith("|")) { //$NON-NLS-1$ //$NON-NLS-2$
                        // Escaped pipes are swapped for the random placeholder so the split below
                        // does not cut identifiers apart. Example: "|x\|y|z|" becomes
                        // "|x<TEMP>y|z|" and splits into "", "x<TEMP>y" and "z". The trailing
                        // empty string is dropped by String.split. The leading empty segment is
                        // kept, but findLiteral returns null for it, so it is skipped.
                        value = value.replace("\\|", TEMP); //$NON-NLS-1$
                        String[] values = value.split("\\|"); //$NON-NLS-1$
                        List<String> displays = new ArrayList<String>(values.length);
                        for (String v : values) {
                           // Restores the real pipe inside each identifier, so "x<TEMP>y" is
                           // looked up as "x|y".
                           v = v.replace(TEMP, "|"); //$NON-NLS-1$
                           ILiteral literal = findLiteral(enumeration, v);
                           if (literal != null) {
                              displays.add(literal.getName());
                           }
                        }
                        // The display value is rebuilt in the same pipe-delimited form, with pipes
                        // inside names escaped. Identifiers that match no literal are left out.
                        // Example: names "High" and "A|B" give "|High|A\|B|".
                        StringBuffer buffer = new StringBuffer("|"); //$NON-NLS-1$
                        for (String d : displays) {
                           buffer.append(d.replace("|", "\\|")).append("|"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        // Puts the stored value back into its original escaped form before it goes
                        // into the record, because value was overwritten for splitting.
                        value = value.replace(TEMP, "\\|"); //$NON-NLS-1$
                        displayValue = buffer.toString();
                     } else {
                        ILiteral literal = findLiteral(enumeration, value);
                        if (literal != null) {
                           displayValue = literal.getName();
                        }
                     }
                  }
               } else {
                  displayValue = XMLString.createFromXMLText(value).getPlainText();
               }
            } else {
               displayValue = XMLString.createFromXMLText(value).getPlainText();
            }
         }
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "mediumStringValue", name, value, displayValue)); //$NON-NLS-1$
      }
      for (Map.Entry<String, String> entry : item.getLargeStringExtensions().entrySet()) {
         String key = entry.getKey();
         String value = entry.getValue();
         String name = key;
         String displayValue = value;
         if (includeName) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         if (includeDisplayValue && (value != null)) {
            // Large strings are never resolved as enumerations. Only the XML-to-plain-text
            // conversion applies.
            displayValue = XMLString.createFromXMLText(value).getPlainText();
         }
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "largeStringValue", name, value, displayValue)); //$NON-NLS-1$
      }
      for (Map.Entry<String, Timestamp> entry : item.getTimestampExtensions().entrySet()) {
         String key = entry.getKey();
         Timestamp value = entry.getValue();
         String name = key;
         if (includeName) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         // The timestamp row's display value is Timestamp.toString(), or null when the value is
         // null.
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "timestampValue", name, value)); //$NON-NLS-1$
      }
      for (Map.Entry<String, BigDecimal> entry : item.getBigDecimalExtensions().entrySet()) {
         String key = entry.getKey();
         BigDecimal value = entry.getValue();
         String name = key;
         if (includeName) {
            IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
            if (attribute != null) {
               name = attribute.getDisplayName();
            }
         }
         extensions.add(new Extension(((Helper)entry).getInternalId(), key, "decimalValue", name, value)); //$NON-NLS-1$
      }
      // Item and item-list extension maps are read through the WorkItem implementation class.
      WorkItem wItem = (WorkItem) workItem;
      for (Map.Entry<String, IItemHandle> entry : wItem.getItemExtensions().entrySet()) {
         String key = entry.getKey();
         IItemHandle handle = entry.getValue();
         // An item entry becomes a row only if its attribute exists and has an item type, so
         // unknown or mistyped keys are dropped. The display name is always resolved here,
         // whatever includeName says.
         IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
         if ((attribute != null) && AttributeTypes.isItemAttributeType(attribute.getAttributeType())) {
            extensions.add(new Extension(((Helper)entry).getInternalId(), key, "itemValue", attribute.getDisplayName(), handle)); //$NON-NLS-1$
         }
      }
      for (Map.Entry<String, List<IItemHandle>> entry : wItem.getMultiItemExtensions().entrySet()) {
         String key = entry.getKey();
         List<IItemHandle> handles = entry.getValue();
         // An empty list is normalised to null, so a row holds null both for an absent list and
         // for an empty one.
         if ((handles != null) && handles.isEmpty()) {
            handles = null;
         }
         IAttribute attribute = service.findAttribute(projectArea, key, MONITOR);
         // Rows are added only for attributes of an item-list type, and each row always carries
         // the attribute's display name.
         if ((attribute != null) && AttributeTypes.isItemListAttributeType(attribute.getAttributeType())) {
            extensions.add(new Extension(((Helper)entry).getInternalId(), key, "itemList", attribute.getDisplayName(), handles)); //$NON-NLS-1$
         }
      }
      // Rows come out in the order the loops above ran: grouped by value type, and within each
      // type in the map's iteration order.
      iterator = extensions.iterator();
   }

   @Override
   public Object getFieldValue(IFieldDefinition field) {
      if (field.getSimpleName().equals("helperId")) { //$NON-NLS-1$
         return extension.helperId;
      } else if (field.getSimpleName().equals("key")) { //$NON-NLS-1$
         return extension.key;
      } else if (field.getSimpleName().equals("type")) { //$NON-NLS-1$
         return extension.type;
      } else if (field.getSimpleName().equals("displayName")) { //$NON-NLS-1$
         return extension.name;
      } else if (field.getSimpleName().equals("booleanValue")) { //$NON-NLS-1$
         return extension.booleanValue;
      } else if (field.getSimpleName().equals("integerValue")) { //$NON-NLS-1$
         return extension.integerValue;
      } else if (field.getSimpleName().equals("longValue")) { //$NON-NLS-1$
         return extension.longValue;
      } else if (field.getSimpleName().equals("doubleValue")) { //$NON-NLS-1$
         // Only string rows carry a double, derived from the stored string in the Extension string
         // constructor.
         return extension.doubleValue;
      } else if (field.getSimpleName().equals("smallStringValue") && extension.type.equals("smallStringValue")) { //$NON-NLS-1$ //$NON-NLS-2$
         return extension.stringValue;
      } else if (field.getSimpleName().equals("mediumStringValue") && extension.type.equals("mediumStringValue")) { //$NON-NLS-1$ //$NON-NLS-2$
         return extension.stringValue;
      } else if (field.getSimpleName().equals("largeStringValue") && extension.type.equals("largeStringValue")) { //$NON-NLS-1$ //$NON-NLS-2$
         return extension.stringValue;
      } else if (field.getSimpleName().equals("timestampValue")) { //$NON-NLS-1$
         return extension.timestampValue;
      } else if (field.getSimpleName().equals("decimalValue")) { //$NON-NLS-1$
         return extension.decimalValue;
      } else if (field.getSimpleName().equals("displayValue")) { //$NON-NLS-1$
         return extension.displayValue;
      }
      return null;
   }

   @Override
   public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException {
      String fieldName = field.getSimpleName();
      if (fieldName.equals("itemValue")) { //$NON-NLS-1$
         if (extension.itemValue == null) {
            return null;
         }
         // A single-element set typed by the handle's own item type.
         return new ItemResourceSet(getResource(), extension.itemValue.getItemType(), filter, nestedFields, false, Collections.singletonList(extension.itemValue));
      } else if (fieldName.equals("itemList")) { //$NON-NLS-1$
         // This also checks for an empty list, although the constructor already turns empty lists
         // into null.
         if ((extension.itemList == null) || extension.itemList.isEmpty()) {
            return null;
         }
         // The list set is typed with the generic item type taken from the repository model
         // constants, not with the type of any handle in the list.
         return new ItemResourceSet(getResource(), (IItemType)ResourceUtil.getType(Constants.REPOSIOTRY_MODEL.getItem()), filter, nestedFields, false, extension.itemList);
      }
      return null;
   }

   @Override
   public boolean next() throws ResourceErrorMessageException {
      if (iterator.hasNext()) {
         extension = iterator.next();
         return true;
      }
      extension = null;
      return false;
   }
   
   /**
    * Returns null for a null or empty identifier without querying the enumeration. Otherwise it
    * tries the identifier typed as a plain literal, then as a priority, then as a severity, and
    * returns the first match or null.
    */
   private ILiteral findLiteral(IEnumeration<? extends ILiteral> enumeration, String value) {
      if ((value != null) && !value.isEmpty()) {
         ILiteral literal = enumeration.findEnumerationLiteral(Identifier.create(ILiteral.class, value), true);
         if (literal == null) {
            literal = enumeration.findEnumerationLiteral(Identifier.create(IPriority.class, value), true);
         }
         if (literal == null) {
            literal = enumeration.findEnumerationLiteral(Identifier.create(ISeverity.class, value), true);
         }
         return literal;
      }
      return null;
   }

   /**
    * One output row. Each constructor sets helperId, key, type and name, exactly one value field
    * (for string rows, stringValue and doubleValue), and displayValue. All other fields are null,
    * which getFieldValue relies on to return null for fields that do not belong to the row.
    */
   private static class Extension {

      public Extension(UUID helperId, String key, String type, String name, boolean booleanValue) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         this.booleanValue = booleanValue;
         integerValue = null;
         longValue = null;
         doubleValue = null;
         stringValue = null;
         timestampValue = null;
         decimalValue = null;
         // Display text is "true" or "false".
         displayValue = Boolean.toString(booleanValue);
         itemValue = null;
         itemList = null;
      }

      public Extension(UUID helperId, String key, String type, String name, int integerValue) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         booleanValue = null;
         this.integerValue = integerValue;
         longValue = null;
         doubleValue = null;
         stringValue = null;
         timestampValue = null;
         decimalValue = null;
         // Display text is the decimal form of the number; for example, 42 gives "42".
         displayValue = Integer.toString(integerValue);
         itemValue = null;
         itemList = null;
      }

      public Extension(UUID helperId, String key, String type, String name, long longValue) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         booleanValue = null;
         integerValue = null;
         this.longValue = longValue;
         doubleValue = null;
         stringValue = null;
         timestampValue = null;
         decimalValue = null;
         displayValue = Long.toString(longValue);
         itemValue = null;
         itemList = null;
      }

      public Extension(UUID helperId, String key, String type, String name, String stringValue, String displayValue) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         booleanValue = null;
         integerValue = null;
         longValue = null;
         // Every string row, whatever its size, gets a double derived from its stored string
         // through WorkItemResource.stringToDouble.
         doubleValue = WorkItemResource.stringToDouble(stringValue);
         this.stringValue = stringValue;
         timestampValue = null;
         decimalValue = null;
         this.displayValue = displayValue;
         itemValue = null;
         itemList = null;
      }

      public Extension(UUID helperId, String key, String type, String name, Timestamp timestampValue) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         booleanValue = null;
         integerValue = null;
         longValue = null;
         doubleValue = null;
         stringValue = null;
         this.timestampValue = timestampValue;
         decimalValue = null;
         // Null-safe, because timestamp map values may be null.
         displayValue = (timestampValue == null) ? null : timestampValue.toString();
         itemValue = null;
         itemList = null;
      }

      public Extension(UUID helperId, String key, String type, String name, BigDecimal decimalValue) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         booleanValue = null;
         integerValue = null;
         longValue = null;
         doubleValue = null;
         stringValue = null;
         timestampValue = null;
         this.decimalValue = decimalValue;
         displayValue = (decimalValue == null) ? null : decimalValue.toString();
         itemValue = null;
         itemList = null;
      }

      public Extension(UUID helperId, String key, String type, String name, IItemHandle itemValue) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         booleanValue = null;
         integerValue = null;
         longValue = null;
         doubleValue = null;
         stringValue = null;
         timestampValue = null;
         decimalValue = null;
         // Item rows carry no display text; their content is reached only through
         // getNestedResources.
         displayValue = null;
         this.itemValue = itemValue;
         itemList = null;
      }

      public Extension(UUID helperId, String key, String type, String name, List<IItemHandle> itemList) {
         this.helperId = helperId;
         this.key = key;
         this.type = type;
         this.name = name;
         booleanValue = null;
         integerValue = null;
         longValue = null;
         doubleValue = null;
         stringValue = null;
         timestampValue = null;
         decimalValue = null;
         displayValue = null;
         this.itemValue = null;
         this.itemList = itemList;
      }

      public final UUID helperId;
      public final String key;
      public final String type;
      public final String name;
      public final Boolean booleanValue;
      public final Integer integerValue;
      public final Long longValue;
      public final Double doubleValue;
      public final String stringValue;
      public final Timestamp timestampValue;
      public final BigDecimal decimalValue;
      public final String displayValue;
      public final IItemHandle itemValue;
      public final List<IItemHandle> itemList;
   }

   private static final String TEMP = UUID.generate().getUuidValue();
   
   /**
    * A single no-op progress monitor shared by every service call in this class.
    */
   private static final NullProgressMonitor MONITOR = new NullProgressMonitor();
}
