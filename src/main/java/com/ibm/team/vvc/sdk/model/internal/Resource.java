/*
 * Base for server-backed resources identified by URI. Through load, the model is fetched at most
 * once via getModel on first need, and loadFrom copies its fields, here the etag.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.model.IResource;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

public abstract class Resource<T extends AbstractModel> implements IResource {
	protected final String uri;
	protected boolean loaded;
	protected String etag;
	
	protected Resource(String uri) {
		this.uri = uri;
	}
	
	/**
	 * loaded stays false here, so the first load call still fetches the model from the server.
	 */
	protected Resource(T model) {
		this.uri = model.getUri();
		loadFrom(model);
	}

	@Override
	public final String getURI() {
		return uri;
	}
	
	protected synchronized void load(IRequestExecutor executor) {
		if (!loaded) {
			loadFrom(getModel(executor));
			loaded = true;
		}		
	}
	
	
	protected abstract T getModel( IRequestExecutor executor );

	
	protected void loadFrom( T model ) {
		// These checks run only when assertions are enabled.
		assert(model!=null);
		assert(this.uri.equals(model.getUri()));
		this.etag = model.getETag();		
	}
	
	@Override
	public String getETag( IRequestExecutor executor ) {
		load(executor);
		return this.etag;
	}
	
	@Override
	public String toString() {
       return getClass().getSimpleName()+"["+this.uri+"]";
	}
	
}
