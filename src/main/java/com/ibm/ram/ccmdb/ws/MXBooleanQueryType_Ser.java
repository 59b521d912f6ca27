package com.ibm.ram.ccmdb.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an MXBooleanQueryType as one element. The boolean is the text and the operator is an
 * attribute.
 */
public class MXBooleanQueryType_Ser
    extends SimpleBeanSerializer
{
  // ~ Static fields/initializers ---------------------------------------------

  private static final javax.xml.namespace.QName         QUERY_OPERATOR_TYPE = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
  private static final javax.xml.namespace.QName         VALUE               = QNameTable.createQName("", "_value");
  private static final javax.xml.namespace.QName         OPERATOR            = QNameTable.createQName("", "operator");
  private static final javax.xml.namespace.QName         BOOLEAN_TYPE        = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");

  // ~ Constructors ----------------------------------------------------------

  public MXBooleanQueryType_Ser(Class autoType, QName type, TypeDesc typeDesc)
  {
    super(autoType, type, typeDesc);
  }

  // ~ Public methods
  // --------------------------------------------------------------

  /**
   * Serialize this element and its children to the outgoing stream. This
   * operates in three parts. It will call the attributes and elements abstract
   * method so that the implementing serializers can identify the respective
   * children. The attributes and elements method must be overriden to support
   * their parsing needs
   * 
   * 
   * @param qname -
   *          the XMLqname that represents this value object
   * @param attributes -
   *          the attributes representing the internals of the XML that will be
   *          included with this XML element
   * 
   * @param value -
   *          the value object that is being serialized
   * 
   * @param context -
   *          the context of the serialization which holds needed information
   */
  public void serialize(QName qname, Attributes attributes, Object value,
      SerializationContext context)
      throws IOException
  {

    // The text is computed before the attributes are built. Both are then written in a single
    // simpleElement call.
    String stringValue = getValueAsString(value, context);
    context
        .simpleElement(qname, addAttributes(attributes, value, context),
            stringValue);

  }

  /**
   * Called to get the value in string format
   * 
   * @param value
   * @param context
   * @return
   */
  public String getValueAsString(Object value, SerializationContext context)
  {
    MXBooleanQueryType bean = (MXBooleanQueryType) value;
    Object propValue = null;
    String retValue = "";

    // The primitive is boxed so the context can convert it with the BooleanType schema type.
    propValue = new Boolean(bean.is_value());
    if (propValue != null) {
      QName typeQName = BOOLEAN_TYPE;
      // Checked exceptions from the conversion are wrapped because this method declares none.
      try {
        retValue = context.getValueAsString(propValue, typeQName);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return retValue;
  }

  /**
   * Method to be overriden by classes that require attributes to be added to
   * this element
   * 
   * @param attributes
   * @param value
   * @param context
   * @return
   * @throws IOException
   */
  protected Attributes addAttributes(Attributes attributes, Object value,
      SerializationContext context)
      throws IOException
  {

    MXBooleanQueryType bean = (MXBooleanQueryType) value;
    AttributesImpl attrs;
    // A non-empty set from the caller is copied rather than appended to, so the caller's
    // Attributes object is left unchanged.
    if ((attributes == null) || (attributes.getLength() == 0)) {
      attrs = new AttributesImpl();
    } else {
      attrs = new AttributesImpl(attributes);
    }
    
    QName attrQName, attrTypeQName;
    Object propValue = null;
    
    // operator is written only when it is non-null, and it is converted with the QueryOperatorType
    // schema type.
    propValue = bean.getOperator();
    if (propValue != null) {
      attrQName = OPERATOR;
      attrTypeQName = QUERY_OPERATOR_TYPE;
      attrs.addAttribute("", "operator",
          context.qName2String(attrQName, true), "CDATA", context
              .getValueAsString(propValue, attrTypeQName));
    }

    return attrs;
  }

  /**
   * Method to be overriden by classes that require elements to be added to
   * this element
   * 
   * @param value
   * @param context
   * @throws IOException
   */
  protected void addElements(Object value, SerializationContext context)
      throws IOException
  {

    // serialize does not call this method; it writes the text itself.
    String stringValue = getValueAsString(value, context);
    context.simpleElement(null, null, stringValue);
  }

}
