package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The storage key of a history metric's configuration, made of the metric's id. In the REST
 * resources a metric is addressed by its id, URL-encoded, as the one segment of the path info.
 */
public class HistoryMetricConfigKey extends AbstractStorageKey {

	public static final String TYPE = "historymetricconfig"; //$NON-NLS-1$

	private static final String PARAM_ID = "id"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_ID };

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * @return the key read from its storage form (the form {@link #toString()} gives)
	 */
	public static HistoryMetricConfigKey fromKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
		}
		return new HistoryMetricConfigKey(StorageKeyFactory.getParamFromKey(key, PARAM_ID));
	}

	/**
	 * @param pathInfo the path info of a request on a metric, "/" and the form {@link #toPathInfo()} gives
	 * @return the key of the metric, or null when the path info names none
	 */
	public static HistoryMetricConfigKey fromPathInfo(String pathInfo) {
		if (pathInfo == null || !pathInfo.startsWith("/")) { //$NON-NLS-1$
			return null;
		}
		String segment = pathInfo.substring(1);
		if (segment.length() == 0 || segment.indexOf('/') >= 0) {
			return null;
		}
		try {
			return new HistoryMetricConfigKey(URLDecoder.decode(segment, UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			// not a well-formed URL-encoded segment
			return null;
		}
	}

	/**
	 * An id of "%" gives the pattern that matches the keys of all metrics.
	 */
	public HistoryMetricConfigKey(String id) {
		super(TYPE, PARAMS, new String[] { id });
	}

	public String getId() {
		return getParam(PARAM_ID);
	}

	/**
	 * @return the id, URL-encoded, as it names the metric's resource under the collection
	 */
	public String toPathInfo() {
		try {
			return URLEncoder.encode(getId(), UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
