/*
 * Copies repository data to a target server over JSON REST calls and asks that server to run
 * follow-up steps. Each public method builds a payload from the source side and posts it to an
 * endpoint under the target service URL. Payloads are marshalled items, content metadata plus raw
 * bytes in multipart form, or version-table and context rows from a ServerSplitRowMapper. Replies
 * are read back as a Status, a map or a Boolean. All calls share one lazily built RestClient,
 * which sendContents drops after every batch so that the next call builds a fresh one. Failures
 * are logged and rethrown as TeamRepositoryException.
 */
package com.ibm.team.serversplit.util;

import com.ibm.juno.client.RestCall;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.rest.client.IAuthenticatingRestClientService;
import com.ibm.team.serversplit.common.dto.ItemDTO;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ContentDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ContextDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ItemDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ItemDataBeans;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.Status;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.VersionDataBeans;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.service.internal.ServerSplitRowMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 *
 * The Class TargetRestClient manages RESTful requests with target server.
 */
public class TargetRestClient implements ITargetClient {

    /**
     * Supplies the authenticating REST client service and the content services used to read raw
     * bytes, and is the input to each new ServerSplitRowMapper.
     */
    IServerSplitHelperService helperService;

    private String targetRepositoryURL;

    /**
     * Shared by every request and volatile, so a client published inside the synchronized block in
     * getRestClient is visible to other threads. It is set back to null after each sendContents
     * call.
     */
    private volatile RestClient restClient;

    /** The logger. */
    private static JazzLog logger = JazzLog.getLog(TargetRestClient.class);

    public TargetRestClient(IServerSplitHelperService helperService, String targetRepositoryURL) {
        this.helperService = helperService;
        // Every endpoint below is this base plus a suffix. A target URL T gives
        // T/serverSplitTargetRestService, and the ping request then goes to
        // T/serverSplitTargetRestService/ping.
        this.targetRepositoryURL = targetRepositoryURL + "/serverSplitTargetRestService";
    }
    
	public RestClient getRestClient() throws TeamRepositoryException {

		// Lazy construction of the RestClient.
		if (this.restClient == null) {
			// Creation of the client runs under the instance lock.
			synchronized (this) {
				IAuthenticatingRestClientService authenticateService = this.helperService.getAuthenticatingRestClientService();
				// The client serializes and parses JSON and ignores response properties that have
				// no matching bean field, so extra fields from the target do not fail parsing. It
				// sends the service base URL as Referer and logs its traffic at FINE.
				RestClient localClient = (RestClient) authenticateService.createClient(true,
						new Class[] { JsonSerializer.class, JsonParser.class })
						.setProperty("BeanContext.ignoreUnknownBeanProperties", Boolean.TRUE)
						.setHeader("Referer", this.targetRepositoryURL).
						logTo(Level.FINE, logger.toJavaLogger());
				this.restClient = localClient;

			}
		}
		return this.restClient;
	}
    

