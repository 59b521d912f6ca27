package com.ibm.team.vvc.server.common.services.jfs;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.ServerObject;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * A Jfs Resource has a uri, a mime-type, and a byte array
 * 
 */
public interface JfsResource {

    /**
     * Name inside the storage area. Together with the storage area's name it is the whole identity
     * used by equals in JfsResourceImpl.
     */
    public String getResourceName();

    /**
     * In JfsResourceImpl this is not stored but derived on each call from the storage name and the
     * resource name.
     */
    public String getStorageUri();

    /**
     * Derived the same way as the storage URI, so it changes whenever the resource name changes,
     * for example after a sync that sees a Location header.
     */
    public String getFrontingUri();

    public JfsStorageArea getStorageArea();

    public String getSecurityContext();

    /**
     * @uml.property name="eTag"
     */
    public String getETag();

    public String getContentType();

    public String getContentEncoding();

    /**
     * Length of the bytes held, not of any Content-Length header. It is 0 when the contents are
     * empty or were set to null.
     */
    public int getContentLength();

    /**
     * @uml.property name="lastModified"
     */
    public Date getLastModified();

    /**
     * @uml.property name="creator"
     */
    public String getCreator();

    /**
     * @uml.property name="created"
     */
    public String getCreated();

    /**
     * Initialize the properties of this JfsResource using values from the
     * response's headers
     * 
     */
    public void sync(HttpResponse response);

    /**
     * Initialize the properties of this JfsResource request's headers
     * 
     */
    public void sync(HttpRequest request);

    /**
     * @return the raw byte array of the resource's contents
     * 
     */
    public byte[] toBytes();

    /**
     *
     * @return the string of the resource's contents (assumes utf-8 encoding)
     * 
     */
    public String toStringContent();

    /**
     * @return an InputStream of the resource's contents
     * 
     */
    public InputStream toInputStream();

    /**
     * Return a JSON object from the contents bytes stream. Throws an exception
     * if the contents type is not json
     * 
     * @return a JSON parsed from the content's byte[], this can throw a runtime
     *         exception
     * 
     */
    public Object toJson() throws ServerRuntimeException;

    /**
     * Return a RDF jena model parsed from the contents byte[]
     * 
     * @return an Object parsed from the content's byte[], this can throw a
     *         runtime exception
     * 
     */
    public Model toRdf() throws ServerRuntimeException;

    /**
     * Loads all the contents byte[] of the stream(zero or more objects) into
     * instantiations of the pojo class provided in the factory. If the system
     * needs to distinguish these objects from each other knowing the "baseNs"
     * this is provided by the Jfs resource's resourceName stableId
     * 
     * @param pojoFactory
     * @return
     * @throws ServerRuntimeException
     */
    public <T extends ServerObject> Collection<T> toRdfToJava(
            RdfSerializer.CreationFactory<T> pojoFactory)
            throws ServerRuntimeException;

    /**
     * Fill in an existing java pojo from the content's byte[] using the
     * <code>baseNs</code>. If the interface annotates objects or fields with
     * nocontrol then those fields will not be touched at all, the value in the
     * rdf is irrelevant if the java model is annotated nocontrol, For instance,
     * dialog-specific triples always have values that don't match the java model
     * because we always need to use simple literals(for joining), and the
     * java-to-rdf use customTypes for the dates and numbers
     * 
     * @throws ServerRuntimeException
     * 
     */
    public void toRdfToJava(Object pojo) throws ServerRuntimeException;

    /**
     * Uses xml annotations to parse the xml contents stream back into the Java
     * object Type
     * 
     * @param Type
     * @return
     * @throws ServerRuntimeException
     * 
     */
    public <T> T toXmlToJava(Class<T> Type) throws ServerRuntimeException;

    /**
     * @return an HttpEntity that can be used to send to a server request object
     *         which will be sent with the content of this resource object
     * 
     */
    public HttpEntity toHttpEntity() throws ServerRuntimeException;
    
    /**
     * Every setContents overload replaces the whole body. In JfsResourceImpl a null argument
     * leaves an empty body, never a null one.
     */
    public void setContents(InputStream inputStream)
            throws ServerRuntimeException;

    /**
     * Accepts bytes of any type despite the parameter name. The content type is left unchanged.
     */
    public void setContents(byte[] json) throws ServerRuntimeException;

    /**
     * Encoded as UTF-8, which matches the decoding in toStringContent.
     */
    public void setContents(String json) throws ServerRuntimeException;

    public void setContents(IJSONSerializable json)
            throws ServerRuntimeException;

    /**
     * May change the content type: in JfsResourceImpl anything other than N-Triples or RDF/XML is
     * switched to RDF/XML so that the type matches the bytes written.
     */
    public void setContents(Model model) throws ServerRuntimeException;

    public void setContentsFromRdfJava(Object objectToSave)
            throws ServerRuntimeException;

    /**
     * Validate this resource has matching properties to this object and all its
     * settable properties also match.
     */
    public boolean deepEquals(JfsResource other);

}
