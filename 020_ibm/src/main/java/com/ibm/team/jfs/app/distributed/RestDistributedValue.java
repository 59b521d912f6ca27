package com.ibm.team.jfs.app.distributed;

import com.ibm.team.jfs.app.distributed.internal.IServiceContainer;
import com.ibm.team.jfs.app.distributed.internal.members.nls.Messages;

import java.text.MessageFormat;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of {@link IDistributedValue} using REST.
 */
public class RestDistributedValue<V> extends AbstractDistributedObject<String, V> implements IDistributedValue<V, DistributedOperationException>, IServiceContainer {
		
    static final Log LOG = LogFactory.getLog(RestDistributedValue.class);
	
    public static final String VALUE = "value"; // has suffix //$NON-NLS-1$

	private static final String COMPARE_AND_SET = "compareAndSet"; //$NON-NLS-1$

	private IDistributedMap<String, V, DistributedOperationException> map;

	private static final String compareAndSetVV = "compareAndSet(V,V)"; //$NON-NLS-1$
	
    private static final String accessingMapAfterDestroy = "RestDistributedValue.accessingMapAfterDestroy"; //$NON-NLS-1$
	private static final String destroyInvoked = "RestDistributedValue.destroyInvoked"; //$NON-NLS-1$
	private boolean isDestroyExecuted;

	/**
	 * Creates a distributed value backed by a map from the given data service.
	 * @param appId The application ID for the map, scoping it to the given app.
	 * @param mapId The ID of the map to create. Must not be null.
	 * @param dataService The data service to use for accessing the distributed
	 *  data object that will be used to back this map. Must not be null.
	 * @param valueSerializer The serializer to use. Must not be null.
	 */
	public RestDistributedValue(IDistributedRestClientService restService, IDistributedDataService dataService, String appId, String mapId, IDistributedMap.Serializer<V,byte[]> valueSerializer) throws DistributedOperationException {
		// This object's id and the backing map's id both get the ".value" suffix, e.g. "counter"
		// becomes "counter.value".
		super(appId, mapId + '.' + VALUE, new StringKeySerializer(), valueSerializer);
		isDestroyExecuted = false;
        setRestService(restService);
		this.map = dataService.getMap(mapId + '.' + VALUE, valueSerializer);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.app.distributed.IDistributedValue#get()
	 * Reads a V from the backing map.
	 */
	@Override
	public V get() throws DistributedOperationException {
	    // Reports a get after destroy with a stack trace when debug logging is on. Clearing the
	    // flag limits this to one report per destroy.
	    if (isDestroyExecuted && LOG.isDebugEnabled()) {
            String message = MessageFormat.format(Messages.getServerString(accessingMapAfterDestroy), getFullyQualifiedMapId());
            DistributedOperationException e = new DistributedOperationException(message);
            LOG.debug(message, e);
	        isDestroyExecuted = false;
	    }
		// The single value lives in the backing map under the fixed key "value".
		V result = map.get(RestDistributedValue.VALUE);
		logDebugValueAccess("get", result); //$NON-NLS-1$
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jfs.app.distributed.IDistributedValue#compareAndSet(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean compareAndSet(V oldValue, V newValue) throws DistributedOperationException {
	    long startTime = System.nanoTime();
	    Future<byte[]> payload = null;
	    // Outcome text for the debug log in the finally block; it stays empty when the send fails.
	    String result = new String();
        try {
            payload = createPayload(null, oldValue, newValue);
            byte[] response = getRestService().send(getFullyQualifiedMapId(), "PUT", COMPARE_AND_SET, payload, null, getVSClassName()); //$NON-NLS-1$
            // A first response byte of 1 means the swap happened; any other byte means it did not.
            result = (response[0] == 1) ? "true" : "false"; //$NON-NLS-1$ //$NON-NLS-2$
            return (response[0] == 1);
        } catch (Exception e) {
            // Any failure, including an empty response, reaches the caller as
            // DistributedOperationException.
            throw new DistributedOperationException(e);
        }
        finally {
            // Runs on success and on failure, so every attempt is counted and logged with its
            // start time.
            reportStatisictics(getFullyQualifiedMapId(), compareAndSetVV, startTime, payload, 1);
            logDebugValueAccess("compareAndSet", result, oldValue, newValue); //$NON-NLS-1$
        }
	}
	
	@Override
	public void destroy() throws DistributedOperationException {
	    // Set before the map is destroyed, so get() can report later access even if map.destroy()
	    // throws.
	    isDestroyExecuted = true;
        this.map.destroy();
        if (LOG.isDebugEnabled()) {
            String message = MessageFormat.format(Messages.getServerString(destroyInvoked), getFullyQualifiedMapId());
            Exception e;
            try {
                // The exception carries the caller's stack, so the debug log shows where the value
                // was destroyed.
                throw new Exception(message);
            } catch (Exception exception) {
                e = exception;
            }
            LOG.debug(message, e);     
        }
	}

    /**
     * Builds "id.method(arg1,arg2) = result" only when debug logging is on.
     */
    private void logDebugValueAccess(String method, Object result, Object... args) {
        if (LOG.isDebugEnabled()) {
            StringBuffer b = new StringBuffer();
            b.append(getFullyQualifiedMapId()+'.'+method+'(');
            for (int a=0; a<args.length; a++) {
                b.append(args[a]);
                if (a < args.length-1) {
                    b.append(',');
                }
            }
            b.append(") = " + result); //$NON-NLS-1$
            LOG.debug(b.toString());
        }
    }

    @Override
    public void updateServices(IMqttService mqttService, IRetainedMqttService retainedMqttService, IDistributedRestClientService restService) {
        setRestService(restService);
    }

    @Override
    public void setFamilyName(String familyName) {
        super.setFamilyName(familyName);
        if (this.map instanceof IDistributedFamilyObject) {
            ((IDistributedFamilyObject)this.map).setFamilyName(familyName);
        }
    }

    @Override
    public String getFamilyName() {
        // The backing map's family name takes precedence over the one held by the superclass.
        if (this.map instanceof IDistributedFamilyObject) {
            return ((IDistributedFamilyObject)this.map).getFamilyName();
        } else {
            return super.getFamilyName();
        }
    }
}
