/*
 * Exposes the validity REST resource at /validity. Most requests are forwarded as JSON POSTs to
 * the validity service found at the Jazz Team Server URI plus "/validity". Content-hash lookups
 * are answered locally by the one registered IContentHashProvider, or forwarded to another
 * application's /validity URL. The REST client and the provider URI are resolved on first use and
 * cached in volatile fields that every forwarding method shares. The functionalUser methods send
 * the same requests through a functional client taken from IValidityProviderServices on each call.
 * RestCallException is either unwrapped to its TeamRepositoryException cause or turned into a
 * RestException carrying the remote response code, depending on the method.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.juno.client.RestCallException;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Header;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceOptions;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.FilteredService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.counters.rest.CountersRestService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.rest.dto.StatusDto;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersionsWithError;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.validity.IValidityProviderServices;
import com.ibm.team.repository.service.validity.IValidityRestService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

@RestResource(
		path = "/validity",
		defaultRequestHeaders = { "Accept: text/json", "content-type: text/json", },
		defaultResponseHeaders = { "content-type: text/json" },
		messages="nls/messages",
		properties = {
		 	@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}', options:'?method=OPTIONS', debugOn:'$R{servletURI}/debug/true?method=POST',debugOff:'$R{servletURI}/debug/false?method=POST'}"),
			@Property(name="RestServlet.allowMethodParam", value="true"),
			@Property(name="BeanContext.beanClassVisibility", value="DEFAULT"),
	     	},
	     filters= { StatusDto.class, CountersRestService.LongFilter.class, CountersRestService.DoubleFilter.class }
) 
@Service(
		requiredServices={IValidityProviderServices.class, IServerDescriptionService.class, IInternalTransactionService.class },
		requiredFilteredServices={
				@FilteredService(service=IServerRenameProgressService.class, filter="(inProgress=false)"),
				@FilteredService(service=IServerModeService.class, filter="(serverMode=application)"),
		}
)
public class ValidityClientService extends JazzDefaultRestResource implements IValidityClientService, IValidityRestService {
		
		// Each constant serves both as the local @RestMethod path and as the suffix appended to
		// the provider URI when forwarding. Changing a value therefore changes the local endpoint
		// and the remote one it calls. Callers that still use the old literal would no longer
		// match.
		public static final String ADD_VALIDITY_PATH="/addValidity";
		public static final String IS_VALID_PATH="/isValid";
		public static final String VALID_TARGET_VERSIONS_PATH="/validTargetVersions";
		public static final String VALID_SOURCE_VERSIONS_PATH="/validSourceVersions";
		public static final String VALID_RELATION_PATH="/validityRelation";
		public static final String ADD_VERSIONS_MAPPING="/addVersionsMapping";
		public static final String VALIDITY_BY_SOURCE_BY_TYPES_PATH="/validityBySourceConceptAndTypes";
		public static final String VALIDITY_BY_TARGET_BY_TYPES_PATH="/validityByTargetConceptAndTypes";
		public static final String CONTENTHASH="/contentHash";
		public static final String GET_VALIDITY_INFO="/getValiditity";
		public static final String GET_VALIDITY_STATUS="/getValidityStatus";
		public static final String VALIDITY_INVERSE_RELATION_PATH="/validityInverseRelation";
		public static final String VALID_LINKS_IN_CONF_PATH="/validLinksInConf";
		
		@Override
		@RestMethod(name="OPTIONS", path="/*")
		public ResourceOptions getOptions(RestRequest req) {
			// Answers OPTIONS for any sub-path with a description of this resource, which is what
			// the options link in the HTML properties points to.
			return new ResourceOptions(this, req);
		}
		
		
		private static JazzLog log = JazzLog.getLog(ValidityClientService.class);
		// Both fields are set lazily without locking. Two threads on first use may each compute
		// and assign a value, and volatile makes the assigned reference visible to other threads.
		private volatile RestClient client;
		private volatile URI validityServiceURI; //Jazz Team Server Service(this callback service) Provider
		//adding this method for toggle(enable and disable) JazzLog
		@Override
		protected Class[] getDebugClasses() {
			// The debug on and debug off links toggle logging for these two classes.
			return new Class[]{ValidityClientService.class, ValidityProvider.class};
		}
		
		/** 
		 * Gets the location of this callback/contribution
		 * @return - location URI or NULL if not set
		 */
		public URI getValidityServiceProverUri() throws TeamRepositoryException{
			// Resolved only once per instance. After the first successful call the cached URI is
			// returned and is not refreshed, even if the server description changes.
			if (validityServiceURI==null){
				// try to obtain validity URI from description service
				try {
					validityServiceURI = new URI(getServerDescriptionService().getJazzTeamServerURI() + "/validity").normalize();
				} catch (URISyntaxException e ) {
					throw new TeamRepositoryException(e);
				}
				if (validityServiceURI == null) {
					log.debug("validityServiceURI not found."); 
				}
				else {
					log.debug("validityServiceURI found via description service: {0}", validityServiceURI);
				}
			}
			return validityServiceURI;
		}
		
		private RestClient getRestClient() throws TeamRepositoryException{
			
			// The argument false is passed as given to getRestClient. The resulting client is
			// reused by every non-functional forwarding method.
			if (client == null)
				client = getService(IValidityProviderServices.class).getRestClient(false);
			return client;
		}
		
		@Override
		@RestMethod(name="POST", path=ADD_VALIDITY_PATH, serializers=JsonSerializer.class, parsers=JsonParser.class)
		public void addValidityInfo(@Content ValidityInfo[] info) throws TeamRepositoryException {
			try {
				// Builds the URL by string concatenation, for example ".../jts/validity" +
				// "/addValidity". execute() sends the request and ignores any response body.
				getRestClient().doPost(getValidityServiceProverUri() + ADD_VALIDITY_PATH, info).execute();
			} catch (RestCallException e) {
				// A TeamRepositoryException raised on the remote side is rethrown unchanged. Any
				// other REST failure is wrapped.
				if (e.getCause() instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)e.getCause();
				}
				throw new TeamRepositoryException(e);
			}
		}
		
		@Override
		@RestMethod(name="POST", path=IS_VALID_PATH, serializers=JsonSerializer.class, parsers=JsonParser.class)
		public boolean isValid(@Content IsValidQuery info) throws TeamRepositoryException, RestException {
			try {
				// The JSON reply is parsed as a Boolean. A null reply fails while unboxing, and
				// the catch below turns that into a TeamRepositoryException.
				return (Boolean) getRestClient().doPost(getValidityServiceProverUri() + IS_VALID_PATH, info).getResponse(Boolean.class);
			} catch (RestCallException e) {
				// Rethrows with the remote HTTP status, so a caller of this endpoint sees the same
				// code the provider returned.
				throw new RestException(e.getResponseCode(),e);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		@RestMethod(name="POST", path=VALID_TARGET_VERSIONS_PATH, serializers=JsonSerializer.class, parsers=JsonParser.class)
		public List<String> validTargetVersions(@Content QueryValidTargetVersions info) throws TeamRepositoryException, RestException {
			try {
				// The body is parsed as a raw List and cast unchecked, so the element types are
				// not verified here.
				List<String> result = (List<String>) getRestClient().doPost(getValidityServiceProverUri() + VALID_TARGET_VERSIONS_PATH, info).getResponse(List.class);
				return result;
			} catch (RestCallException e) {
				throw new RestException(e.getResponseCode(),e);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		@RestMethod(name="POST", path=VALID_SOURCE_VERSIONS_PATH, serializers=JsonSerializer.class, parsers=JsonParser.class)
		public List<String> validSourceVersions(@Content QueryValidSourceVersions info) throws TeamRepositoryException, RestException {
			try {
				// Same pattern as validTargetVersions, but against the source-versions path.
				List<String> result = (List<String>) getRestClient().doPost(getValidityServiceProverUri()+VALID_SOURCE_VERSIONS_PATH, info).getResponse(List.class);
				return result;
			} catch (RestCallException e) {
				throw new RestException(e.getResponseCode(),e);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		/**
		 * @return Server Description Service
		 */
		@SuppressWarnings("restriction")
		private IServerDescriptionService getServerDescriptionService() {
			return getService(IServerDescriptionService.class);
		}	
		
		@RestMethod(name="POST", path=ADD_VERSIONS_MAPPING, serializers=JsonSerializer.class, parsers=JsonParser.class)
		@Override
		public void addVersionMapping(@Content VersionsMapping mapping) throws TeamRepositoryException {
			try {
				// Forwarded and unwrapped the same way as addValidityInfo.
				getRestClient().doPost(getValidityServiceProverUri()+ADD_VERSIONS_MAPPING, mapping).execute();
			} catch (RestCallException e) {
				if (e.getCause() instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)e.getCause();
				}
				throw new TeamRepositoryException(e);
			}
		}
		
		@RestMethod(name="GET", path=CONTENTHASH+"/{conceptId}", serializers=JsonSerializer.class, parsers=JsonParser.class)
		@Override
		public HashAndVersions getContentHashAndVersion(@Attr String conceptId, @Header("X-OSLC-Configuration-Context") String configURL) throws TeamRepositoryException, RestException {
			// Exactly one content hash provider must be registered. Zero or several both throw
			// before any lookup happens.
			List<IContentHashProvider> providers = (List<IContentHashProvider>) getService(IValidityProviderServices.class).getContentHashProviders();
			if (providers.size()==0) {
				throw new TeamRepositoryException("No providers registered");
			}
			if (providers.size()>1) {
				throw new TeamRepositoryException("Multiple providers registered");
			}
			// Fetches the provider list again rather than reusing providers. It relies on that
			// list still holding the single provider checked above.
			HashAndVersions result = getService(IValidityProviderServices.class).getContentHashProviders().get(0).getContentHashAndVersion(conceptId, configURL);
			if (result == null) {
				// A missing hash is returned as an error object with status 404 and a localized
				// message bound with the concept id and configuration URL. No exception is thrown
				// in this case.
				result = new HashAndVersionsWithError(null,null,conceptId,configURL,404,NLS.bind(msgs.getClientString("ValidityProvider.noContentHash"),conceptId,configURL));
			} 
			return result;
		}
		
		@RestMethod(name="POST", path=CONTENTHASH, serializers=JsonSerializer.class, parsers=JsonParser.class)
		@Override
		public HashAndVersions[] getBulkContentHashAndVersion(@Content QueryContentHash[] query) throws TeamRepositoryException, RestException {
			// The provider check runs before the loop, so even an empty query throws when zero or
			// several providers are registered.
			List<IContentHashProvider> providers = (List<IContentHashProvider>) getService(IValidityProviderServices.class).getContentHashProviders();
			if (providers.size()==0) {
				throw new TeamRepositoryException("No providers registered");
			}
			if (providers.size()>1) {
				throw new TeamRepositoryException("Multiple providers registered");
			}
			List<HashAndVersions> resultList = new ArrayList<HashAndVersions>();
			// Results keep the query order, so element i answers query[i]. An empty query yields
			// an empty array, and a null query throws NullPointerException.
			for (QueryContentHash one : query) {
				HashAndVersions result = getService(IValidityProviderServices.class).getContentHashProviders().get(0).getContentHashAndVersion(one.conceptId, one.configurationUrl);
				if (result == null) {
					// Each missing hash becomes its own 404 error entry, so one miss does not fail
					// the whole batch.
					result = new HashAndVersionsWithError(null,null,one.conceptId,one.configurationUrl,404,NLS.bind(msgs.getClientString("ValidityProvider.noContentHash"),one.conceptId,one.configurationUrl));
				} 
				resultList.add(result);
			}
			return resultList.toArray(new HashAndVersions[0]);
		}

		@Override
		public HashAndVersions[] getBulkExternalContentHashAndVersion(String appUrl, QueryContentHash[] query) throws TeamRepositoryException {
			try {
				URI target = new URI (appUrl + "/validity").normalize();
				return (HashAndVersions[]) getRestClient().doPost(target + CONTENTHASH, query).getResponse(HashAndVersions[].class);
			} catch (RestCallException e) {
				throw new RestException(e.getResponseCode(),e);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		@Override
		public HashAndVersions[] functionalUserGetBulkExternalContentHashAndVersion(String appUrl, QueryContentHash[] query) throws TeamRepositoryException {
			try {
				URI target = new URI (appUrl + "/validity").normalize();
				// Same as getBulkExternalContentHashAndVersion, but sent through the functional
				// client, which is fetched on every call rather than cached.
				return (HashAndVersions[]) getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(target + CONTENTHASH, query).getResponse(HashAndVersions[].class);
			} catch (RestCallException e) {
				throw new RestException(e.getResponseCode(),e);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		
        @Override
        @RestMethod(name="POST", path=GET_VALIDITY_INFO, serializers=JsonSerializer.class, parsers=JsonParser.class)
        public ValidityInfoWithMetadata[] getValidityInfo(@Content IsValidQuery[] info) throws TeamRepositoryException, RestException {
            try {
                // Unlike isValid, a remote failure here is reported as a TeamRepositoryException,
                // not as a RestException with the remote code.
                return getRestClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_INFO, info).getResponse(ValidityInfoWithMetadata[].class);
            } catch (RestCallException e) {
                if (e.getCause() instanceof TeamRepositoryException) {
                    throw (TeamRepositoryException)e.getCause();
                }
                throw new TeamRepositoryException(e);
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
        }
        
        @Override
        @RestMethod(name="POST", path=GET_VALIDITY_STATUS, serializers=JsonSerializer.class, parsers=JsonParser.class)
        public int getValidityStatus(@Content IsValidQuery info) throws TeamRepositoryException {
            try {
                // The reply is parsed as an Integer. A null reply fails while unboxing and is
                // wrapped as a TeamRepositoryException.
                return (Integer) getRestClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_STATUS, info).getResponse(Integer.class);
            } catch (RestCallException e) {
                throw new RestException(e.getResponseCode(),e);
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
        }

/******************************** Validity callback methods ***************************************/		
		@Override
		public void functionalUserAddValidityInfo(ValidityInfo[] info) throws TeamRepositoryException {
			try {
				// Uses the functional client with the same cached provider URI and path as
				// addValidityInfo.
				getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(getValidityServiceProverUri() + ADD_VALIDITY_PATH, info).execute();
			} catch (RestCallException e) {
				if (e.getCause() instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)e.getCause();
				}
				throw new TeamRepositoryException(e);
			}
		}

        @Override
        public int functionalUserGetValidityStatus(IsValidQuery info) throws TeamRepositoryException {
            try {
                // Same request as getValidityStatus, with the remote status code propagated
                // through RestException.
                return (Integer) getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_STATUS, info).getResponse(Integer.class);
            } catch (RestCallException e) {
                throw new RestException(e.getResponseCode(),e);
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
        }
        
        @Override
        public ValidityInfoWithMetadata[] functionalUserGetValidityInfo(IsValidQuery[] info) throws TeamRepositoryException {
            try {
                // Same request and unwrapping as getValidityInfo, but sent as the functional user.
                return getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_INFO, info).getResponse(ValidityInfoWithMetadata[].class);
            } catch (RestCallException e) {
                if (e.getCause() instanceof TeamRepositoryException) {
                    throw (TeamRepositoryException)e.getCause();
                }
                throw new TeamRepositoryException(e);
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
        }
        

		
		@RestMethod(name="POST", path=VALIDITY_BY_SOURCE_BY_TYPES_PATH, serializers=JsonSerializer.class, parsers=JsonParser.class)
		@Override
		public ValidityByConceptAndTypesResult[] getValidityForSrcConceptAndTypes(@Content QueryValidityByConceptAndTypes[] query) throws TeamRepositoryException, RestException{
			try {
				// Forwards a batch of queries keyed by source concept and types. A remote
				// TeamRepositoryException is rethrown unchanged.
				return getRestClient().doPost(getValidityServiceProverUri() + VALIDITY_BY_SOURCE_BY_TYPES_PATH, query).getResponse(ValidityByConceptAndTypesResult[].class);
			} catch (RestCallException e) {
				if (e.getCause() instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)e.getCause();
				}
				throw new TeamRepositoryException(e);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		
		@RestMethod(name="POST", path=VALIDITY_BY_TARGET_BY_TYPES_PATH, serializers=JsonSerializer.class, parsers=JsonParser.class)
		@Override
		public ValidityByConceptAndTypesResult[] getValidityForTgtConceptAndTypes(@Content QueryValidityByConceptAndTypes[] query) throws TeamRepositoryException, RestException{
			try {
				// The target-side counterpart of getValidityForSrcConceptAndTypes, differing only
				// in the forwarded path.
				return getRestClient().doPost(getValidityServiceProverUri() + VALIDITY_BY_TARGET_BY_TYPES_PATH, query).getResponse(ValidityByConceptAndTypesResult[].class);
			} catch (RestCallException e) {
				if (e.getCause() instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)e.getCause();
				}
				throw new TeamRepositoryException(e);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}

}