    /**
     * Copy Items to target server
     * 
     * @param items
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public Status copyItems(List<ItemDTO> items) throws TeamRepositoryException {

        String storeItemURL = this.targetRepositoryURL + "/storeItems";

        ItemDataBeans itemDataBeans = new ItemDataBeans();

        try {

            // Every item is marshalled before anything is sent, so a marshalling failure on any
            // item aborts the whole batch and no request is made.
            for (ItemDTO itemDTO : items) {
                itemDataBeans.getItemDataBeans().add(getItemDataBean(itemDTO.getItem(), itemDTO.isCurrent()));
            }

            // The whole list goes in a single POST to storeItems, and the target's reply is parsed
            // as a Status and returned unchanged.
            RestCall restCall = this.getRestClient().doPost(storeItemURL, itemDataBeans);
            Status result = restCall.getResponse(Status.class);
            return result;

        } catch (Exception ex) {

            logger.error("Failed to copy items to target server", ex);
            throw new TeamRepositoryException("Failed to copy items to target server", ex);
        }
    }

    /**
     * Copy contents from source to target server.
     * 
     * @param totalContents
     * @param itemType
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public Status copyContents(List<Content> totalContents, IItemType itemType) throws TeamRepositoryException {

        Status status;

        try {

            // Application-managed and internal item types are later read through the internal
            // content service in sendContents; all other types use the public content service.
            boolean isApplicationManaged = itemType.isApplicationManaged() || itemType.isInternal();
            Long size = 0L;
            List<Content> contents = new ArrayList<Content>();

            // Stays COMPLETED if no batch is sent, as for an empty list when batching is on.
            status = Status.COMPLETED;

            // A MAX_LENGTH of zero turns batching off and sends the whole list in one multipart
            // request.
            if (ServerSplitConstants.MAX_LENGTH == 0L) {
                status = sendContents(totalContents, isApplicationManaged);
            } else {

                for (Content content : totalContents) {

                    size += content.getRawLength();
                    // Batches are cut by summed raw length: a content that brings the running
                    // total to MAX_LENGTH or beyond closes the current batch and starts the next
                    // one. With a limit of 100 and lengths 60, 50, 30, the total reaches 110 at
                    // the second content, so [60] is sent and the total restarts at 50. Adding 30
                    // brings it to 80, and [50, 30] goes out after the loop. The isEmpty test
                    // keeps an oversized content from producing an empty batch, so such a content
                    // travels alone.
                    if (!contents.isEmpty() && size >= ServerSplitConstants.MAX_LENGTH) {

                        status = sendContents(contents, isApplicationManaged);
                        // A FAILED reply stops the loop, leaves the later contents unsent and
                        // returns FAILED.
                        if (status == Status.FAILED)
                            break;

                        contents.clear();
                        // The running total restarts from the length of the content that opens the
                        // new batch.
                        size = content.getRawLength();
                        contents.add(content);
                    } else {
                        contents.add(content);
                    }
                }
                // The final batch is sent only if its summed raw length is positive and no earlier
                // batch failed.
                if (size > 0 && status != Status.FAILED) {
                    status = sendContents(contents, isApplicationManaged);
                }
            }

            return status;

        } catch (Exception ex) {

            logger.error("Failed to copy contents to target server", ex);
            throw new TeamRepositoryException("Failed to copy contents to target server", ex);
        }

    }

    /**
     * This method will serialize the contentDataBeans and archive data for each
     * content, add into one list and send it to target server
     * 
     * @param contents
     * @param isApplicationManaged
     * @return
     * @throws TeamRepositoryException
     */
    private Status sendContents(List<Content> contents, boolean isApplicationManaged) throws TeamRepositoryException {

        try {

            String contentURL = this.targetRepositoryURL + "/storeContents";

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            for (final Content content : contents) {

            	
                // Each content adds two parts under the same name, its UUID: a JSON text part with
                // its metadata, then a binary part with its bytes.
                String contentId = content.getContentId().getUuidValue();

                String contentAsJSON = getContentDataBean(content);

                builder.addTextBody(contentId, contentAsJSON, ContentType.APPLICATION_JSON);

                // A fresh buffer is used for each content, so each binary part holds only that
                // content's bytes.
                final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                try {

                    if (isApplicationManaged) {
                        this.getInternalContentService().getWithReceiverApplicationManaged(contentId,
                                new IDirectWritingContentService.ITeamContentReceiver() {

                                    @Override
                                    public void receiveContent(TeamContent tc) throws IOException,
                                            InternalRepositoryException {

                                        // Streams the bytes into the buffer in 1024-byte chunks,
                                        // then adds the whole buffer as the binary part. Because
                                        // the part is added inside the callback, it exists only if
                                        // the content service invokes the receiver.
                                        tc.pumpBytes(bout, 1024);
                                        builder.addBinaryBody(content.getContentId().getUuidValue(),
                                                              bout.toByteArray());
                                    }
                                });
                    } else {
                        this.getContentService().getWithReceiver(contentId,
                                new IDirectWritingContentService.ITeamContentReceiver() {

                                    @Override
                                    public void receiveContent(com.ibm.team.repository.common.transport.TeamContent tc) throws java.io.IOException,
                                            InternalRepositoryException {

                                        tc.pumpBytes(bout, 1024);
                                        builder.addBinaryBody(content.getContentId().getUuidValue(),
                                                              bout.toByteArray());

                                    };
                                });
                    }
                } finally {
                    bout.close();
                }

            }

            // All parts of the batch go in one multipart POST to storeContents, and the target's
            // Status is returned as is.
            RestCall restCall = this.getRestClient().doPost(contentURL, builder.build());
            Status result = restCall.getResponse(Status.class);
            return result;

        } catch (Exception ex) {

            logger.error("Failed to copy contents to target server", ex);
            throw new TeamRepositoryException("Failed to copy contents to target server", ex);
        } finally {
            // Runs on success and failure alike, dropping the shared client so that the next
            // getRestClient call creates a new one.
            this.restClient = null;
        }
    }

