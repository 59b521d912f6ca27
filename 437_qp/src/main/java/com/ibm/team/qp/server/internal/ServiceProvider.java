/*
 * Tracks the OSGi services registered under the IDataConverter and ITreeDataProvider class names
 * and hands out the current one of each. start creates and opens both trackers and must run before
 * either getter; stop closes them and sets them to null.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.ITreeDataProvider;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/*
 *  service provider for the tree data provider and data converter
 */
public class ServiceProvider {
	
	private ServiceTracker fDataConverterServiceTracker;
	
	private ServiceTracker fTreeDataProviderServiceTracker;

	public void start(BundleContext context) {
		fDataConverterServiceTracker = new ServiceTracker(context, IDataConverter.class.getName(), null);
		fDataConverterServiceTracker.open();
		fTreeDataProviderServiceTracker = new ServiceTracker(context, ITreeDataProvider.class.getName(), null);
		fTreeDataProviderServiceTracker.open();
	}

	public void stop(BundleContext context) throws Exception {
		if (fDataConverterServiceTracker != null) {
			fDataConverterServiceTracker.close();
			fDataConverterServiceTracker = null;
		}
		
		if (fTreeDataProviderServiceTracker != null) {
			fTreeDataProviderServiceTracker.close();
			fTreeDataProviderServiceTracker = null;
		}
	}

	public ITreeDataProvider getTreeDataProvider() {
		// getService returns null when no matching service is registered.
		return (ITreeDataProvider) fTreeDataProviderServiceTracker.getService();
	}
	
	public IDataConverter getDataConverter() {
		return (IDataConverter) fDataConverterServiceTracker.getService();
	}
	
}
