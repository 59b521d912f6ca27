/*
 * Gives callers a map whose data lives behind a REST service: each operation encodes its arguments
 * with createPayload, sends them through the service with an HTTP verb and an operation name, and
 * decodes the reply bytes. Every call reports its duration, payload and response size under a
 * method label, then writes a debug log line, both in a finally block so they happen on success
 * and on failure. Any error is wrapped in DistributedOperationException. The REST client can be
 * swapped at runtime through updateServices.
 */
package com.ibm.team.jfs.app.distributed;

import com.ibm.team.jfs.app.distributed.internal.IServiceContainer;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestDistributedMap<K, V> extends AbstractDistributedObject<K, V> implements
                IDistributedMap<K, V, DistributedOperationException>, IServiceContainer {
        /**
         * Logger for the per-call debug traces written by logDebugMapAccess.
         */
        final static Log LOG = LogFactory.getLog(RestDistributedMap.class );
        
        /**
         * HTTP verbs handed to the REST service: GET for reads, PUT for writes and DELETE for
         * removals.
         */
        private static final String PUT = "PUT"; //$NON-NLS-1$
        private static final String GET = "GET"; //$NON-NLS-1$
        private static final String DELETE = "DELETE"; //$NON-NLS-1$
        
        /**
         * Labels under which reportStatisictics records each operation.
         */
        private static final String methodGetK = "get(K)"; //$NON-NLS-1$
        private static final String methodPutIfAbscentKV = "putIfAbsent(K,V)"; //$NON-NLS-1$
        private static final String methodPutKV = "put(K,V)"; //$NON-NLS-1$
        private static final String methodRemoveKV = "remove(K,V)"; //$NON-NLS-1$
        private static final String methodRemoveK = "remove(K)"; //$NON-NLS-1$
        private static final String containsKey = "containsKey(K)"; //$NON-NLS-1$
        private static final String methodReplaceKV = "replace(K,V)"; //$NON-NLS-1$
        private static final String getKeys = "getKeys"; //$NON-NLS-1$

        public RestDistributedMap(IDistributedRestClientService restService, String appId, String mapId, Serializer<K, String> kSerializer, Serializer<V, byte[]> vSerializer) {
                super(appId, mapId, kSerializer, vSerializer);
                setRestService(restService);
        }

        /**
         * Nothing is held locally, so there is nothing to release.
         */
        @Override
        public synchronized void destroy() {
        	/*
        	 * This is a NO-OP.
        	 */
        }

		@Override
		public V get(K key) throws DistributedOperationException {
			long startTime = System.nanoTime();
			int responseSize = 0;
			Future<byte[]> payload = null;
			V result = null;
			try {
				payload = createPayload(key);
				byte[] response = getRestService().send(getFullyQualifiedMapId(), GET, "get", payload, getKSClassName(), getVSClassName()); //$NON-NLS-1$
				
				// A null response returns null; otherwise the bytes are decoded by the value
				// serializer and their length is kept for statistics.
				if (response != null) {
					result = getValueSerializer().deserialize(response);
					responseSize = response.length;
				}
				return result;
			} catch (Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				// Also runs on failure, when responseSize is still 0 and result still null.
				reportStatisictics(getFullyQualifiedMapId(), methodGetK, startTime,  payload, responseSize);
				logDebugMapAccess("get", result, key); //$NON-NLS-1$
			}
		}

		@Override
		public V putIfAbsent(K key, V value) throws DistributedOperationException {
			long startTime = System.nanoTime();
			int responseSize = 0;
			Future<byte[]> payload = null;
			V result = null;
			try {
				payload = createPayload(key, value);
				// Sent as a single request named putIfAbsent; no local containsKey check is made.
				byte[] response = getRestService().send(getFullyQualifiedMapId(), PUT, "putIfAbsent", payload, getKSClassName(), getVSClassName()); //$NON-NLS-1$
				
				if (response != null) {
					result = getValueSerializer().deserialize(response);
					responseSize = response.length;

				}
				return result;
			} catch (Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				reportStatisictics(getFullyQualifiedMapId(), methodPutIfAbscentKV, startTime,  payload, responseSize);
				logDebugMapAccess("putIfAbsent", result, key, value); //$NON-NLS-1$
			}
		}

		@Override
		public V put(K key, V value) throws DistributedOperationException {
			long startTime = System.nanoTime();
			int responseSize = 0;
			Future<byte[]> payload = null;
			V result = null;
			try {
				payload = createPayload(key, value);
				byte[] response = getRestService().send(getFullyQualifiedMapId(), PUT, "put", payload, getKSClassName(), getVSClassName()); //$NON-NLS-1$
				
				if (response != null) {
					result = getValueSerializer().deserialize(response);
					responseSize = response.length;
				}
				return result;
			} catch (Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				reportStatisictics(getFullyQualifiedMapId(), methodPutKV, startTime,  payload, responseSize);
				logDebugMapAccess("put", result, key, value); //$NON-NLS-1$
			}
		}

		@Override
		public boolean remove(K key, V value) throws DistributedOperationException {
			long startTime = System.nanoTime();
			Future<byte[]> payload = null;
			String result = new String();
			try {
				payload = createPayload(key, value);
				byte[] response = getRestService().send(getFullyQualifiedMapId(), DELETE, "remove", payload, getKSClassName(), getVSClassName()); //$NON-NLS-1$
				// A first reply byte of 1 means the removal happened, any other value false; the
				// boolean is kept as a string so the finally block can log it. Statistics record a
				// fixed response size of 1.
				result = response[0] == 1 ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
				return result.equals(Boolean.TRUE.toString());
			} catch (Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				reportStatisictics(getFullyQualifiedMapId(), methodRemoveKV, startTime, payload, 1);
				logDebugMapAccess("remove", result, key, value); //$NON-NLS-1$
			}
		}

		@Override
		public V remove(K key) throws DistributedOperationException {
			long startTime = System.nanoTime();
			int responseSize = 0;
			Future<byte[]> payload = null;
			V result = null;
			try {
				payload = createPayload(key);
				byte[] response = getRestService().send(getFullyQualifiedMapId(), DELETE, "remove", payload, getKSClassName(), getVSClassName()); //$NON-NLS-1$
				
				if (response != null) {
					result = getValueSerializer().deserialize(response);
					responseSize = response.length;
				}
				return result;
			} catch (Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				reportStatisictics(getFullyQualifiedMapId(), methodRemoveK, startTime, payload, responseSize);
				logDebugMapAccess("remove", result, key); //$NON-NLS-1$
			}
		}

		@Override
		public boolean replace(K key, V oldValue, V newValue) throws DistributedOperationException {
			// Returns true without any request when old and new values are both null or equal.
			// E.g. replace(k, "a", "a") returns true even if k is absent, while a null old value
			// with a non-null new value still goes to the server.
			if(oldValue == null && newValue == null) return true;
			if(oldValue != null && oldValue.equals(newValue)) return true;
			
			long startTime = System.nanoTime();
			Future<byte[]> payload = null;
			int responseSize = 0;
			String result = new String();
			try {
				payload = createPayload(key, oldValue, newValue);
				byte[] response = getRestService().send(getFullyQualifiedMapId(), PUT, "replace", payload, getKSClassName(), getVSClassName()); //$NON-NLS-1$ 
				if (response != null) {
					responseSize = response.length;
				}
				// As in remove(K,V), only a first byte of 1 counts as success.
				result = response[0] == 1 ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
				return result.equals(Boolean.TRUE.toString());
			} catch (Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				reportStatisictics(getFullyQualifiedMapId(), methodReplaceKV, startTime,  payload, responseSize);
				logDebugMapAccess("replace", result, key, oldValue, newValue); //$NON-NLS-1$
			}
		}

		@Override
		public boolean allowsGetKeys() throws DistributedOperationException {
			// Always true, since getKeys is served remotely.
			return true;
		}

		@Override
		public Set<K> getKeys() throws DistributedOperationException,
				UnsupportedOperationException {
			long startTime = System.nanoTime();
			int responseSize = 0;
			// LinkedHashSet keeps keys in reply order and drops duplicates.
			Set<K> result = new LinkedHashSet<K>();
			try {
				// No argument payload is sent; the reply lists every key.
				byte[] response = getRestService().send(getFullyQualifiedMapId(), GET, "getKeys", null, getKSClassName(), getVSClassName()); //$NON-NLS-1$
				if(response != null) {
					responseSize = response.length;
				}
				// read the integer containing the key size and the actual keys
				IntegerValueSerializer ivs = new IntegerValueSerializer();
				// Reply layout: repeated entries of a 4-byte length decoded by
				// IntegerValueSerializer, followed by that many UTF-8 key bytes. E.g. length 3
				// then "abc" yields one key; a short read, a negative length or one beyond the
				// remaining bytes aborts with IllegalStateException, wrapped like every other
				// error.
				ByteArrayInputStream bais = new ByteArrayInputStream(response);
				byte[] size = new byte[4];
				byte[] payload = null;
				while(bais.available() > 0) {
					int r = bais.read(size, 0, size.length);
					if (r != size.length) {
						throw new IllegalStateException("Could not read key size from return value, actual " + r); //$NON-NLS-1$
					}
					int payloadSize = ivs.deserialize(size);
					if (payloadSize < 0 || payloadSize > bais.available()) {
						throw new IllegalStateException("Invalid key size in return value: " + payloadSize); //$NON-NLS-1$
					}
					payload = new byte[payloadSize];
					r = bais.read(payload, 0, payloadSize);
					if(r != payloadSize) {
						throw new IllegalStateException("Could not read requested key from return value, expected " + payloadSize +", actual " + r); //$NON-NLS-1$ //$NON-NLS-2$
					}
					result.add(getKeySerializer().deserialize(new String(payload, UTF8)));
				}
				return result;
			} catch(Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				reportStatisictics(getFullyQualifiedMapId(), getKeys, startTime,  null, responseSize);
				logDebugMapAccess("getKeys", result); //$NON-NLS-1$
			}
		}

		@Override
		public boolean containsKey(K key) throws DistributedOperationException,
				UnsupportedOperationException {
			long startTime = System.nanoTime();
			Future<byte[]> payload = null;
			int responseSize = 0;
			// Stays null until a reply is decoded, which lets the finally block log "error" for
			// failed calls.
			Boolean result = null;
			try {
				payload = createPayload(key);
				byte[] response = getRestService().send(getFullyQualifiedMapId(), GET, "containsKey", payload, getKSClassName(), getVSClassName()); //$NON-NLS-1$
				if (response != null) {
					responseSize = response.length;
				}	
				// A first byte of 1 means the key exists.
				result = response[0] == 1 ? Boolean.TRUE : Boolean.FALSE;
				return result;
			} catch (Exception e) {
				throw new DistributedOperationException(e);
			} finally {
				reportStatisictics(getFullyQualifiedMapId(), containsKey, startTime,  payload, responseSize);
				logDebugMapAccess("containsKey", result == null ? "error" : result, key); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		  /**
		   * Builds "<map id>.<method>(<args>) = <result>", e.g. put with args k1 and v1 returning
		   * v1 gives "<map id>.put(k1,v1) = v1"; the string is built only when debug logging is
		   * on.
		   */
		  private void logDebugMapAccess(String method, Object result, Object ... args) {
			  if(LOG.isDebugEnabled()) {
				  StringBuffer b = new StringBuffer();
				  b.append(getFullyQualifiedMapId() + '.' + method + '(');
				  for(int i = 0; i < args.length; i++) {
					  b.append(args[i]);
					  if(i < args.length - 1) {
						  b.append(',');
					  }
				  }
				  b.append(") = " + result); //$NON-NLS-1$
				  LOG.debug(b.toString());
				  // TODO extent IDistributedRestClientService with method to provide a unique id for this JVM, then prespend this string to the message above
			  }
		}

		@Override
		public void updateServices(IMqttService mqttService, IRetainedMqttService retainedMqttService, IDistributedRestClientService restService) {
			setRestService(restService);
		}

}
