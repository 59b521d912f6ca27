/*
 * Client proxy that sends five SOAP 1.1 document/literal requests (query, sync, update, create and
 * delete of RAMAUTHCI records) to one endpoint and returns the typed response beans. A static
 * initializer builds one operation descriptor per request. The constructor binds the stub to a
 * service, engine and connection and registers the Java-to-XML type mappings the messages need.
 * Each public method checks that an endpoint is set, gets a per-call message context cloned from a
 * template cached in the inherited messageContexts array at that operation's fixed index, sends it
 * through an Invoke, and unwraps the first returned value. The descriptors are static and shared
 * by every stub instance, while the cached templates belong to one instance.
 */
package com.ibm.ram.ccmdb.ws.RAMAUTHCI;

import com.ibm.ram.ccmdb.ws.CIKeyType;
import com.ibm.ram.ccmdb.ws.CIMboKeySetType;
import com.ibm.ram.ccmdb.ws.CIRELATION;
import com.ibm.ram.ccmdb.ws.CISPEC;
import com.ibm.ram.ccmdb.ws.CreateRAMAUTHCIResponseType;
import com.ibm.ram.ccmdb.ws.CreateRAMAUTHCIType;
import com.ibm.ram.ccmdb.ws.DeleteRAMAUTHCIResponseType;
import com.ibm.ram.ccmdb.ws.DeleteRAMAUTHCIType;
import com.ibm.ram.ccmdb.ws.MXBooleanQueryType;
import com.ibm.ram.ccmdb.ws.MXBooleanType;
import com.ibm.ram.ccmdb.ws.MXDateTimeQueryType;
import com.ibm.ram.ccmdb.ws.MXDateTimeType;
import com.ibm.ram.ccmdb.ws.MXDoubleQueryType;
import com.ibm.ram.ccmdb.ws.MXDoubleType;
import com.ibm.ram.ccmdb.ws.MXLongQueryType;
import com.ibm.ram.ccmdb.ws.MXLongType;
import com.ibm.ram.ccmdb.ws.MXStringQueryType;
import com.ibm.ram.ccmdb.ws.MXStringType;
import com.ibm.ram.ccmdb.ws.OperandModeType;
import com.ibm.ram.ccmdb.ws.ProcessingActionType;
import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.ccmdb.ws.QueryRAMAUTHCIResponseType;
import com.ibm.ram.ccmdb.ws.QueryRAMAUTHCIType;
import com.ibm.ram.ccmdb.ws.RAMAUTHCIQueryType;
import com.ibm.ram.ccmdb.ws.RAMAUTHCISetType;
import com.ibm.ram.ccmdb.ws.RAMAUTHCI_CIRELATIONType;
import com.ibm.ram.ccmdb.ws.RAMAUTHCI_CISPECType;
import com.ibm.ram.ccmdb.ws.RAMAUTHCI_CIType;
import com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIResponseType;
import com.ibm.ram.ccmdb.ws.SyncRAMAUTHCIType;
import com.ibm.ram.ccmdb.ws.UpdateRAMAUTHCIResponseType;
import com.ibm.ram.ccmdb.ws.UpdateRAMAUTHCIType;
import com.ibm.ram.ccmdb.ws._RAMAUTHCIQueryType_CI;
import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;
import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.EnumDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.EnumSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleBeanSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleSerializerFactory;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;

/**
 * Implements RAMAUTHCIPortType on top of the engine's Stub base class. All per-instance state used
 * below lives in the inherited fields service, engine, connection, cachedEndpoint and
 * messageContexts; the only instance fields declared here are the five slot indexes.
 */
public class RAMAUTHCISOAP11BindingStub extends Stub implements com.ibm.ram.ccmdb.ws.RAMAUTHCI.RAMAUTHCIPortType
{
   /**
    * Binds the stub to one endpoint. A null service is replaced with a new client Service. A
    * service passed in by the caller must be the engine's client Service class, or the casts below
    * throw ClassCastException. endpointURL is stored as cachedEndpoint; if it is null and
    * construction still completes, every operation later throws NoEndPointException before sending
    * anything.
    */
   public RAMAUTHCISOAP11BindingStub(URL endpointURL, Service service) throws WebServicesFault
   {
      if (service == null)
      {
         super.service = new com.ibm.ws.webservices.engine.client.Service();
      } else
      {
         super.service = service;
      }
      super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
      // Type mappings are registered during construction, so they are in place before the first
      // operation can run on this instance.
      initTypeMapping();
      super.cachedEndpoint = endpointURL;
      super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
      // Five slots, one per operation: query 0, sync 1, update 2, create 3, delete 4, matching the
      // _xxxIndex fields. A new operation needs a larger array; an index of 5 would throw
      // ArrayIndexOutOfBoundsException on its first call.
      super.messageContexts = new MessageContext[5];
   }

