package com.ibm.team.repository.service.internal.distributed;

import com.ibm.juno.client.RestCall;
import com.ibm.juno.client.RestCallException;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.client.SSLOpts;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.distributed.ByteArray;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedRestClientService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Sends distributed map operations to the JTS "/map/" REST endpoint. Failed connections are
 * retried until the service is deactivated, and only one thread logs each loss or recovery of the
 * connection.
 */
public class DistributedRestClientService extends TeamRawService implements IDistributedRestClientService {

    private JazzLog LOG = JazzLog.getLog(DistributedRestClientService.class);
    private String publicUri;
    private RestClient client;

    // this long will be !=-1 when we have lost a connection to the IDistributedMapProvider
    private volatile long noJTSConnection = -1;
    /**
     * Readers of noJTSConnection hold the read lock. A change of state goes through the write lock
     * in updateConnectionTimerAndLog, so only one thread logs it.
     */
    private final ReentrantReadWriteLock noJTSConnectionLock = new ReentrantReadWriteLock();
    /**
     * Volatile so that a deactivate on another thread stops the retry loop in send.
     */
    private volatile boolean activated = false;
    
    @Override
    public void activate() {
        publicUri = new StringBuilder(String.valueOf(getService(IConfigurationPropertiesService.class).getString(
                "com.ibm.team.repository.server.jts.url"))).append("/map/").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        activated = true;
    }
    
    @Override
    public void deactivate() {
        // stop the retry loops in send
        activated = false;
    }
    
    /**
     * Retrieve the instance of RestClient, initializing it if required
     * @return an instance of RestClient
     * @throws IOException
     */
    private synchronized RestClient getRestClient() throws IOException {
        // Created lazily and then shared. The method is synchronized so that concurrent first
        // callers get a single pooled client.
        if (client == null) {
            // Relies on activate having set publicUri.
            client = new UnauthenticatedRestClient(publicUri, SSLOpts.DEFAULT, new ByteSerializer(), new ByteParser());
            client.setContentType("application/octet-stream");
            client.setPooled();
        }
        return client;
    }

    /**
     * Performs distributed operation via REST.
     */
    public byte [] send(String mapId, String restMethod, String mapMethod, Future<byte[]> data, String kSerializer, String vSerializer) throws DistributedOperationException {
        // The time of the first attempt. It is recorded as the start of the outage if this call is
        // the first to fail.
        long timeThrottle = System.currentTimeMillis();

        String url = null;
        RestClient cli = null;
        try {
            // Example: mapMethod "get", mapId "a b", a null kSerializer and vSerializer "s" give
            // publicUri + "get/a+b/s".
            url = new StringBuilder(String.valueOf(publicUri)).append(mapMethod)
                    .append('/').append(URLEncoder.encode(mapId, "UTF-8"))
                    .append((kSerializer != null) ? new StringBuilder(String.valueOf('/')).append(kSerializer).toString() : "")
                    .append('/').append(vSerializer).toString();
            cli = getRestClient();
        } catch (IOException e) {
            throw new DistributedOperationException(e);
        }
        // Returns on success. Parse, execution and IO errors end the call. RestCallException and
        // InterruptedException retry, but only while the service is active.
        while (true) {
            try {
                byte [] received_data = internalSendOnce(cli, url, restMethod, data);

                // NOTE: It's possible that the following steps could make this DistributedMap
                // unusable for a short time, where all calls intended from this JTS to every IDistributedMapProvider
                // may fail rather than retry.
                // This is because, rarely, if two different threads in the same JTS are modifying the timer
                // concurrently, the count will be lost and some threads will still see the old count, while
                // others see the new one.  This violates the timer value being "atomic" in the broad sense.
                // But, the impact of this race condition is sort of slight, at the cost of eliminating
                // a lock in the common case where everything was already working.
                noJTSConnectionLock.readLock().lock();
                try {
                    // A positive value is the time an outage was first seen. downTime is in
                    // seconds.
                    if (noJTSConnection > 0) { // connections re-established, log it
                        long downTime = (System.currentTimeMillis() - noJTSConnection)/1000L;
                        // Example: 3725 seconds formats as "1:02:05".
                        String howLong = String.format("%d:%02d:%02d", downTime / 3600, (downTime % 3600) / 60, (downTime % 60));
                        String updateString = MessageFormat.format(Messages.getServerString("DistributedRestClientService.JTSWasDown"), howLong);
                        // reset the timer to be negative, good iff currently positive (reflects we observed a failed connection)
                        updateConnectionTimerAndLog(noJTSConnection, -1, updateString);
                    }
                    return received_data;
                } finally {
                    noJTSConnectionLock.readLock().unlock();
                }
            }
            catch (ParseException e) {
                throw new DistributedOperationException(e);
            }
            catch (RestCallException e) {
                // The IDistributedMapProvider was unable to be successfully connected to, log a message when it changes from a
                // detected-up state to a known-down (represented by the sign of the variable).
                noJTSConnectionLock.readLock().lock();
                try {
                    // -1 means the connection was last seen working, so only the first failure of
                    // an outage records its start time.
                    if (noJTSConnection == -1) { // The usual case
                        String sendFailed = MessageFormat.format(Messages.getServerString("DistributedRestClientService.NoJTSConnection"), publicUri);
                        // set the timer with positive so the next transaction that reattains connection will log it.
                        updateConnectionTimerAndLog(-1, timeThrottle, sendFailed);
                    }
                } finally {
                    noJTSConnectionLock.readLock().unlock();
                }
            }
            catch (InterruptedException e) {
                // keep trying
            }
            catch (ExecutionException e) {
                throw new DistributedOperationException(e);
            } catch (IOException e) {
                throw new DistributedOperationException(e);
            } finally {
                // The URL is logged after every attempt, whether it succeeded or failed.
                LOG.debug("{0}", new Object[] { url });
            }
            // retry only while the service is active
            if (activated) {
                try {
                    // The wait between retries is read from configuration on each attempt. An
                    // interrupted sleep still goes on to the activation check.
                    Thread.sleep(
                            getLongConfigProperty("distributedRestClient.retry_interval_ms") //$NON-NLS-1$
                                    .longValue());
                } catch (InterruptedException e) {/*ignore*/}                    
                // Checked again after sleeping so that a deactivation during the wait stops the
                // loop.
                if (activated) {
                    continue;
                }
            }
            // Reached only once the service is deactivated.
            throw new DistributedOperationException(MessageFormat.format(Messages.getServerString("DistributedRestClientService.ServiceShuttingDown"), mapId)); //$NON-NLS-1$
        }
    }