    /**
     * Copies version tables from source to target server, request will be
     * submitted with thin-serialized VersionDataBeans object.
     * 
     * @param items
     * @param itemType
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public Status copyVersionTables(List<String> items, IItemType itemType) throws TeamRepositoryException {

        try {
            Status result = Status.COMPLETED;
            String versionURL = this.targetRepositoryURL + "/storeVersionTables";

            // The row mapper reads the version rows for the given item ids and type, and a null
            // result means there is nothing to send.
            VersionDataBeans versionDataBeans = getServerSplitRowMapper().getVersionTables(items, itemType);

            // When the mapper returns nothing, no request is made and COMPLETED is reported.
            if (versionDataBeans != null) {
                RestCall restCall = this.getRestClient().doPost(versionURL, versionDataBeans);
                result = restCall.getResponse(Status.class);
            }

            return result;

        } catch (Exception ex) {

            logger.error("Failed to copy VersionTables to target server", ex);
            throw new TeamRepositoryException("Failed to copy VersionTables to target server", ex);
        }

    }

    /**
     * Copies Context details from source to target server, request will be
     * submitted with thin-serialized ContextDataBean object.
     * 
     * @param contextIds
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public Status copyContextDetails(Set<String> contextIds) throws TeamRepositoryException {

        try {
            Status result = Status.COMPLETED;
            String contextURL = this.targetRepositoryURL + "/storeContextDetails";

            ContextDataBean contextDataBean = getServerSplitRowMapper().getContextDataBean(contextIds);

            // As with version tables, a null bean skips the request and reports COMPLETED.
            if (contextDataBean != null) {
                RestCall restCall = this.getRestClient().doPost(contextURL, contextDataBean);
                result = restCall.getResponse(Status.class);
            }
            return result;
        } catch (Exception ex) {
            logger.error("Failed to copy Context details to target server", ex);
            throw new TeamRepositoryException("Failed to copy Context details to target server", ex);
        }
    }
    
    @Override
    public Status setPLEActivationKey() throws TeamRepositoryException {
    	
    	try {
    		String activateURL = this.targetRepositoryURL + "/setPLEActivationKey";
    		// A bodyless POST: the target does the work and answers with a Status.
    		RestCall restCall = this.getRestClient().doPost(activateURL, null);
    		Status result = restCall.getResponse(Status.class);
               return result;
    	} catch(Exception ex) {
    		 logger.error("Failed to set PLEActivationKey on target server", ex);
             throw new TeamRepositoryException("Failed to set PLEActivationKey on target server", ex);	
    	}
    	
    }

    /**
     * Asks the target server to fix the auditable links.
     * 
     * @throws TeamRepositoryException
     */
    @Override
    public Status linkFix() throws TeamRepositoryException {

        try {

            String linkFixURL = this.targetRepositoryURL + "/linkFix";

            RestClient client = this.getRestClient();
            // These headers are set on the shared client rather than on this single call, and both
            // URL headers carry this client's target service URL.
            client.setHeader("linkTypeIds", "AuditableLink");
            client.setHeader("sourceRepositoryURL", this.targetRepositoryURL);
            client.setHeader("targetRepositoryURL", this.targetRepositoryURL);

            RestCall restCall = client.doPost(linkFixURL, null);
            Status result = restCall.getResponse(Status.class);
            return result;

        } catch (Exception ex) {
            logger.error("Failed to fix link on target server", ex);
            throw new TeamRepositoryException("Failed to fix link on target server", ex);
        }
    }

