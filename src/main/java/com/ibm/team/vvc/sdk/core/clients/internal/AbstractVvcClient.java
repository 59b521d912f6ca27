package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.http.internal.HttpUtils;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandler;
import com.ibm.team.vvc.sdk.core.http.internal.VoidResponseHandler;
import com.ibm.team.vvc.sdk.core.models.internal.JsonUtils;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.internal.Logger;
import com.ibm.team.vvc.sdk.util.HttpUtil;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.ModelInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;

/**
 * Base class for all VVC clients.
 */
public abstract class AbstractVvcClient<T extends AbstractModel> extends ExecutorClient
{
    private final Class<T> modelClass;
    
    /**
     * Resolved lazily by getFrontingName. It stays null when the model class has no annotated
     * field, and in that case the lookup runs again on each call.
     */
    private String frontingName;
    
    protected AbstractVvcClient(IRequestExecutor executor, Class<T> modelClass)
    {
        super(executor);
        this.modelClass = modelClass;
    }

    /**
     * The class needs an accessible no-argument constructor. Reflection failures are rethrown
     * unchecked.
     */
    private <M> M newInstance(Class<M> clazz)
    {
        try
        {
            return clazz.newInstance();
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
        catch (InstantiationException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    protected HttpEntity setRequestBody(String content, String contentType, String charset)
    {
        try
        {
            return new StringEntity(content, contentType, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new VvcRuntimeException(e);
        }
    }
    
    protected String getHeaderValue(HttpResponse response, String name)
    {
        Header header = response.getFirstHeader(name);
        if (header != null)
        {
            return header.getValue();
        }
        return null;
    }
    
    protected T get(String url, boolean isRelative)
    {
        return getModel(url, isRelative, modelClass);
    }
    
    protected <V extends AbstractModel> V getModel(String url, boolean isRelative, final Class<V> clazz)
    {
        return doGet(url, isRelative, "application/rdf+xml", new ResponseHandler<V>()
        {
            @Override
            public V handle(HttpRequest request, HttpResponse response)
            {
                // 200 returns the model, 404 returns null, and any other status throws. Callers
                // therefore see null only for a missing resource.
                switch (response.getStatusLine().getStatusCode())
                {
                    case 200:
                    {
                        V model = HttpUtils.deserialize(newInstance(clazz), response);
                        // Headers are applied after deserialization, so Location and ETag from the
                        // response take precedence over values read from the body.
                        processResponseHeaders(request, response, model);
                        return model;
                    }
                    
                    case 404:
                        return null;
                    
                    default:
                        throw new VvcRuntimeException(request, response);
                }
            }
        });
    }
    
    protected JsonNode getJson(String url, boolean isRelative)
    {
        return doGet(url, isRelative, "application/json", new ResponseHandler<JsonNode>()
        {
            @Override
            public JsonNode handle(HttpRequest request, HttpResponse response)
            {
                switch (response.getStatusLine().getStatusCode())
                {
                    case 200:
                        try
                        {
                            return JsonUtils.parseJson(response);
                        }
                        catch (JsonParseException exception)
                        {
                            throw new VvcRuntimeException(exception);
                        }
                        catch (IOException exception)
                        {
                            throw new VvcRuntimeException(exception);
                        }
                    
                    case 404:
                        return null;
                        
                    default:
                        throw new VvcRuntimeException(request, response);
                }
            }
        });
    }
    
    protected void processResponseHeaders(HttpRequest request, HttpResponse response, AbstractModel model)
    {
        String location = HttpUtil.getHeaderValue(response, "Location", request);
        if (location != null)
        {
            // A model created with a new URI always takes the Location value. Otherwise the URI
            // changes only when it differs, and the change is logged. getUri must be non-null on
            // that path.
            if (model.isCreateNewUriSet())
            {
                model.setUri(location);
            }
            else if (!model.getUri().equals(location))
            {
                // The server has reported that the model is in a different location.
                Logger.info("Changed URI from %s to %s in response to %s", model.getUri(), location, request.getRequestLine());
                model.setUri(location);
            }
        }
        
        // ETag and modified date are reset from every response. A later update then sends the
        // current ETag rather than the one read earlier.
        model.setETag(HttpUtil.getHeaderValue(response, "ETag", request));
        model.setModified(HttpUtil.getResponseHeaderDateValue(response, "Last-Modified", true, request));
    }
    
    protected void update(String url, boolean isRelative, final AbstractModel model)
    {
        doPut(url, isRelative, model.getETag(), model.serializeToEntity(), new VoidResponseHandler()
        {
            @Override
            public void handle(HttpRequest request, HttpResponse response)
            {
                processResponseHeaders(request, response, model);
            }
        });
    }

    public String create(final T model)
    {
        // The POST goes to the fronting name relative to the service. The returned URI comes from
        // the Location header once processResponseHeaders has run.
        return doPost(model.getFrontingName(), true, model.serializeToEntity(), new PostResponseHandler<String>()
        {
            @Override
            public String getValue(HttpRequest request, HttpResponse response)
            {
                processResponseHeaders(request, response, model);
                return model.getUri();
            }
        });
    }
    
    /**
     * Returns a string representation of the model, good for logging purposes.
     * 
     * @param model The model.
     * @return Returns the formated model.
     */
    public String toString(T model)
    {
        return toStringUri(model.getUri());
    }
    
    /**
     * Returns a string representation of the model URI, good for logging purposes.
     * 
     * @param uri The model URI.
     * @return Returns the formated model URI.
     */
    protected String toStringUri(String uri)
    {
        return uri == null ? "<none>" : new StringBuilder("[").append(uri).append("]").toString();
    }
    
    /**
     * Returns a string representation of the model title, good for logging purposes.
     * 
     * @param title The model title.
     * @return Returns the formatted model title.
     */
    protected String toStringTitle(String title)
    {
        return title == null ? "<none>" : new StringBuilder("\"").append(title).append("\"").toString();
    }

    /**
     * Returns a string representation of a model value, good for logging purposes.
     * 
     * @param value The value.
     * @return Returns the formated value.
     */
    protected String toString(Object value)
    {
        return value == null ? "<none>" : String.valueOf(value);
    }
    
    /**
     * Gets a model by its ID.
     * 
     * @param id The model ID.
     * @return Returns the model, or null if not found.
     */
    public T getById(String id)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id is null");
        }
        
        // For example, fronting name "items" and id "7" give "items/7", which is requested
        // relative to the service.
        String restUrl = new StringBuilder(String.valueOf(getFrontingName())).append('/').append(id).toString();
        return get(restUrl, true);
    }
    
    public synchronized String getFrontingName()
    {
        if (frontingName == null)
        {
            try
            {
                // Only public fields are scanned. If several are annotated, the last one found
                // wins. field.get(null) requires a static field with a non-null value.
                for (Field field : modelClass.getFields())
                {
                    if (field.getAnnotation(AbstractModel.FrontingName.class) != null)
                    {
                        frontingName = field.get(null).toString();
                    }
                }
            }
            catch (IllegalAccessException e)
            {
                // Nop.
            }
        }
        return frontingName;
    }
    
    /**
     * Gets a model by its URI.
     * 
     * @param uri The model URI.
     * @return Returns the model, or null if not found.
     */
    public T get(String uri)
    {
        if (uri == null)
        {
            throw new IllegalArgumentException("uri is null");
        }
        return get(uri, false);
    }
    
    /**
     * Updates a model.
     * 
     * @param model The model.
     */
    public void update(T model)
    {
        update(model.getUri(), false, model);
    }
    
    /**
     * Deletes a model.
     * 
     * @param uri The model URI.
     */
    public void delete(String uri)
    {
        doDelete(uri, false);
    }
    
    /**
     * Deletes a model.
     * 
     * @param id The model ID.
     */
    public void deleteById(String id)
    {
        String restUrl = new StringBuilder(String.valueOf(getFrontingName())).append('/').append(id).toString();
        doDelete(restUrl, true);
    }

    /**
     * Gets the URL for a model from its ID.
     * 
     * @param id The model ID.
     * @return Returns the URL.
     */
    public String getUrlFromId(String id)
    {
        String restUrl = new StringBuilder(String.valueOf(getFrontingName())).append('/').append(id).toString();
        return getFullUrl(restUrl, true);
    }
    
    /**
     * Checks if a model exists at the specified URL.
     * 
     * @param url The URL.
     * @return Returns true if the model exists, or false if the model does not exist.
     */
    public boolean exists(String url)
    {
        return doHead(url, false, new ResponseHandler<Boolean>()
        {
            @Override
            public Boolean handle(HttpRequest request, HttpResponse response)
            {
                // Any status other than 200, including 404 and errors, counts as not existing. No
                // exception is thrown.
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Gets info for a model.
     * 
     * @param url The model URI.
     * @return Returns the info, or null if not found.
     */
    public ModelInfo getInfo(String url)
    {
        return getInfo(url, ModelInfo.class);
    }
    
    protected <I extends ModelInfo> I getInfo(String url, final Class<I> infoClass)
    {
        return doHead(url, false, new ResponseHandler<I>()
        {
            @Override
            public I handle(HttpRequest request, HttpResponse response)
            {
                // Unlike getModel, every non-200 status returns null instead of throwing.
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    I info = newInstance(infoClass);
                    processHeadResponseHeaders(request, response, info);
                    return info;
                }
                return null;
            }
        });
    }
    
    protected void processHeadResponseHeaders(HttpRequest request, HttpResponse response, ModelInfo info)
    {
        info.etag = HttpUtil.getHeaderValue(response, "ETag", request);
        
        // The server may not return a last-modified date which is also valid.
        info.modified = HttpUtil.getResponseHeaderDateValue(response, "Last-Modified", true, request);
    }
}
