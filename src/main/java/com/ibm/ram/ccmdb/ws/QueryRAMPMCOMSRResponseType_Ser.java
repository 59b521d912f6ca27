package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a response bean as one element. Its scalar fields become unqualified attributes, and
 * RAMPMCOMSRSet becomes the only child element.
 */
public class QueryRAMPMCOMSRResponseType_Ser extends BeanSerializer {
   /** 
    * Constructor for the Serializer
    * 
    * @param _javaType type
    * @param _xmlType xml name
    * @param _typeDesc typeDesc
    */
   public QueryRAMPMCOMSRResponseType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
      super(_javaType, _xmlType, _typeDesc);
   }

   /** 
    * Serialize the element with its attributes and child elements.
    * 
    * @param name the name of the element
    * @param attributes the attributes of the element
    * @param bValue the element value
    * @param context the SerializationContext
    * @throws IOException If serialization failed
    */
   public void serialize(
                         QName name,
                         Attributes attributes,
                         Object bValue,
                         SerializationContext context)
      throws IOException {
       // addAttributes runs as the argument to startElement, so every namespace it registers is
       // known before the start tag is written. The child follows, then the tag is closed.
       context.startElement(name, addAttributes(attributes, bValue, context));

       addElements(bValue, context);


   context.endElement();
   }
   
   /** 
    * Add attributes to the element
    * @param attributes attributes
    * @param bValue value
    * @param context the SerializationContext
    * @return the passed in attributes with any added attributes for given QNames
    * @throws IOException
    */
   protected Attributes addAttributes(Attributes attributes, Object bValue, SerializationContext context) throws IOException {
       // Any other type fails here with ClassCastException, and a null bValue fails at the first
       // getter below.
       QueryRAMPMCOMSRResponseType bean = (QueryRAMPMCOMSRResponseType) bValue; 
       // Create an AttributesImpl object that will be reused 
       // for each attribute being serialized. 
       // The passed in attributes are parsed first.
       AttributesImpl attrs;
       // The caller's attributes are copied, not edited, so the object passed in stays unchanged.
       // New attributes are appended after the copied ones.
       if (attributes == null || attributes.getLength() == 0)
            attrs = new AttributesImpl();
        else
            attrs = new AttributesImpl(attributes);
       Object push = null;
       QName propQName = null;
       QName propType = null;
       // Each property is written only when non-null, so an unset field produces no attribute at
       // all, not an empty one. Attributes appear in the order of these blocks.
       push = bean.getCreationDateTime();
       if (push != null ) {
         propQName = QName_0_44;
         propType = QName_1_45;
         // The namespace URI is "", so the attribute is unqualified. propType selects the lexical
         // form, here xsd:dateTime for the Calendar value.
         attrs.addAttribute("", "creationDateTime", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       push = bean.getBaseLanguage();
       if (push != null ) {
         propQName = QName_0_46;
         propType = QName_1_1;
         attrs.addAttribute("", "baseLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       push = bean.getTransLanguage();
       if (push != null ) {
         propQName = QName_0_0;
         propType = QName_1_1;
         attrs.addAttribute("", "transLanguage", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       push = bean.getMessageID();
       if (push != null ) {
         propQName = QName_0_47;
         propType = QName_1_1;
         attrs.addAttribute("", "messageID", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       push = bean.getMaximoVersion();
       if (push != null ) {
         propQName = QName_0_48;
         propType = QName_2_49;
         attrs.addAttribute("", "maximoVersion", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       // All three result-set counters use xsd:integer. For example, rsStart 0, rsCount 20 and
       // rsTotal 95 are written as rsStart="0" rsCount="20" rsTotal="95".
       push = bean.getRsStart();
       if (push != null ) {
         propQName = QName_0_56;
         propType = QName_1_57;
         attrs.addAttribute("", "rsStart", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       push = bean.getRsCount();
       if (push != null ) {
         propQName = QName_0_62;
         propType = QName_1_57;
         attrs.addAttribute("", "rsCount", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       push = bean.getRsTotal();
       if (push != null ) {
         propQName = QName_0_63;
         propType = QName_1_57;
         attrs.addAttribute("", "rsTotal", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       attributes = attrs;
       // This runs even when no attribute was added, so the child's namespace is always registered
       // before startElement writes the tag.
       propQName = QName_2_50;
       // registers the child element's namespace with the context
       context.qName2String(propQName, true);
       return attributes;
    }

   /** 
    * Add as many elements that exist in the composite type
    * @param bValue the value of the composite type
    * @param context the SerializationContext
    * @throws IOException
    */
   protected void addElements(Object bValue, SerializationContext context) throws IOException {
       QueryRAMPMCOMSRResponseType bean = (QueryRAMPMCOMSRResponseType) bValue; 
       QName propQName = null;
       QName propType = null;
       Object push = null;
       propQName = QName_2_50;
       propType = QName_2_51;
       push = bean.getRAMPMCOMSRSet();
       // The child is written after all attributes and is the only element content of this type.
       serializeChild(propQName, null, push, propType, true, null, context);
       
       }

    /**
     * These names are built once and shared by every call. Attribute names use the empty
     * namespace, while schema types and the child name carry their own namespaces.
     */
    private final static QName QName_0_47 = QNameTable.createQName("", "messageID"); 
    private final static QName QName_0_48 = QNameTable.createQName("", "maximoVersion"); 
    private final static QName QName_0_62 = QNameTable.createQName("", "rsCount"); 
    private final static QName QName_0_44 = QNameTable.createQName("", "creationDateTime"); 
    private final static QName QName_0_46 = QNameTable.createQName("", "baseLanguage"); 
    private final static QName QName_2_49 = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"); 
    private final static QName QName_0_63 = QNameTable.createQName("", "rsTotal"); 
    private final static QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"); 
    private final static QName QName_1_57 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"); 
    private final static QName QName_1_45 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime"); 
    private final static QName QName_2_50 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRSet"); 
    private final static QName QName_2_51 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRSetType"); 
    private final static QName QName_0_56 = QNameTable.createQName("", "rsStart"); 
    private final static QName QName_0_0 = QNameTable.createQName("", "transLanguage"); 
}