    /**
     * Returns the component versions used by the repository.
     */
    @Override
    public Map<String, String> getComponentVersions() throws TeamRepositoryException {

        try {
            String getVersionsURL = this.targetRepositoryURL + "/getComponentVersions";

            RestCall restCall = this.getRestClient().doGet(getVersionsURL);
            
            // The JSON reply is parsed into a raw Map whose entries are taken as String keys and
            // values. On failure, the thrown message also carries the cause's message.
            Map<String, String> result = restCall.getResponse(Map.class);
            return result;

        } catch (Exception ex) {
            logger.error("Failed to fetch Component Versions", ex);
            throw new  TeamRepositoryException(String.format("Failed to fetch component versions: %s", ex.getMessage()), ex);
        }

    }

    /**
     * Sends 'ping' request to target 'TeamServer'.
     */
    @Override
    public Boolean isServerActive() throws TeamRepositoryException {

        try {
            String pingRequestURL = this.targetRepositoryURL + "/ping";
            RestCall restCall = this.getRestClient().doGet(pingRequestURL);
            // The result comes from the target's reply. An unreachable server or an error reply
            // throws rather than returning false.
            Boolean result = restCall.getResponse(Boolean.class);
            return result;

        } catch (Exception ex) {
            logger.error("Ping request failed to target server", ex);
            throw new TeamRepositoryException("Ping request failed to target server", ex);
        }

    }

    /**
     * It marshalls 'IItem' to convert to bytes[] and then serializes along with
     * other details.
     * 
     * @param item
     * @return
     * @throws MarshallingException
     * @throws IOException
     */
    private ItemDataBean getItemDataBean(IItem item, boolean isCurrent) throws MarshallingException, IOException {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ItemDataBean itemDataBean = new ItemDataBean();

        try {
            // The item is marshalled with a new EObjectMarshaller into an in-memory buffer. Those
            // bytes, the item's UUID and the isCurrent flag form the bean.
            Marshaller marshaller = new EObjectMarshaller();
            marshaller.marshalObjectToOutputStream(item, bout);

            itemDataBean.setItemId(item.getItemId().getUuidValue());
            itemDataBean.setItem(bout.toByteArray());
            itemDataBean.setCurrent(isCurrent);
        } finally {
            bout.close();
        }

        return itemDataBean;
    }

    /**
     * It serailizes content details
     * 
     * @param content
     * @return
     * @throws SerializeException
     */
    private String getContentDataBean(Content content) throws SerializeException {

        ContentDataBean contentDataBean = new ContentDataBean();

        contentDataBean.setContentId(content.getContentId().getUuidValue());
        contentDataBean.setContentType(content.getContentType());
        contentDataBean.setCharacterEncoding(content.getCharacterEncoding());
        // The line delimiter is sent as its column value and the checksum as the value of the raw
        // hash code, alongside the raw length.
        contentDataBean.setLineDelimiter(content.getLineDelimiter().columnValue());
        contentDataBean.setContentLength(content.getRawLength());
        contentDataBean.setCheckSum(content.getRawHashCode().getValue());

        // Serialized with the default Juno JSON serializer, and this text becomes the JSON part in
        // sendContents.
        String contentAsJSON = JsonSerializer.DEFAULT.serialize(contentDataBean);

        return contentAsJSON;
    }

    private ServerSplitRowMapper getServerSplitRowMapper() {

        // A new mapper is built on every call and is not kept.
        return new ServerSplitRowMapper(this.helperService);
    }

    private IContentService getContentService() {
        return helperService.getContentService();
    }

    private IInternalContentService getInternalContentService() {
        return helperService.getInternalContentService();
    }
}
