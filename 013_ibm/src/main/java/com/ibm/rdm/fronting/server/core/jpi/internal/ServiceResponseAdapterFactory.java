/*
 * Adapts a ServiceResponse to an HTTP serializer for history requests, to a ChangeSet, or to a
 * parsed JFSChangeAPI, storing the last two in response properties so that later adaptations of
 * the same response return the same object.
 */
package com.ibm.rdm.fronting.server.core.jpi.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.jena.core.JFSChangeAPI;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.core.IExchangeHTTPSerializer;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IChangeSetListener;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.eclipse.core.runtime.IAdapterFactory;

class ServiceResponseAdapterFactory implements IAdapterFactory {

	
	public Class[] getAdapterList() {
		return new Class[] { ChangeSet.class, JFSChangeAPI.class, IExchangeHTTPSerializer.class };
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// The cast relies on this factory being registered for ServiceResponse only.
		ServiceResponse response = (ServiceResponse)adaptableObject;
		if (adapterType == IExchangeHTTPSerializer.class) {
			// Only history responses get a serializer, which re-encodes the request URL before it
			// is written; all others get null.
			if (response.getProperty("retrieveHistory") != null) {
				return new IExchangeHTTPSerializer() {
					@Override
					public void writeRequest(HttpRequest request, HttpEntityEnclosingRequest clientRequestWrapper,
							boolean retryRequests) {
						HttpUrlFixup.reEncodeUrl(request);
					}
				};
			} else return null;
		}
		else if (adapterType == ChangeSet.class)
		{
			// Created on first use from the server path URI, with the listeners registered on the
			// storage service at that moment.
			ChangeSet cs = (ChangeSet) response.getProperty("changeset");
			if(cs== null){
				cs = new ChangeSet(response.getServerPathURI());
				List<IChangeSetListener> cls = ((JTSStorageService)Activator.getInstance().getService(IStorageService.class)).changeListeners;
				for(IChangeSetListener cl: cls)
					cs.addListener(cl);
				response.setProperty("changeset", cs);
			}
			return cs;	
		}else if(adapterType == JFSChangeAPI.class){
			// On first use, retrieves the resource at the response's server path as a
			// preauthorized user, with JPI mapping turned off, and parses the returned stream.
			JFSChangeAPI api = (JFSChangeAPI) response.getProperty("jfschangeapi");
			if(api == null){
				PerfLog perfLog = PerfLog.getInstanceForLogger(JTSStorageService.perfLogger, "JFSChangeAPI.getAdaptor");
				StorageParams params = new StorageParams();
				params.setPlaceholder(response.getServerPathURI());
				params.setPreauthorizedUser();
				params.setURI(response.getServerPathURI());
				perfLog.startTiming("retrieveResource");
				IServiceResponse crsp = ((IStorageService)Activator.getInstance().getService(IStorageService.class)).retrieveResource(params);
				((ServiceResponse)crsp).setExcludeJPIMapping(true);
				InputStream stream = (InputStream) crsp.getAdapter(InputStream.class);
				perfLog.startTiming("parse");
				api = JFSChangeAPI.parse(stream);
				response.setProperty("jfschangeapi", api);
				perfLog.endTiming();
			}
			return api;
		}
		// Any other adapter type yields null.
		return null;
	}

}