    /**
     * A response body of exactly these four bytes is returned to the caller as null.
     */
    static public final ByteArray NULL_STRING = new ByteArray(new byte[] { 'n', 'u', 'l', 'l' });

    private byte [] internalSendOnce(RestClient cli, String url, String restMethod, Future<byte[]> data) throws InterruptedException, ExecutionException, ParseException, RestCallException, IOException {
        RestCall call = cli.doCall(restMethod, url, data != null);
        // Blocks until the payload future completes. Interruption and failure of the future
        // surface to send.
        byte[] postdata = (data == null) ? null : data.get();
        // A null or empty payload sends no request body.
        if (postdata != null && postdata.length > 0) {
            call.setInput(postdata);
        }
        byte[] response = call.getResponse(byte[].class);
        call.close();
        // filter out null sentinel value, return null on match
        ByteArray ba = new ByteArray(response);
        if (ba.equals(NULL_STRING)) {
            return null;
        }
        return response;
    }

    /**
     * The caller must hold the read lock, and it holds it again on return. Another thread can
     * change the value while the read lock is released here, so the value is compared before it is
     * set.
     */
    private void updateConnectionTimerAndLog(long currentValue, long newValue, String msgIfSuccessful)  {
        // set the timer if noJTSConnection currently has currentValue.  This is used to ensure that only ONE thread
        // detects and logs the reestablishment (or disappearance) of a connection.  Note that there is still a
        // race condition where readers lose counts, see the comment in send.
        // ReentrantReadWriteLock doesn't allow upgrading a read lock directly, so once we acquire a write lock
        // here we have to switch back to read.
        noJTSConnectionLock.readLock().unlock();
        noJTSConnectionLock.writeLock().lock();
        try {
            if (noJTSConnection == currentValue) {
                LOG.error(msgIfSuccessful);
                noJTSConnection = newValue;
            }
        } finally {
            // Taking the read lock before releasing the write lock is a permitted downgrade. It
            // keeps the caller's finally unlock balanced.
            noJTSConnectionLock.readLock().lock();
            noJTSConnectionLock.writeLock().unlock();
        }
    }

}
