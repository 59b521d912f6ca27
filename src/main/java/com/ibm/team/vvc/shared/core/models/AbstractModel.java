/*
 * Base for models that move between client and server as RDF. serialize runs the fullyLoad hook
 * and then hands the object to RdfSerializer, and the serialize* methods wrap that RDF as an
 * RDF/XML HTTP entity. The deserialize* methods take the body out of a request, response or entity
 * and load it back into the same object. A placeholder URI marks an object the server has not yet
 * named, and new resource names are built from a subclass prefix, a caller-supplied id and, in
 * debug mode, a slug taken from the field marked @Slug.
 */
package com.ibm.team.vvc.shared.core.models;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentDate;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfResourceId;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.ServerObject;
import com.ibm.team.vvc.shared.common.util.VvcUri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;

public abstract class AbstractModel implements ServerObject {

	/**
	 * Boolean.getBoolean reads the system property VVC_DEBUG and is true only when it equals true,
	 * ignoring case; it is read once, when the class loads.
	 */
	protected static final boolean DEBUG = Boolean.getBoolean("VVC_DEBUG");

    /**
     * This placeholder means the server has not assigned a URI; isCreateNewUriSet compares against
     * this exact string.
     */
    private static final String URI_NEEDS_TO_BE_ASSIGNED_BY_SERVER = "https://tobeassigned";
    
    /**
     * Maximum length of a generated default resource name; longer names are truncated.
     */
    private static final int MAXIMUM_RESOURCE_NAME_LENGTH = 180;
    
    @RdfResourceId
    protected VvcUri uri = new VvcUri(URI_NEEDS_TO_BE_ASSIGNED_BY_SERVER);

    protected String eTag;
    public String newETag;

    @RdfPersistentUri("http://purl.org/dc/terms/creator")
    public String creator;
    
    @RdfPersistentDate("http://purl.org/dc/terms/created")
    public Date created;

    protected Date modified;

    protected String securityContext;
    
    protected Header[] headersForRequest;
    
    public AbstractModel() {

    }
    
    /**
     * The copy is shallow: the URI object, the Date objects and the header array are shared with
     * the source, so mutating one of them affects both; newETag is not copied.
     */
    protected AbstractModel(AbstractModel source) {
       this.eTag = source.eTag;
       this.creator = source.creator;
       this.created = source.created;
       this.modified = source.modified;
       this.securityContext = source.securityContext;
       this.headersForRequest = source.headersForRequest;
       this.uri = source.uri;
    }

    public void setUri(String uri) {
        // A null argument resets the field to the placeholder instead of storing null, so getUri
        // keeps returning a string.
        if (uri == null) {
            setCreateNewUri();
        } else {
            this.uri = new VvcUri(uri);
        }
    }

    public String getUri() {
        return uri.toString();
    }

    public void setCreateNewUri() {
        this.uri = new VvcUri(URI_NEEDS_TO_BE_ASSIGNED_BY_SERVER);
    }

    public boolean isCreateNewUriSet() {
        // A null uri also counts as unassigned.
        return (uri == null || URI_NEEDS_TO_BE_ASSIGNED_BY_SERVER.equals(uri.toString()));
    }