   /**
    * Registers a serializer and deserializer factory pair in the stub's type mapping for each Java
    * class that appears in the five messages. Every block reuses the same five locals: set the
    * Java class and its XML type name, build both factories, then register. A pair is registered
    * only when at least one factory is non-null, so a class whose two factories both come back
    * null stays unmapped instead of being registered with nothing to read or write it. Each block
    * stands alone, so the order of blocks only changes the order of registration.
    */
   private void initTypeMapping()
   {
      final TypeMapping tm = super.getTypeMapping("");
      Class javaType = null;
      QName xmlType = null;
      QName compTypeQName = null;
      SerializerFactory sf = null;
      DeserializerFactory df = null;

      // Enumeration classes get enum factories, with the XML Schema token type passed as the extra
      // component-type argument that the bean blocks further down omit.
      javaType = ProcessingActionType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ProcessingActionType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
      sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = OperandModeType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "OperandModeType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
      sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // Boolean and the primitive boolean are registered here under ChangeIndicatorType and again
      // below under BooleanType, each time with simple factories over xsd:boolean. One Java class
      // therefore carries two XML names in this mapping, and an edit to one of these four blocks
      // should be matched in the other three.
      javaType = Boolean.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
      sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // Boolean.TYPE and Boolean.class are distinct Class objects, so the primitive needs its own
      // registration. Without it, a value typed as primitive boolean would not match the
      // Boolean.class entry.
      javaType = Boolean.TYPE;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "ChangeIndicatorType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
      sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = QueryOperatorType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryOperatorType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "token");
      sf = BaseSerializerFactory.createFactory(EnumSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(EnumDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = Boolean.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
      sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = Boolean.TYPE;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "BooleanType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "boolean");
      sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // String is bound to a named schema type over xsd:string with simple factories. Together
      // with the Boolean blocks, these are the only registrations here for built-in Java classes.
      javaType = String.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MaximoVersionType");
      compTypeQName = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
      sf = BaseSerializerFactory.createFactory(SimpleSerializerFactory.class, javaType, xmlType, null, compTypeQName);
      df = BaseDeserializerFactory.createFactory(SimpleDeserializerFactory.class, javaType, xmlType, null, compTypeQName);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // The MX...Type classes and, after them, the MX...QueryType classes use the simple-bean
      // factories and pass no component type, so only the class and XML name identify each one.
      javaType = MXStringType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXDoubleType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXDoubleType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXLongType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXBooleanType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXDateTimeType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // The query forms get entries of their own alongside the plain forms above, because each
      // registration is made for one exact Java class and XML name pair.
      javaType = MXStringQueryType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXStringQueryType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXDoubleQueryType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXDoubleQueryType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXLongQueryType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXLongQueryType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXBooleanQueryType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXBooleanQueryType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = MXDateTimeQueryType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "MXDateTimeQueryType");
      sf = BaseSerializerFactory.createFactory(SimpleBeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(SimpleBeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // Record, set and query classes use the full bean factories. BeanSerializerFactory and
      // BeanDeserializerFactory work through the bean's properties rather than a single simple
      // value.
      javaType = RAMAUTHCI_CIType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CIType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = RAMAUTHCI_CIRELATIONType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CIRELATIONType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = RAMAUTHCI_CISPECType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCI_CISPECType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = RAMAUTHCISetType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCISetType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = RAMAUTHCIQueryType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "RAMAUTHCIQueryType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // XML names that begin with one or two > characters identify anonymous types: the CI element
      // declared inside RAMAUTHCIQueryType, then the CIRELATION and CISPEC elements declared
      // inside that CI. These strings must stay exactly as written for elements of those types to
      // reach these classes.
      javaType = _RAMAUTHCIQueryType_CI.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">RAMAUTHCIQueryType>CI");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = CIRELATION.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMAUTHCIQueryType>CI>CIRELATION");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = CISPEC.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", ">>RAMAUTHCIQueryType>CI>CISPEC");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = CIKeyType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CIKeyType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = CIMboKeySetType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CIMboKeySetType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // Request wrapper classes, one per operation. Each is the parameter class named in that
      // operation's descriptor below, so a request class left out here has no registered
      // factories.
      javaType = CreateRAMAUTHCIType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = QueryRAMAUTHCIType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = SyncRAMAUTHCIType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = UpdateRAMAUTHCIType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = DeleteRAMAUTHCIType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      // Response wrapper classes, matched to the return descriptors. They are registered in a
      // different order from the requests (create, query, sync, delete, update), which is harmless
      // because each block is independent.
      javaType = CreateRAMAUTHCIResponseType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIResponseType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = QueryRAMAUTHCIResponseType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIResponseType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = SyncRAMAUTHCIResponseType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIResponseType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = DeleteRAMAUTHCIResponseType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIResponseType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
      javaType = UpdateRAMAUTHCIResponseType.class;
      xmlType = QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIResponseType");
      sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, javaType, xmlType);
      df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, javaType, xmlType);
      if (sf != null || df != null)
      {
         tm.register(javaType, xmlType, sf, df);
      }
   }

   /**
    * Query descriptor shared by every instance. It stays null until the static block at the end of
    * the class assigns it, and the context factory below binds it into the cached template.
    */
   private static OperationDesc _queryRAMAUTHCIOperation0 = null;

   /**
    * Builds the query descriptor: one input parameter (mode byte 1) holding a QueryRAMAUTHCIType
    * written as the QueryRAMAUTHCI element, and a return value (mode byte 2) read from the
    * QueryRAMAUTHCIResponse element as QueryRAMAUTHCIResponseType. The method assigns the static
    * field as a side effect and also returns it, so _staticInit stores the same object a second
    * time.
    */
   private static OperationDesc _getqueryRAMAUTHCIOperation0()
   {
      final ParameterDesc _params0[] = { new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCI"),
         (byte) 1,
         QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIType"),
         QueryRAMAUTHCIType.class,
         false,
         false,
         false,
         false,
         true,
         false)
        };

      // partName and partQNameString tie the parameter to its WSDL message part. The braced form
      // is the namespace-qualified element name written as one string.
      _params0[0].setOption("partName", "QueryRAMAUTHCI");
      _params0[0].setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMAUTHCI");

      final ParameterDesc _returnDesc0 = new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIResponse"),
         (byte) 2,
         QNameTable.createQName("http://www.ibm.com/maximo", "QueryRAMAUTHCIResponseType"),
         QueryRAMAUTHCIResponseType.class,
         true,
         false,
         false,
         false,
         true,
         false);
      _returnDesc0.setOption("partName", "QueryRAMAUTHCIResponse");
      _returnDesc0.setOption("partQNameString", "{http://www.ibm.com/maximo}QueryRAMAUTHCIResponse");

      // The fault list is empty, so no SOAP fault is mapped to a typed exception, and server
      // faults reach the caller as WebServicesFault.
      final FaultDesc _faults0[] = new FaultDesc[0];

      // The operation's own QName has no namespace, while the parameter element does. The
      // SOAPAction value here is the same for all five operations, so the action header alone does
      // not identify the operation; the body element does.
      _queryRAMAUTHCIOperation0 = new OperationDesc(
         "queryRAMAUTHCI",
         QNameTable.createQName("", "QueryRAMAUTHCI"),
         _params0,
         _returnDesc0,
         _faults0,
         "urn:processDocument");
      // The remaining options record the WSDL names of the request and response messages, the
      // service, the port type and the target namespace. buildNum is carried along as an opaque
      // value.
      _queryRAMAUTHCIOperation0.setOption(
         "inputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "QueryRAMAUTHCIRequest"));
      _queryRAMAUTHCIOperation0.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
      _queryRAMAUTHCIOperation0.setOption("buildNum", "cf170819.19");
      _queryRAMAUTHCIOperation0.setOption(
         "ServiceQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
      _queryRAMAUTHCIOperation0.setOption(
         "outputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "QueryRAMAUTHCIResponse"));
      _queryRAMAUTHCIOperation0.setOption(
         "portTypeQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
      // Document style with literal use: the request bean itself becomes the body element,
      // described by the schema types registered earlier rather than by an encoding.
      _queryRAMAUTHCIOperation0.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
      _queryRAMAUTHCIOperation0.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
      return _queryRAMAUTHCIOperation0;
   }

   /**
    * Fixed slot of the query template in messageContexts. The five index fields must hold distinct
    * values from 0 to 4. This field is only read, never reassigned.
    */
   private int _queryRAMAUTHCIIndex0 = 0;

   /**
    * Returns a ready-to-send Invoke for one query call. The first call builds a template
    * MessageContext bound to the query descriptor and stores it in slot 0; later calls reuse that
    * template. The method is synchronized on the stub, so two threads cannot both build and store
    * a template for the same slot. The template is never sent itself: each call gets a clone, so
    * per-call state set while sending stays out of the shared template.
    */
   private synchronized Invoke _getqueryRAMAUTHCIInvoke0(final Object[] parameters)
      throws WebServicesFault
   {
      MessageContext mc = super.messageContexts[_queryRAMAUTHCIIndex0];
      if (mc == null)
      {
         mc = new MessageContext(super.engine);
         mc.setOperation(_queryRAMAUTHCIOperation0);
         mc.setUseSOAPAction(true);
         // The action URI set here is the same one given to the descriptor, so the SOAPAction
         // header sent agrees with the operation description.
         mc.setSOAPActionURI("urn:processDocument");
         mc.setEncodingStyle("");
         mc.setProperty("send_type_attr", false);
         mc.setProperty("sendMultiRefs", false);
         // The base class primes the template before it is cached. Every later clone inherits
         // whatever that call sets, and it runs once per slot rather than once per request.
         super.primeMessageContext(mc);
         super.messageContexts[_queryRAMAUTHCIIndex0] = mc;
      }
      try
      {
         // A failed clone is wrapped as a WebServicesFault. The public method rethrows it, and
         // because it declares RemoteException, WebServicesFault must be a RemoteException
         // subtype.
         mc = (MessageContext) mc.clone();
      } catch (final CloneNotSupportedException cnse)
      {
         throw WebServicesFault.makeFault(cnse);
      }
      // The Invoke gets this stub, the shared connection, the cloned context and the parameter
      // array; its invoke() returns the Vector that the caller unwraps.
      return new Invoke(this, super.connection, mc, parameters);
   }

   /**
    * Sends one QueryRAMAUTHCI request and returns the decoded response. The endpoint check comes
    * first, so a stub built without a URL fails with NoEndPointException before any template is
    * built or cached.
    */
   @Override
   public QueryRAMAUTHCIResponseType queryRAMAUTHCI(final QueryRAMAUTHCIType parameters) throws RemoteException
   {
      if (super.cachedEndpoint == null)
      {
         throw new NoEndPointException();
      }
      Vector _resp = null;
      try
      {
         // The single request bean is wrapped in a one-element array, matching the single
         // parameter descriptor of this operation.
         _resp = _getqueryRAMAUTHCIInvoke0(new Object[] { parameters }).invoke();
      } catch (final WebServicesFault wsf)
      {
         // The value returned by getUserException is discarded, and the original fault is rethrown
         // unchanged, so callers receive the WebServicesFault itself.
         wsf.getUserException();
         throw wsf;
      }
      try
      {
         // The first Vector element is a ParamValue that wraps the return part. If its value
         // already is a QueryRAMAUTHCIResponseType, it is returned directly; a null value passes
         // the cast and is returned as null. If the cast throws, the catch block passes the same
         // value to the base class's convert, which is asked for that class. With an empty Vector,
         // get(0) throws in the try block and again in the catch block, so that second exception
         // leaves the method.
         return (QueryRAMAUTHCIResponseType) ((ParamValue) _resp.get(0)).getValue();
      } catch (final Exception e)
      {
         return (QueryRAMAUTHCIResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(), QueryRAMAUTHCIResponseType.class);
      }
   }

   /**
    * Sync descriptor, built the same way as the query one but with the SyncRAMAUTHCI element and
    * type names.
    */
   private static OperationDesc _syncRAMAUTHCIOperation1 = null;

   /**
    * Builds the sync descriptor: input element SyncRAMAUTHCI of SyncRAMAUTHCIType, return element
    * SyncRAMAUTHCIResponse of SyncRAMAUTHCIResponseType, no declared faults, document style with
    * literal use.
    */
   private static OperationDesc _getsyncRAMAUTHCIOperation1()
   {
      final ParameterDesc _params1[] = { new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCI"),
         (byte) 1,
         QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIType"),
         SyncRAMAUTHCIType.class,
         false,
         false,
         false,
         false,
         true,
         false)
        };

      _params1[0].setOption("partName", "SyncRAMAUTHCI");
      _params1[0].setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMAUTHCI");

      final ParameterDesc _returnDesc1 = new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIResponse"),
         (byte) 2,
         QNameTable.createQName("http://www.ibm.com/maximo", "SyncRAMAUTHCIResponseType"),
         SyncRAMAUTHCIResponseType.class,
         true,
         false,
         false,
         false,
         true,
         false);
      _returnDesc1.setOption("partName", "SyncRAMAUTHCIResponse");
      _returnDesc1.setOption("partQNameString", "{http://www.ibm.com/maximo}SyncRAMAUTHCIResponse");

      final FaultDesc _faults1[] = new FaultDesc[0];

      _syncRAMAUTHCIOperation1 = new OperationDesc(
         "syncRAMAUTHCI",
         QNameTable.createQName("", "SyncRAMAUTHCI"),
         _params1,
         _returnDesc1,
         _faults1,
         "urn:processDocument");
      _syncRAMAUTHCIOperation1.setOption(
         "inputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "SyncRAMAUTHCIRequest"));
      _syncRAMAUTHCIOperation1.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
      // Only the names differ from the query descriptor's options; the target namespace, port
      // type, service and opaque buildNum value are identical across all five descriptors.
      _syncRAMAUTHCIOperation1.setOption("buildNum", "cf170819.19");
      _syncRAMAUTHCIOperation1.setOption(
         "ServiceQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
      _syncRAMAUTHCIOperation1.setOption(
         "outputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "SyncRAMAUTHCIResponse"));
      _syncRAMAUTHCIOperation1.setOption(
         "portTypeQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
      _syncRAMAUTHCIOperation1.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
      _syncRAMAUTHCIOperation1.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
      return _syncRAMAUTHCIOperation1;
   }

   /**
    * Slot 1 of messageContexts, reserved for the sync template.
    */
   private int _syncRAMAUTHCIIndex1 = 1;

   /**
    * Same lazy-template and clone scheme as the query factory, tied to slot 1 and the sync
    * descriptor. If this index were 0 and a query had already run, this method would clone the
    * cached query template and send the request under the query operation.
    */
   private synchronized Invoke _getsyncRAMAUTHCIInvoke1(final Object[] parameters)
      throws WebServicesFault
   {
      MessageContext mc = super.messageContexts[_syncRAMAUTHCIIndex1];
      if (mc == null)
      {
         mc = new MessageContext(super.engine);
         mc.setOperation(_syncRAMAUTHCIOperation1);
         mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
         mc.setEncodingStyle("");
         mc.setProperty("send_type_attr", false);
         mc.setProperty("sendMultiRefs", false);
         super.primeMessageContext(mc);
         super.messageContexts[_syncRAMAUTHCIIndex1] = mc;
      }
      try
      {
         mc = (MessageContext) mc.clone();
      } catch (final CloneNotSupportedException cnse)
      {
         throw WebServicesFault.makeFault(cnse);
      }
      return new Invoke(this, super.connection, mc, parameters);
   }

   /**
    * Sends a sync request. The endpoint check, fault rethrow and response unwrapping follow the
    * query method, with SyncRAMAUTHCIResponseType as the target class.
    */
   @Override
   public SyncRAMAUTHCIResponseType syncRAMAUTHCI(final SyncRAMAUTHCIType parameters) throws RemoteException
   {
      if (super.cachedEndpoint == null)
      {
         throw new NoEndPointException();
      }
      Vector _resp = null;
      try
      {
         _resp = _getsyncRAMAUTHCIInvoke1(new Object[] { parameters }).invoke();
      } catch (final WebServicesFault wsf)
      {
         wsf.getUserException();
         throw wsf;
      }
      try
      {
         // A response that is not already a SyncRAMAUTHCIResponseType is handed to convert in the
         // catch block; an empty response Vector ends in the exception from the second get(0).
         return (SyncRAMAUTHCIResponseType) ((ParamValue) _resp.get(0)).getValue();
      } catch (final Exception e)
      {
         return (SyncRAMAUTHCIResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(), SyncRAMAUTHCIResponseType.class);
      }
   }

   /**
    * Update descriptor, filled by the static block together with the other four.
    */
   private static OperationDesc _updateRAMAUTHCIOperation2 = null;

   /**
    * Builds the update descriptor: UpdateRAMAUTHCI element of UpdateRAMAUTHCIType in,
    * UpdateRAMAUTHCIResponse element of UpdateRAMAUTHCIResponseType out, with the shared action
    * URI and document/literal settings.
    */
   private static OperationDesc _getupdateRAMAUTHCIOperation2()
   {
      final ParameterDesc _params2[] = { new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCI"),
         (byte) 1,
         QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIType"),
         UpdateRAMAUTHCIType.class,
         false,
         false,
         false,
         false,
         true,
         false)
        };

      _params2[0].setOption("partName", "UpdateRAMAUTHCI");
      _params2[0].setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMAUTHCI");

      final ParameterDesc _returnDesc2 = new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIResponse"),
         (byte) 2,
         QNameTable.createQName("http://www.ibm.com/maximo", "UpdateRAMAUTHCIResponseType"),
         UpdateRAMAUTHCIResponseType.class,
         true,
         false,
         false,
         false,
         true,
         false);
      _returnDesc2.setOption("partName", "UpdateRAMAUTHCIResponse");
      _returnDesc2.setOption("partQNameString", "{http://www.ibm.com/maximo}UpdateRAMAUTHCIResponse");

      final FaultDesc _faults2[] = new FaultDesc[0];

      _updateRAMAUTHCIOperation2 = new OperationDesc(
         "updateRAMAUTHCI",
         QNameTable.createQName("", "UpdateRAMAUTHCI"),
         _params2,
         _returnDesc2,
         _faults2,
         "urn:processDocument");
      _updateRAMAUTHCIOperation2.setOption(
         "inputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "UpdateRAMAUTHCIRequest"));
      _updateRAMAUTHCIOperation2.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
      _updateRAMAUTHCIOperation2.setOption("buildNum", "cf170819.19");
      _updateRAMAUTHCIOperation2.setOption(
         "ServiceQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
      _updateRAMAUTHCIOperation2.setOption(
         "outputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "UpdateRAMAUTHCIResponse"));
      _updateRAMAUTHCIOperation2.setOption(
         "portTypeQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
      _updateRAMAUTHCIOperation2.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
      _updateRAMAUTHCIOperation2.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
      return _updateRAMAUTHCIOperation2;
   }

   /**
    * Slot 2 of messageContexts, for the update template.
    */
   private int _updateRAMAUTHCIIndex2 = 2;

   /**
    * Builds the update template on first use in slot 2, then hands out a fresh clone per call. The
    * check and the store run under the stub's lock, so the other operations' factories wait while
    * one of them runs.
    */
   private synchronized Invoke _getupdateRAMAUTHCIInvoke2(final Object[] parameters)
      throws WebServicesFault
   {
      MessageContext mc = super.messageContexts[_updateRAMAUTHCIIndex2];
      if (mc == null)
      {
         mc = new MessageContext(super.engine);
         mc.setOperation(_updateRAMAUTHCIOperation2);
         mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
         mc.setEncodingStyle("");
         mc.setProperty("send_type_attr", false);
         mc.setProperty("sendMultiRefs", false);
         super.primeMessageContext(mc);
         super.messageContexts[_updateRAMAUTHCIIndex2] = mc;
      }
      try
      {
         mc = (MessageContext) mc.clone();
      } catch (final CloneNotSupportedException cnse)
      {
         throw WebServicesFault.makeFault(cnse);
      }
      return new Invoke(this, super.connection, mc, parameters);
   }

   /**
    * Sends an update request. A null cachedEndpoint stops the call before any network work, and a
    * fault from the server or from cloning reaches the caller as WebServicesFault.
    */
   @Override
   public UpdateRAMAUTHCIResponseType updateRAMAUTHCI(final UpdateRAMAUTHCIType parameters) throws RemoteException
   {
      if (super.cachedEndpoint == null)
      {
         throw new NoEndPointException();
      }
      Vector _resp = null;
      try
      {
         _resp = _getupdateRAMAUTHCIInvoke2(new Object[] { parameters }).invoke();
      } catch (final WebServicesFault wsf)
      {
         wsf.getUserException();
         throw wsf;
      }
      try
      {
         // The direct cast is tried first; convert is used only when the cast fails.
         return (UpdateRAMAUTHCIResponseType) ((ParamValue) _resp.get(0)).getValue();
      } catch (final Exception e)
      {
         return (UpdateRAMAUTHCIResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(), UpdateRAMAUTHCIResponseType.class);
      }
   }

   /**
    * Create descriptor; null until the static initializer runs.
    */
   private static OperationDesc _createRAMAUTHCIOperation3 = null;

   /**
    * Builds the create descriptor: CreateRAMAUTHCI element of CreateRAMAUTHCIType in,
    * CreateRAMAUTHCIResponse element of CreateRAMAUTHCIResponseType out, with no declared faults.
    */
   private static OperationDesc _getcreateRAMAUTHCIOperation3()
   {
      final ParameterDesc _params3[] = { new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCI"),
         (byte) 1,
         QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIType"),
         CreateRAMAUTHCIType.class,
         false,
         false,
         false,
         false,
         true,
         false)
        };

      _params3[0].setOption("partName", "CreateRAMAUTHCI");
      _params3[0].setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMAUTHCI");

      final ParameterDesc _returnDesc3 = new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIResponse"),
         (byte) 2,
         QNameTable.createQName("http://www.ibm.com/maximo", "CreateRAMAUTHCIResponseType"),
         CreateRAMAUTHCIResponseType.class,
         true,
         false,
         false,
         false,
         true,
         false);
      _returnDesc3.setOption("partName", "CreateRAMAUTHCIResponse");
      _returnDesc3.setOption("partQNameString", "{http://www.ibm.com/maximo}CreateRAMAUTHCIResponse");

      final FaultDesc _faults3[] = new FaultDesc[0];

      _createRAMAUTHCIOperation3 = new OperationDesc(
         "createRAMAUTHCI",
         QNameTable.createQName("", "CreateRAMAUTHCI"),
         _params3,
         _returnDesc3,
         _faults3,
         "urn:processDocument");
      _createRAMAUTHCIOperation3.setOption(
         "inputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "CreateRAMAUTHCIRequest"));
      _createRAMAUTHCIOperation3.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
      _createRAMAUTHCIOperation3.setOption("buildNum", "cf170819.19");
      _createRAMAUTHCIOperation3.setOption(
         "ServiceQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
      _createRAMAUTHCIOperation3.setOption(
         "outputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "CreateRAMAUTHCIResponse"));
      _createRAMAUTHCIOperation3.setOption(
         "portTypeQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
      _createRAMAUTHCIOperation3.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
      _createRAMAUTHCIOperation3.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
      return _createRAMAUTHCIOperation3;
   }

   /**
    * Slot 3 of messageContexts, for the create template.
    */
   private int _createRAMAUTHCIIndex3 = 3;

   /**
    * Builds the create template on first use in slot 3 and clones it per call. Building a second
    * stub instance starts with an empty array, so each instance primes its own create template
    * once.
    */
   private synchronized Invoke _getcreateRAMAUTHCIInvoke3(final Object[] parameters)
      throws WebServicesFault
   {
      MessageContext mc = super.messageContexts[_createRAMAUTHCIIndex3];
      if (mc == null)
      {
         mc = new MessageContext(super.engine);
         mc.setOperation(_createRAMAUTHCIOperation3);
         mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
         mc.setEncodingStyle("");
         mc.setProperty("send_type_attr", false);
         mc.setProperty("sendMultiRefs", false);
         super.primeMessageContext(mc);
         super.messageContexts[_createRAMAUTHCIIndex3] = mc;
      }
      try
      {
         mc = (MessageContext) mc.clone();
      } catch (final CloneNotSupportedException cnse)
      {
         throw WebServicesFault.makeFault(cnse);
      }
      return new Invoke(this, super.connection, mc, parameters);
   }

   /**
    * Sends a create request and returns the typed response. The request bean goes out unchanged as
    * the only element of the parameter array.
    */
   @Override
   public CreateRAMAUTHCIResponseType createRAMAUTHCI(final CreateRAMAUTHCIType parameters) throws RemoteException
   {
      if (super.cachedEndpoint == null)
      {
         throw new NoEndPointException();
      }
      Vector _resp = null;
      try
      {
         _resp = _getcreateRAMAUTHCIInvoke3(new Object[] { parameters }).invoke();
      } catch (final WebServicesFault wsf)
      {
         wsf.getUserException();
         throw wsf;
      }
      try
      {
         // The first element of the response Vector carries the return part; a null value is
         // returned as null, and a value of another type goes through convert.
         return (CreateRAMAUTHCIResponseType) ((ParamValue) _resp.get(0)).getValue();
      } catch (final Exception e)
      {
         return (CreateRAMAUTHCIResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(), CreateRAMAUTHCIResponseType.class);
      }
   }

   /**
    * Delete descriptor, the last of the five static descriptors.
    */
   private static OperationDesc _deleteRAMAUTHCIOperation4 = null;

   /**
    * Builds the delete descriptor: DeleteRAMAUTHCI element of DeleteRAMAUTHCIType in,
    * DeleteRAMAUTHCIResponse element of DeleteRAMAUTHCIResponseType out, document/literal with the
    * shared action URI.
    */
   private static OperationDesc _getdeleteRAMAUTHCIOperation4()
   {
      final ParameterDesc _params4[] = { new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCI"),
         (byte) 1,
         QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIType"),
         DeleteRAMAUTHCIType.class,
         false,
         false,
         false,
         false,
         true,
         false)
        };

      _params4[0].setOption("partName", "DeleteRAMAUTHCI");
      _params4[0].setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMAUTHCI");

      final ParameterDesc _returnDesc4 = new ParameterDesc(
         QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIResponse"),
         (byte) 2,
         QNameTable.createQName("http://www.ibm.com/maximo", "DeleteRAMAUTHCIResponseType"),
         DeleteRAMAUTHCIResponseType.class,
         true,
         false,
         false,
         false,
         true,
         false);
      _returnDesc4.setOption("partName", "DeleteRAMAUTHCIResponse");
      _returnDesc4.setOption("partQNameString", "{http://www.ibm.com/maximo}DeleteRAMAUTHCIResponse");

      final FaultDesc _faults4[] = new FaultDesc[0];

      _deleteRAMAUTHCIOperation4 = new OperationDesc(
         "deleteRAMAUTHCI",
         QNameTable.createQName("", "DeleteRAMAUTHCI"),
         _params4,
         _returnDesc4,
         _faults4,
         "urn:processDocument");
      _deleteRAMAUTHCIOperation4.setOption(
         "inputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "DeleteRAMAUTHCIRequest"));
      _deleteRAMAUTHCIOperation4.setOption("targetNamespace", "http://www.ibm.com/maximo/wsdl/RAMAUTHCI");
      _deleteRAMAUTHCIOperation4.setOption("buildNum", "cf170819.19");
      _deleteRAMAUTHCIOperation4.setOption(
         "ServiceQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
      _deleteRAMAUTHCIOperation4.setOption(
         "outputMessageQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "DeleteRAMAUTHCIResponse"));
      _deleteRAMAUTHCIOperation4.setOption(
         "portTypeQName",
         QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCIPortType"));
      _deleteRAMAUTHCIOperation4.setUse(com.ibm.ws.webservices.engine.enumtype.Use.LITERAL);
      _deleteRAMAUTHCIOperation4.setStyle(com.ibm.ws.webservices.engine.enumtype.Style.DOCUMENT);
      return _deleteRAMAUTHCIOperation4;
   }

   /**
    * Slot 4, the last index that the five-element messageContexts array allows.
    */
   private int _deleteRAMAUTHCIIndex4 = 4;

   /**
    * Builds the delete template on first use in slot 4 and returns an Invoke over a clone of it. A
    * clone failure is turned into a WebServicesFault here, before anything is sent.
    */
   private synchronized Invoke _getdeleteRAMAUTHCIInvoke4(final Object[] parameters)
      throws WebServicesFault
   {
      MessageContext mc = super.messageContexts[_deleteRAMAUTHCIIndex4];
      if (mc == null)
      {
         mc = new MessageContext(super.engine);
         mc.setOperation(_deleteRAMAUTHCIOperation4);
         mc.setUseSOAPAction(true);
         mc.setSOAPActionURI("urn:processDocument");
         mc.setEncodingStyle("");
         mc.setProperty("send_type_attr", false);
         mc.setProperty("sendMultiRefs", false);
         super.primeMessageContext(mc);
         super.messageContexts[_deleteRAMAUTHCIIndex4] = mc;
      }
      try
      {
         mc = (MessageContext) mc.clone();
      } catch (final CloneNotSupportedException cnse)
      {
         throw WebServicesFault.makeFault(cnse);
      }
      return new Invoke(this, super.connection, mc, parameters);
   }

   /**
    * Sends a delete request. The endpoint check, fault rethrow and two-step unwrapping match the
    * other four operations, with DeleteRAMAUTHCIResponseType as the target.
    */
   @Override
   public DeleteRAMAUTHCIResponseType deleteRAMAUTHCI(final DeleteRAMAUTHCIType parameters) throws RemoteException
   {
      if (super.cachedEndpoint == null)
      {
         throw new NoEndPointException();
      }
      Vector _resp = null;
      try
      {
         _resp = _getdeleteRAMAUTHCIInvoke4(new Object[] { parameters }).invoke();
      } catch (final WebServicesFault wsf)
      {
         wsf.getUserException();
         throw wsf;
      }
      try
      {
         // An empty response Vector makes both this get(0) and the one in the catch block throw,
         // and the second exception propagates to the caller.
         return (DeleteRAMAUTHCIResponseType) ((ParamValue) _resp.get(0)).getValue();
      } catch (final Exception e)
      {
         return (DeleteRAMAUTHCIResponseType) super.convert(((ParamValue) _resp.get(0)).getValue(), DeleteRAMAUTHCIResponseType.class);
      }
   }

   /**
    * Fills the five static descriptors when the class is initialized. This block must stay below
    * the descriptor field declarations: static initializers run in textual order, so if it came
    * first, each field's = null initializer would run afterwards and wipe the descriptor, leaving
    * every template bound to a null operation.
    */
   static
   {
      _staticInit();
   }

   /**
    * The builders do not depend on one another, so the order of these calls does not matter. Each
    * builder already sets its own field and returns the same object, which is assigned here a
    * second time.
    */
   private static void _staticInit()
   {
      RAMAUTHCISOAP11BindingStub._deleteRAMAUTHCIOperation4 = _getdeleteRAMAUTHCIOperation4();
      RAMAUTHCISOAP11BindingStub._updateRAMAUTHCIOperation2 = _getupdateRAMAUTHCIOperation2();
      RAMAUTHCISOAP11BindingStub._createRAMAUTHCIOperation3 = _getcreateRAMAUTHCIOperation3();
      RAMAUTHCISOAP11BindingStub._syncRAMAUTHCIOperation1 = _getsyncRAMAUTHCIOperation1();
      RAMAUTHCISOAP11BindingStub._queryRAMAUTHCIOperation0 = _getqueryRAMAUTHCIOperation0();
   }
}
