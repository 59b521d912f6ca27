package com.ibm.team.enterprise.internal.build.preprocess.analyzer;

import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPlatformAnalyzer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class is a factory the can locate and build analyzers for a particular platform.
 * 
 *
 */
public class EnterpriseAnalyzerFactory {

	private static String EXTENSIONPOINT_ID = "com.ibm.team.enterprise.build.preprocess.service.buildAnalyzer"; //$NON-NLS-1$
	
	private static EnterpriseAnalyzerFactory instance;
	
	private EnterpriseAnalyzerFactory() {}
	
	/**
	 * Get the EntepriseAnalyzerFactory instance for getting analyzers.
	 * 
	 * @return  The factory instance.
	 */
	public static EnterpriseAnalyzerFactory getInstance() {
		if (null == instance) {
			instance = new EnterpriseAnalyzerFactory();
		}
		
		return instance;
	}
	
	/**
	 * Get the EnterpriseBuildPlatformAnalyzer that is registered for the particular platform name.
	 * 
	 * @param platform   The platform to build with.
	 * @return           The analyzer.
	 * @throws ClassNotFoundException   If the class for the analyzer cannot be found.
	 */
	public IEntepriseBuildPlatformAnalyzer getAnalyzer(String platform) throws ClassNotFoundException {
		IEntepriseBuildPlatformAnalyzer analyzer = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(EXTENSIONPOINT_ID);
		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		boolean foundIt = false;
		
		for (int i=0;i<elements.length && !foundIt;i++) {
			IConfigurationElement element = elements[i];
			// Extensions are scanned in registry order and the first "analyzer" element whose
			// platform attribute equals the argument wins; later matches are ignored. If none
			// match, null is returned.
			if (element.getName().equals("analyzer") && element.getAttribute("platform").equals(platform)) { //$NON-NLS-1$ //$NON-NLS-2$
				analyzer = createAnalyzer(element);
				foundIt = true;
			}
		}
		
		return analyzer;
	}
	
	/**
	 * Create an extsnible analyzer from the configuration element.
	 * 
	 * @param element  The configuration data for the analyzer class.
	 * @return         The analyzer instance.
	 * @throws ClassNotFoundException   If the class for the analyzer cannot be found.
	 */
	private IEntepriseBuildPlatformAnalyzer createAnalyzer(IConfigurationElement element) throws ClassNotFoundException {
		try {
			// This instantiates the class named by the "class" attribute. A CoreException is
			// rethrown as ClassNotFoundException with the original as its cause.
			Object obj = element.createExecutableExtension("class"); //$NON-NLS-1$
			// A class that loads but does not implement the analyzer interface yields null, which
			// callers cannot tell apart from no match.
			if (!(obj instanceof IEntepriseBuildPlatformAnalyzer)) {
				return null;
			}
			
			IEntepriseBuildPlatformAnalyzer ext = (IEntepriseBuildPlatformAnalyzer) obj;
			return ext;
		}
		catch (CoreException e) {
			throw new ClassNotFoundException(e.getLocalizedMessage(), e);
		}
	}
	
}
