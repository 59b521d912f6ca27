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
 * Writes a request bean. Eight optional scalar fields become unqualified attributes, then
 * RAMPMCOMSRQuery is written as the only child element.
 */
public class QueryRAMPMCOMSRType_Ser extends BeanSerializer {
   /** 
    * Constructor for the Serializer
    * 
    * @param _javaType type
    * @param _xmlType xml name
    * @param _typeDesc typeDesc
    */
   public QueryRAMPMCOMSRType_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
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
       // addAttributes is evaluated before startElement runs, so the child's namespace is
       // registered before the start tag is written. The child follows, then the tag is closed.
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
       QueryRAMPMCOMSRType bean = (QueryRAMPMCOMSRType) bValue; 
       // Create an AttributesImpl object that will be reused 
       // for each attribute being serialized. 
       // The passed in attributes are parsed first.
       AttributesImpl attrs;
       // The caller's attributes are copied rather than modified. When none are passed, or the
       // list is empty, a new empty set is used.
       if (attributes == null || attributes.getLength() == 0)
            attrs = new AttributesImpl();
        else
            attrs = new AttributesImpl(attributes);
       Object push = null;
       QName propQName = null;
       QName propType = null;
       // A property is written only when non-null, so unset fields leave no attribute. Attributes
       // appear in the order of these blocks.
       push = bean.getCreationDateTime();
       if (push != null ) {
         propQName = QName_0_44;
         propType = QName_1_45;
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
       // uniqueResult uses the BooleanType QName_2_53, and maxItems uses xsd:positiveInteger.
       // These two exist on this request type only; the response carries rsCount and rsTotal
       // instead.
       push = bean.getUniqueResult();
       if (push != null ) {
         propQName = QName_0_52;
         propType = QName_2_53;
         attrs.addAttribute("", "uniqueResult", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       push = bean.getMaxItems();
       if (push != null ) {
         propQName = QName_0_54;
         propType = QName_1_55;
         attrs.addAttribute("", "maxItems", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       // rsStart is the only paging field written here. For example, rsStart 40 is written as
       // rsStart="40".
       push = bean.getRsStart();
       if (push != null ) {
         propQName = QName_0_56;
         propType = QName_1_57;
         attrs.addAttribute("", "rsStart", context.qName2String(propQName, true), "CDATA", context.getValueAsString(push, propType));
       }
       attributes = attrs;
       // This is registered even when no attribute was added, so the child's prefix is always
       // known before the start tag.
       propQName = QName_2_58;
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
       QueryRAMPMCOMSRType bean = (QueryRAMPMCOMSRType) bValue; 
       QName propQName = null;
       QName propType = null;
       Object push = null;
       propQName = QName_2_58;
       propType = QName_2_59;
       push = bean.getRAMPMCOMSRQuery();
       // The child is written after all attributes and is the only element content of this type.
       serializeChild(propQName, null, push, propType, true, null, context);
       
       }

    private final static QName QName_0_47 = QNameTable.createQName("", "messageID"); 
    private final static QName QName_1_55 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "positiveInteger"); 
    private final static QName QName_0_48 = QNameTable.createQName("", "maximoVersion"); 
    private final static QName QName_2_53 = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType"); 
    private final static QName QName_0_54 = QNameTable.createQName("", "maxItems"); 
    private final static QName QName_0_44 = QNameTable.createQName("", "creationDateTime"); 
    private final static QName QName_0_46 = QNameTable.createQName("", "baseLanguage"); 
    private final static QName QName_2_49 = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType"); 
    private final static QName QName_2_58 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRQuery"); 
    private final static QName QName_1_1 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"); 
    private final static QName QName_1_57 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "integer"); 
    private final static QName QName_0_52 = QNameTable.createQName("", "uniqueResult"); 
    private final static QName QName_2_59 = QNameTable.createQName("http://www.ibm.com/maximo", "RAMPMCOMSRQueryType"); 
    private final static QName QName_1_45 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "dateTime"); 
    private final static QName QName_0_56 = QNameTable.createQName("", "rsStart"); 
    private final static QName QName_0_0 = QNameTable.createQName("", "transLanguage"); 
}
