/*
 * Project is an RDF resource type built on AbstractRdfResource. It has constructors keyed by a
 * resource type name, optionally with an id, a request or a response. It also has a static
 * converter from a QueryResult to a list of projects, validation, and accessors for title,
 * description, creator, parent, created time and contexts. Every constructor and method body
 * throws java.lang.Error as its first action, so no instance is produced, no accessor returns, and
 * no state is ever shared between calls. Error is unchecked and not a subclass of Exception, so
 * handlers written as catch (Exception e) or catch (IOException e) around these calls do not
 * intercept it.
 */
package com.ibm.team.lpa.rdf;

import com.ibm.team.lpa.common.jfs.resources.AbstractRdfResource;
import com.ibm.team.lpa.common.jfs.resources.QueryResult;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.Model;
import unnamed.Resource;

// Every member fails at runtime with the compiler's unresolved-problem error.
public class Project extends AbstractRdfResource {
    /**
     * The type name is never read, so null, empty or duplicate names all end the same way. The
     * Error leaves before the superclass constructor runs, so no AbstractRdfResource state is set
     * up for the caller to observe.
     */
    public Project(final String resourceTypeName) {
        if (true) {
            throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type Project must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDatatype cannot be resolved\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
        }
        super(null);
    }

    /**
     * Neither the type name nor the id is inspected. Any combination, including nulls, raises the
     * same Error, and no lookup by id takes place.
     */
    public Project(final String resourceTypeName, final String id) {
        if (true) {
            throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type Project must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDatatype cannot be resolved\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
        }
        super(null);
    }

    /**
     * Callers must handle the declared checked HttpException and IOException, yet neither is
     * raised here. The Error is thrown first, and the request argument is never read, so its
     * content is left as it was passed in.
     */
    public Project(final String resourceTypeName, final HttpRequest requestIn)
    throws HttpException, IOException {
        if (true) {
            throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type Project must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDatatype cannot be resolved\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
        }
        super(null);
    }

    /**
     * Like the request variant, this declares HttpException and IOException but throws the
     * unchecked Error first. The response argument is never read, so nothing in it is consumed or
     * changed.
     */
    public Project(final String resourceTypeName, final HttpResponse responseIn)
    throws HttpException, IOException {
        if (true) {
            throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type Project must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDatatype cannot be resolved\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
        }
        super(null);
    }

    /**
     * The id and request are both ignored. The outcome is the same Error whatever their values,
     * and the declared checked exceptions never reach the caller from this body.
     */
    public Project(final String resourceTypeName, final String id, final HttpRequest requestIn)
    throws HttpException, IOException {
        if (true) {
            throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type Project must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDatatype cannot be resolved\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
        }
        super(null);
    }

    /**
     * The id and response are both ignored. The same Error is raised before any argument is used,
     * so a null response causes no NullPointerException here.
     */
    public Project(final String resourceTypeName, final String id, final HttpResponse responseIn)
    throws HttpException, IOException {
        if (true) {
            throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe type Project must implement the inherited abstract method AbstractResource.getResponseEntity(HttpRequest)\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDatatype cannot be resolved\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
        }
        super(null);
    }

    /**
     * This overrides the superclass accessor, but its body can only run on an existing Project.
     * The constructors above never complete, so such an instance cannot come from them.
     */
    @Override
    public Resource getResourceType() {
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n");
    }

    /**
     * No model is built or cached. Each call throws, so callers cannot rely on receiving a model,
     * not even null.
     */
    public Model getModel() {
        throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n");
    }

    /**
     * Because this is static, it can be called without an instance. The queryResult is never
     * inspected: a null, empty or populated result all raise the same Error instead of returning a
     * list, empty or otherwise. The declared IOException is not what callers see.
     */
    public static List<Project> getProjectRecords(final QueryResult queryResult)
    throws IOException {
        throw new Error("Unresolved compilation problems: \n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDateTime cannot be resolved to a type\n\tXSDDatatype cannot be resolved\n");
    }

    /**
     * This overrides the superclass validation hook. It declares IOException, yet the unchecked
     * Error reaches callers instead, so code that treats an IOException as a failed validation
     * will not see one.
     */
    @Override
    public void validate()
    throws IOException {
        throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tNLS cannot be resolved\n\tProperty cannot be resolved to a type\n");
    }

    /**
     * Nothing is stored. The title argument, including null or an empty string, is discarded when
     * the Error is thrown.
     */
    public void setTitle(final String title) {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * No title is returned, not even null. Callers that expect a default value get the Error
     * instead.
     */
    public String getTitle() {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * The description argument is discarded unread. The Error is raised whatever value is passed.
     */
    public void setDescription(final String description) {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * This never yields a description or null. Every call ends with the Error.
     */
    public String getDescription() {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * The creator string is not recorded. The Error is thrown whatever value is supplied.
     */
    public void setCreator(final String creator) {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * No creator value is produced. Every call throws.
     */
    public String getCreator() {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * The parent string is not recorded, so no link to another resource is created.
     */
    public void setParent(final String parent) {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * No parent value is returned. Every call throws.
     */
    public String getParent() {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * This setter takes a Calendar, while the matching getter below is declared to return String.
     * Neither performs any conversion, because both throw as their first action.
     */
    public void setCreated(final Calendar created) {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * No created time is formatted or returned. The Error is thrown on every call.
     */
    public String getCreated() {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * Contexts are list-valued, added one at a time, while the other fields use set methods. Here
     * nothing is added, and a duplicate or null context gets the same Error as any other value.
     */
    public void addContext(final String context) {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }

    /**
     * No list is returned, not even an empty one. Callers iterating the result never reach the
     * loop.
     */
    public List<String> getContexts() {
        throw new Error("Unresolved compilation problem: \n\tProperty cannot be resolved to a type\n");
    }
}
