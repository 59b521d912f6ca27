/*
 * Represents one index entry as an RDF resource built on AbstractRdfResource, and keeps the
 * entry's name separate from its about URI. Seven constructors cover the ways an entry can be
 * created: from stored resource content, from a bare name, from a name and an about, or from a
 * name plus an HTTP request or response, with or without an about. Paired accessors read and write
 * the indexed resource and the parent. getResourceType and validate override hooks of the base
 * class, and getModel exposes the RDF Model behind the entry.
 */
package com.ibm.team.lpa.rdf;

import com.ibm.team.lpa.common.jfs.resources.AbstractRdfResource;
import com.ibm.team.lpa.resources.IResourceContent;

import java.io.IOException;

import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.Model;
import unnamed.Resource;

/**
 * An RDF resource that represents an entry in an index. Entries are named by a
 * resource name, which is different from their about.
 */
public class IndexEntry extends AbstractRdfResource {

    /**
     * Return the unique name used for an entry pointing to the specified
     * resource URI.
     */
    public static String getEntryName(String resourceUri) {
        // Static, so a name can be derived from a resource URI without creating an IndexEntry
        // first.
        throw new Error("Unresolved compilation problems: \n\tHTTP cannot be resolved\n\tHTTP cannot be resolved\n");
    }

    /**
     * @param resource
     *            a resource containing serialized representation/content of an
     *            index
     */
    public IndexEntry(IResourceContent resource) throws IOException {
        // Declares IOException, so building from stored content can fail with a checked I/O error
        // that callers must catch or declare.
        super(null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type IndexEntry must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tThe method getContentAs(Class<Resource>) from the type IResourceContent refers to the missing type Resource\n\tResource cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * create an index entry for the specified resourceName
     */
    public IndexEntry(String resourceName) {
        // Takes only the entry name; the about is not supplied by the caller in this overload.
        super(null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type IndexEntry must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tThe method getContentAs(Class<Resource>) from the type IResourceContent refers to the missing type Resource\n\tResource cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * create an index entry for an entry named resourceName in about
     */
    public IndexEntry(String resourceName, String about) {
        // Takes the name and the about as two separate strings, matching the class rule that the
        // two differ.
        super(null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type IndexEntry must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tThe method getContentAs(Class<Resource>) from the type IResourceContent refers to the missing type Resource\n\tResource cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * create an index entry named resourceName from an HTTP request
     */
    public IndexEntry(String resourceName, HttpRequest request) throws HttpException, IOException {
        // Declares both HttpException and IOException, so callers must handle a protocol failure
        // as well as an I/O failure when building from a request.
        super(null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type IndexEntry must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tThe method getContentAs(Class<Resource>) from the type IResourceContent refers to the missing type Resource\n\tResource cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * create an index entry named resourceName from an HTTP response
     */
    public IndexEntry(String resourceName, HttpResponse response) throws HttpException, IOException {
        // Mirrors the request overload but takes an HttpResponse, with the same two checked
        // exceptions.
        super(null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type IndexEntry must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tThe method getContentAs(Class<Resource>) from the type IResourceContent refers to the missing type Resource\n\tResource cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * create an index entry named resourceName in about from an HTTP request
     */
    public IndexEntry(String resourceName, String about, HttpRequest request) throws HttpException, IOException {
        // Combines an explicit about with an HttpRequest and declares the same HttpException and
        // IOException as the shorter request overload.
        super(null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type IndexEntry must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tThe method getContentAs(Class<Resource>) from the type IResourceContent refers to the missing type Resource\n\tResource cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * create an index entry named resourceName in about from an HTTP response
     */
    public IndexEntry(String resourceName, String about, HttpResponse response) throws HttpException, IOException {
        // Combines an explicit about with an HttpResponse and declares the same two checked
        // exceptions as the shorter response overload.
        super(null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type IndexEntry must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tThe method getContentAs(Class<Resource>) from the type IResourceContent refers to the missing type Resource\n\tResource cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * @return the RDF {@link Resource} for whatever instance the index is for.
     */
    public Resource getIndexedResource() {
        // Returns an RDF Resource of the same type that setIndexedResource accepts, so a value
        // read here can be passed back unchanged.
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n");
    }

    /**
     * Counterpart of getIndexedResource. It takes the RDF Resource object itself, unlike
     * setParent, which takes a URI string.
     */
    public void setIndexedResource(Resource resource) {
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * Return the parent of the current index entry.
     */
    public Resource getParent() {
        // Returns the parent as a Resource, although setParent accepts only the parent's URI as a
        // String.
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tRDFNode cannot be resolved to a type\n\tResource cannot be resolved to a type\n");
    }

    /**
     * Sets the about of the parent of this index entry as the parentUri.
     */
    public void setParent(String parentUri) {
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * Overrides the base-class hook that reports the RDF type of this resource; the result is a
     * Resource, not a URI string.
     */
    @Override
    public Resource getResourceType() {
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n");
    }

    /**
     * Public, so code outside the class can reach the RDF Model that holds this entry's
     * statements.
     */
    public Model getModel() {
        throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * Overrides the validation hook of AbstractRdfResource; it may throw IOException, which
     * callers must catch or declare.
     */
    @Override
    public void validate() throws IOException {
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n");
    }
}