    private HttpEntity toHttpEntity(Model model) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The abbreviated RDF/XML writer runs with allowBadURIs on, so URIs the writer would
        // otherwise reject do not stop serialization.
        RDFWriter writer = model.getWriter("RDF/XML-ABBREV");
        writer.setProperty("allowBadURIs", Boolean.TRUE);
        writer.write(model, baos, "");
        ByteArrayEntity requestEntity = new ByteArrayEntity(baos.toByteArray());
        requestEntity.setContentType("application/rdf+xml");
        return requestEntity;
    }
    
    public Model serialize() {
        // fullyLoad runs first so subclasses can fill lazily loaded fields before RdfSerializer
        // reads them; the default does nothing.
        this.fullyLoad();
        Model model = RdfSerializer.serialize(this);
        return model;
    }

    public void fullyLoad() {
        // NOOP for subclasses to override if necessary
    }

    public void serializeIntoRequest(HttpEntityEnclosingRequest request) {
        Model model = serialize();
        request.setEntity(toHttpEntity(model));
    }

    public HttpEntity serializeToEntity() {
        Model model = serialize();
        return toHttpEntity(model);
    }

    public void deserializeFromResponse(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        deserializeFromEntity(entity);
    }

    public void deserializeFromRequest(HttpEntityEnclosingRequest request) {
        HttpEntity entity = request.getEntity();
        deserializeFromEntity(entity);
    }

    public void deserializeFromEntity(HttpEntity entity) {
        // A null entity or null content leaves the object unchanged. An IOException or
        // IllegalStateException from reading or loading is rethrown wrapped in a RuntimeException.
        if (entity != null) {
            try {
                InputStream content = entity.getContent();
                if (content != null) {
                    RdfSerializer.load(this, content);
                }
            } catch (IllegalStateException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
    protected StringBuffer addToString() {
        StringBuffer sb = new StringBuffer();
        return sb;
    }
    
    @Override
    public String toString() {
        // Subclasses add detail by overriding addToString; the base version adds nothing.
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName()).append(", uri : ").append(getUri()).append(addToString());
        return sb.toString();
    }
    
    public String getFrontingName() {
        try {
            // getFields covers public fields, inherited ones included, and field.get(null) only
            // works for a static field, so the marked field must be public static. The first
            // marked field found wins, and any reflection error gives null; for BulkMappings the
            // result is bulkmappings.
            Field[] fields = this.getClass().getFields();
            for (Field field : fields) {
                if (field.getAnnotation(FrontingName.class) != null) {
                    return field.get(null).toString();
                }
            }
        } catch (Exception ex) {
            // ignore exception;
        }
        return null;
    }

    /**
     * Builds the prefix plus uniqueId, plus an underscore and the slug in debug mode, cut to 180
     * characters. With the empty base prefix, uniqueId abc and a ChangeSet titled My Title, debug
     * mode gives abc_my-title, and with debug off the result is abc. When the id is long,
     * truncation can cut into uniqueId as well as the slug.
     */
    public String getDefaultResourceNameForNewResource(String uniqueId) {
    	StringBuilder builder = new StringBuilder();
    	builder.append(getDefaultResourceNamePrefix());
		builder.append(uniqueId);
    	if (DEBUG) {
    		String slug = generateSlug();
    		if (slug != null) {
    			builder.append("_").append(slug);
    		}
    	}//infix slug to aid debugging
    	String resourceName = builder.toString();
    	if (resourceName.length() > MAXIMUM_RESOURCE_NAME_LENGTH){
    		resourceName =
    				resourceName.substring(0, MAXIMUM_RESOURCE_NAME_LENGTH);
    	}
    	return resourceName;
    }

	String generateSlug() {
		try {
            // getDeclaredFields sees only fields declared in the runtime class itself, not in its
            // superclasses, so the @Slug field must be declared in the concrete class.
            // setAccessible lets private fields such as ChangeSet.title be read. A null value, no
            // marked field or a reflection error all give null.
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getAnnotation(Slug.class) != null) {
                	field.setAccessible(true);
                    Object value = field.get(this);
                    return value == null ? null : generateSlug(value.toString());
                }
            }
        } catch (Exception ex) {
            // ignore exception;
        }
        return null;
	}
	
	/**
	 * Without a Unicode flag, \w means ASCII letters, digits and underscore, so every other
	 * character except the hyphen is stripped.
	 */
	private final static Pattern NONLATIN = Pattern.compile("[^\\w-]");
	private final static Pattern WHITESPACE = Pattern.compile("[\\s]");

	/**
	 * Whitespace becomes hyphens first; NFD then splits accented letters into a base letter plus a
	 * combining mark, and the mark is removed as a non-word character. For Café Menu the steps
	 * give Café-Menu, then Cafe-Menu, then cafe-menu, while letters with no decomposition, such as
	 * ß, vanish entirely. Lowercasing with a fixed locale gives the same result whatever the
	 * default locale is.
	 */
	protected String generateSlug(String input) {
		if (input == null) return null;
		String nowhitespace = WHITESPACE.matcher(input).replaceAll("-");
		String normalized = Normalizer.normalize(nowhitespace, Normalizer.Form.NFD);
		String slug = NONLATIN.matcher(normalized).replaceAll("");
		slug = slug.toLowerCase(Locale.ENGLISH);
		return slug;
	}

	/**
	 * This method is package-private, so only classes in this package can override it to supply a
	 * prefix; the base uses none.
	 */
	String getDefaultResourceNamePrefix() {
		return "";
	}
    
    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getSecurityContext() {
        return securityContext;
    }

    public void setSecurityContext(String securityContext) {
        this.securityContext = securityContext;
    }

    public Header[] getHeadersForRequest() {
        return headersForRequest;
    }

    public void setHeadersForRequest(Header[] headersForRequest) {
        this.headersForRequest = headersForRequest;
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Slug { }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface FrontingName { }

}
