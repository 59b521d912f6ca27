/*
 * Holds the settings for one TRS data source: its URL and label, thread limits for base and
 * change-log processing, refresh rate, authentication properties, and error-handling rules. Those
 * rules cover retryable and skippable error codes, retry parameters, and skip-all and
 * continue-with-update flags. Every setting is a typed field bound to this entity, its type
 * resource and a property name, and the accessors read or write through it. Authentication
 * properties have their OAuth URLs normalized before they are stored. The error-code lists are
 * passed in and out as arrays but stored as sets.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.BooleanField;
import com.ibm.team.jis.lqe.config.entities.fields.IntegerField;
import com.ibm.team.jis.lqe.config.entities.fields.IntegerSetField;
import com.ibm.team.jis.lqe.config.entities.fields.LongField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;
import com.ibm.team.jis.lqe.config.entities.fields.StringMapField;
import com.ibm.team.jis.lqe.util.UriUtil;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TRSDescriptionEntity extends AbstractEntity
{
	private static final Log logger = LogFactory.getLog(TRSDescriptionEntity.class);

	// inherited vocabulary constant for this entity type
	static final Resource _type = TRSDescriptionEntity;

	final StringField _label = new StringField(this, _type, "label");

	final IntegerField _maxThreadsBase = new IntegerField(this, _type,
			"maxThreadsBase");

	final IntegerField _maxThreadsChangeLog = new IntegerField(this, _type,
			"maxThreadsChangeLog");

	final StringMapField _authProperties = new StringMapField(this, _type,
			"authProperties");

	final LongField _refreshRate = new LongField(this, _type, "refreshRate");
	
	final IntegerSetField _skippableErrorTypes = new IntegerSetField(this, _type, "skippableErrorTypes");
	final IntegerSetField _retryableErrorTypes = new IntegerSetField(this, _type, "retryableErrorTypes");
	final StringMapField _retryParams = new StringMapField(this, _type, "retryParams");
	final BooleanField _isSkipAll = new BooleanField(this, _type, "isSkipAll");
	final BooleanField _isContinueWithUpdate = new BooleanField(this, _type, "isContinueWithUpdate");
	final StringField _url = new StringField(this, _type, "url");

	public TRSDescriptionEntity(Model model)
	{
		super(_type, model);
	}
	
	public TRSDescriptionEntity()
	{
		super(_type);
	}

	public String getLabel()
	{
		return _label.get();
	}

	public int getMaxThreadsBase()
	{
		return _maxThreadsBase.get();
	}

	public int getMaxThreadsChangeLog()
	{
		return _maxThreadsChangeLog.get();
	}

	public Map<String, String> getAuthProperties()
	{
		return _authProperties.get();
	}

	/**
	 * Returns a boxed Long, while setRefreshRate takes a primitive long.
	 */
	public Long getRefreshRate()
	{
		return _refreshRate.get();
	}

	public String getUrl()
	{
		return _url.get();
	}

	public void setUrl(String url)
	{
		_url.set(url);
	}

	public void setLabel(String label)
	{
		_label.set(label);
	}

	public void setMaxThreadsBase(int count)
	{
		_maxThreadsBase.set(count);
	}

	public void setMaxThreadsChangeLog(int count)
	{
		_maxThreadsChangeLog.set(count);
	}

	/**
	 * Normalizes the three OAuth endpoint URLs with UriUtil.normalize and writes them back into
	 * the caller's map, so the map passed in is itself changed. The puts run one after another. If
	 * normalizing one URL throws URISyntaxException, the earlier ones stay replaced, the rest keep
	 * their values and a warning is logged. The map is still stored in either case. A null map
	 * skips normalization and goes straight to the field.
	 */
	public void setAuthProperties(Map<String, String> properties)
	{
		if (properties != null)
		{
			try
			{
				properties.put("oauth-request-token-url",
						UriUtil.normalize(properties
								.get("oauth-request-token-url")));
				properties
						.put("oauth-user-authorization-url", UriUtil
								.normalize(properties
										.get("oauth-user-authorization-url")));
				properties.put("oauth-access-token-url",
						UriUtil.normalize(properties
								.get("oauth-access-token-url")));
			}
			catch (URISyntaxException e)
			{
				logger.warn("An exception occured while normalizing URIs", e);
			}
		}
		_authProperties.set(properties);
	}
	
	/**
	 * Converts the stored set to an array, so element order follows the set's iteration, not the
	 * order given to the setter.
	 */
	public Integer[] getRetryableErrorTypes()
	{
		return _retryableErrorTypes.get().toArray(new Integer[0]);
	}
	
	/**
	 * Copies the array into a HashSet, so repeated codes collapse and a null array stores an empty
	 * set. For example, {503, 503, 404} is stored as the two values 503 and 404.
	 */
	public void setRetryableErrorTypes(Integer[] types)
	{
		Set<Integer> values = new HashSet<Integer>();
		if (types != null)
		{
			for (Integer type : types)
			{
				values.add(type);
			}
		}
		_retryableErrorTypes.set(values);
	}

	public Map<String, String> getRetryParams()
	{
		return _retryParams.get();
	}
	
	public void setRetryParams(Map<String, String> params)
	{
		_retryParams.set(params);
	}
	
	public Integer[] getSkippableErrorTypes()
	{
		return _skippableErrorTypes.get().toArray(new Integer[0]);
	}
	
	/**
	 * Same conversion as setRetryableErrorTypes: a null array becomes an empty set and each
	 * repeated code is kept once.
	 */
	public void setSkippableErrorTypes(Integer[] types)
	{
		Set<Integer> values = new HashSet<Integer>();
		if (types != null)
		{
			for (Integer type : types)
			{
				values.add(type);
			}
		}
		_skippableErrorTypes.set(values);
	}

	public boolean isSkipAll()
	{
		return _isSkipAll.get();
	}

	/**
	 * The parameter name differs from the property, but the value is stored unchanged as the
	 * isSkipAll flag.
	 */
	public void setSkipAll(boolean skipAllKnown)
	{
		_isSkipAll.set(skipAllKnown);
	}

	public void setRefreshRate(long rate)
	{
		_refreshRate.set(rate);
	}
	
	public boolean isContinueWithUpdate() {
		return _isContinueWithUpdate.get();
	}
	
	public void setContinueWithUpdate(boolean proceed) 
	{
		_isContinueWithUpdate.set(proceed);
	}

}
