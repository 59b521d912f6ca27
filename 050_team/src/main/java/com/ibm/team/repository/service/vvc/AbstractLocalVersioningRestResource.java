package com.ibm.team.repository.service.vvc;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ChangeSetResourceRequestBeans;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ComponentDataBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationBean;
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationDataBean;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract implementation of REST resources interface. Sub-classes should
 * handle the functionality required.<br/>
 *
 * See {@link ILocalVersioningRestResource}
 */
public class AbstractLocalVersioningRestResource implements ILocalVersioningRestResource{

	// Cached reference to local resource context
	private final ILocalVersioningRestService serviceContext;

	/**
	 * The content type for all responses.
	 */
	public static final String JSON_CONTENT_TYPE = HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString());

	/**
	 * Constructor.
	 * @param serviceContext The REST service context. Not <code>null</code>.
	 */
	public AbstractLocalVersioningRestResource(ILocalVersioningRestService serviceContext) {
		// The context is stored without a null check. A null context only fails, with a
		// NullPointerException, when a getter below first delegates to it.
		this.serviceContext = serviceContext;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource#perform_GET(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void perform_GET(String resourceId, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Every verb answers 501 Not Implemented until a subclass overrides it. The static
		// canHandleResource cannot be overridden, only hidden, so a dispatcher must call it
		// through the concrete subclass.
		ServerHttpUtil.sendError(response,  HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource#perform_POST(java.lang.String, javax.servlet.http.HttpServletRequest, java.lang.String, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void perform_POST(String resourceId, HttpServletRequest request, String data, HttpServletResponse response) throws IOException {
		// Same 501 default as GET. The posted data is never read here.
		ServerHttpUtil.sendError(response,  HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource#perform_PUT(java.lang.String, javax.servlet.http.HttpServletRequest, java.lang.String, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void perform_PUT(String resourceId, HttpServletRequest request, String data, HttpServletResponse response) throws IOException {
		// Same 501 default as GET. The data passed in is ignored.
		ServerHttpUtil.sendError(response,  HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	/**
	 * Determines whether this resource class can handle the given resource.
	 * <p>Derived classes for each REST resource can provide their own version of this routine to
	 *    indicate whether they are able to process a particular resource URI.</p>
	 * @param resourceId The resource the client wants to access
	 * @return <code>true</code> or <code>false</code>
	 */
	public static boolean canHandleResource(String resourceId) {
		// base class should return false as no-one should use this class.
		return false;
	}

	/**
	 * @return <code>true</code> if this application knows about, and cares about, configurations; <code>false</code> otherwise.
	 */
	protected boolean isApplicationConfigurationAware() {
		// This reads the process-wide server description, not the service context, so every
		// resource instance gets the same answer.
		return SimpleServerDescription.INSTANCE.isConfigurationAware();
	}

	/**
	 * @return an instance of {@link ILocalConfigurationManagementService} which can be used to process
	 *         REST-resource requests.
	 */
	protected ILocalConfigurationManagementService getConfigManagementService() {
		// This and the getters below are pure delegation to the cached context. Any null or
		// exception comes straight from it.
		return serviceContext.getConfigManagementService();
	}

	/**
	 * @return an instance of {@link IInternalConfigurationManagementService} which can be used to process
	 *         REST-resource requests.
	 */
	protected IInternalConfigurationManagementService getInternalConfigManagementService() {
		return serviceContext.getInternalConfigManagementService();
	}

	/**
	 * @return an instance of {@link IConfigurationManagementService} which can be used to process
	 *         REST-resource requests.
	 */
	protected IConfigurationManagementService getConfigAwareManagementService() {
		return serviceContext.getConfigAwareManagementService();
	}

	/**
	 * @param configurationUri - the configuration to open.
	 * @return an instance of {@link ConfigurationDataBean} which can be used to process
	 *         REST-resource requests.
	 * @throws TeamRepositoryException if an error occurs
	 */
	protected ConfigurationDataBean getConfigurationDataBean(String configurationUri) throws TeamRepositoryException {
		// Lookup and failure handling for an unknown URI are left entirely to the context.
		return serviceContext.getLocalConfigurationData(configurationUri);
	}

	/**
	 * @param configurationUris - the configurations to open.
	 * @return a map of {@link ConfigurationDataBean} which can be used to process
	 *         REST-resource requests.
	 * @throws TeamRepositoryException if an error occurs
	 */
	protected  Map <String, ConfigurationDataBean >  getConfigurationDataBeans(List<String> configurationUris) throws TeamRepositoryException {
		return serviceContext.getLocalConfigurationsData(configurationUris);
	}

	/**
	 * @param changeSetUri - the change set to open.
	 * @param includeVersions - set <code>true</code> if the versions should be included.
	 * @param includeInitialParentVersions - set <code>true</code> if the initial parent versions should be included.
	 * @param includeCommittedChangeSetsOnly - set <code>true</code> if the committed change sets should be included only.
	 * @param includeMergeFrom - set <code>true</code> if the mergeFrom should be included
	 * @return an instance of {@link ChangeSetDataBean} which can be used to process
	 *         REST-resource requests.
	 * @throws TeamRepositoryException if an error occurs
	 */
	protected ChangeSetDataBean getChangeSetDataBean(String changeSetUri,
			boolean includeVersions,
			boolean includeInitialParentVersions,
			boolean includeCommittedChangeSetsOnly,
			boolean includeMergeFrom
			) throws TeamRepositoryException {
		// The four flags are passed through in the same order as declared. Swapping two booleans
		// here would compile but change which extras are loaded.
		return serviceContext.getChangeSetData(changeSetUri,
				includeVersions,
				includeInitialParentVersions,
				includeCommittedChangeSetsOnly,
				includeMergeFrom
				);
	}

	/**
	 * @param changeSetRequestBeans - the change set request data.
	 * @return a map of {@link ChangeSetDataBean} including extras.
	 * @throws TeamRepositoryException if an error occurs
	 */
	protected  Map <String, ChangeSetDataBean >  getChangeSetDataBeans(ChangeSetResourceRequestBeans changeSetRequestBeans) throws TeamRepositoryException {
		// This overload takes a request bean that carries per-change-set options. The Collection
		// overload below has no options.
		return serviceContext.getChangeSetDatasWithExtras(changeSetRequestBeans);
	}

	/**
	 * @param changeSetUris - the change sets to open.
	 * @return a map of {@link ChangeSetDataBean}.
	 * @throws TeamRepositoryException if an error occurs
	 */
	protected  Map <String, ChangeSetDataBean >  getChangeSetDataBeans(Collection<String> changeSetUris) throws TeamRepositoryException {
		// The map is keyed by String as returned by the context. Duplicate URIs in the collection
		// can only yield one entry per key.
		return serviceContext.getChangeSetDatas(changeSetUris);
	}

	/**
	 * @param configurationSpace - the configuration space to open.
	 * @return the {@link UUID} of the component.
	 * @throws TeamRepositoryException if an error occurs.
	 */
	protected UUID getComponentId(String configurationSpace)
			throws TeamRepositoryException {
		return serviceContext.getComponentId(configurationSpace);
	}

	/**
	 * @param componentUri - the component to open.
	 * @return an instance of {@link ComponentDataBean} which can be used to process
	 *         REST-resource requests.
	 * @throws TeamRepositoryException if an error occurs
	 */
	protected ComponentDataBean getComponentDataBean(String componentUri) throws TeamRepositoryException {
		return serviceContext.getComponentData(componentUri);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource#getRequestConfigurationData(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public ConfigurationBean getRequestConfigurationData(HttpServletRequest request) throws ParseException, IOException {
		// Under the servlet API, getReader throws IllegalStateException if getInputStream was
		// already used on this request. The content length is -1 when the client declared none,
		// and it is passed to the parser as given.
		ConfigurationBean postData = JsonParser.DEFAULT.parse(
				request.getReader(),
				request.getContentLength(),
				ConfigurationBean.class);
		return postData;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource#serializeConfigurationData(javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.String)
	 */
	@Override
	public void serializeConfigurationData(HttpServletResponse response, Object resultData, String contentType) throws SerializeException {

		// A null result writes no body, but the status and Content-Type are still set below.
		if (resultData != null) {
			try {
				// The encoding has to be set before getWriter is called. The servlet API ignores
				// it once the writer has been obtained.
				response.setCharacterEncoding("UTF-8");
				JsonSerializer.DEFAULT.serialize(resultData, response.getWriter());
			} catch (IOException e) {
				// An IOException from getWriter or from writing is rewrapped, so callers only ever
				// see a SerializeException.
				throw new SerializeException(e);
			}
		}

		response.setStatus(HttpServletResponse.SC_OK);
		// A null content type falls back to JSON with UTF-8, which matches the encoding set on the
		// writer above.
		if (contentType == null) {
			contentType = AbstractLocalVersioningRestResource.JSON_CONTENT_TYPE;
		}
		response.setHeader("Content-Type", contentType);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource#serializeComponentData(javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.String)
	 */
	@Override
	public void serializeComponentData(HttpServletResponse response, Object resultData, String contentType) throws SerializeException {

		// Same sequence as serializeConfigurationData: optional UTF-8 JSON body, then status 200
		// and Content-Type.
		if (resultData != null) {
			try {
				response.setCharacterEncoding("UTF-8");
				JsonSerializer.DEFAULT.serialize(resultData, response.getWriter());
			} catch (IOException e) {
				throw new SerializeException(e);
			}
		}

		response.setStatus(HttpServletResponse.SC_OK);
		// A null content type defaults to the JSON UTF-8 header.
		if (contentType == null) {
			contentType = AbstractLocalVersioningRestResource.JSON_CONTENT_TYPE;
		}
		response.setHeader("Content-Type", contentType);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.vvc.rest.ILocalVersioningRestResource#serializeChangeSetData(javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.String)
	 */
	@Override
	public void serializeChangeSetData(HttpServletResponse response, Object resultData, String contentType) throws SerializeException {

		// Same sequence as the other two serializers. A null result still yields status 200 with
		// no body.
		if (resultData != null) {
			try {
				response.setCharacterEncoding("UTF-8");
				JsonSerializer.DEFAULT.serialize(resultData, response.getWriter());
			} catch (IOException e) {
				throw new SerializeException(e);
			}
		}

		response.setStatus(HttpServletResponse.SC_OK);
		// A null content type defaults to the JSON UTF-8 header.
		if (contentType == null) {
			contentType = AbstractLocalVersioningRestResource.JSON_CONTENT_TYPE;
		}
		response.setHeader("Content-Type", contentType);
	}
}
