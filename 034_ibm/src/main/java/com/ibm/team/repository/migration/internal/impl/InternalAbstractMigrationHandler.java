/*
 * Provides shared state and helpers for migration handlers: setters store the handler's name,
 * namespace URI, source model version and exported-data version, and doGetCurrentVersion resolves
 * the current model version from ComponentRegistry and caches it. Subclasses use the protected
 * helpers to look up EClass and EStructuralFeature objects, build Ecore2XML XMLInfo mappings for
 * classes and attributes, and read the text content of loosely typed AnyType values.
 * doGetCurrentVersion throws IllegalStateException until getNamespaceURI() returns a non-null
 * value, so that value must be available before the version is requested.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.AbstractService;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xml.type.AnyType;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLFactory;
import org.eclipse.emf.mapping.ecore2xml.XMLInfo;

public abstract class InternalAbstractMigrationHandler extends AbstractService implements IMigrationHandler{

	/**
	 * Static and protected, so this class and every subclass share one logger, and subclasses log
	 * under this class's name rather than their own.
	 */
	static protected Logger logger = Logger.getLogger(InternalAbstractMigrationHandler.class);
	
	/**
	 * These are message keys resolved through Messages.getServerString, not the text itself.
	 */
	private static final String PACKAGE_MUST_NOT_BE_NULL = "InternalAbstractMigrationHandler.PackageMustNotBeNull"; //$NON-NLS-1$

	private static final String NAMESPACE_URI_NOT_INITIALIZED = "InternalAbstractMigrationHandler.NamespaceURINotInitialized"; //$NON-NLS-1$

	private String name=null;
	private String modelVersionThatCanBeMigrated=null;
	private String namespaceURI = null;
	private String oldNamespaceURI = null;
	private String oldNamespacePrefix = null;
	/**
	 * doGetVersionOfExportedData is not final, so a subclass may report a value other than the one
	 * stored here.
	 */
	private String versionOfExportedModel=null;
	/**
	 * Cached result of the registry lookup; it stays null until doGetCurrentVersion finds a valid
	 * component that has a non-null version.
	 */
	private String currentVersion;
	
	public final String doGetName(){
		return name;
	}
	
	@Override
	public final void setName(String name){
		this.name = name;
	}
	
	public final String doGetNamespaceURI(){
		return namespaceURI;
	}
	
	@Override
	public final void setNamespaceURI(String namespaceURI){
		this.namespaceURI = namespaceURI;
	}
	
	public final String doGetMigrateFromVersion(){
		return modelVersionThatCanBeMigrated;
	}
	
	@Override
	public final void setMigrateFromVersion(String modelVersionThatCanBeMigrated){
		this.modelVersionThatCanBeMigrated = modelVersionThatCanBeMigrated;
	}
	
	public String doGetVersionOfExportedData(){
		return versionOfExportedModel;
	}
	
	@Override
	public final void setVersionOfExportedData(String previousVersion){
		this.versionOfExportedModel = previousVersion;
	}

	public final String doGetCurrentVersion(){
		if (getNamespaceURI()==null)
		{
			throw new IllegalStateException(Messages.getServerString(NAMESPACE_URI_NOT_INITIALIZED));
		}
		
		// A lookup runs only while the cache is null, so a null registry answer is looked up and
		// logged again on every call, while an empty string is cached and never looked up again.
		if (currentVersion==null)
		{
			boolean isValidComponent = ComponentRegistry.INSTANCE.isValidComponent(getNamespaceURI());
			// For a namespace that is not a valid component, nothing is cached or logged and null
			// is returned.
			if (isValidComponent){
				// look up the model version registered for this namespace
				currentVersion= ComponentRegistry.INSTANCE.getModelVersion(getNamespaceURI());	
				if (currentVersion==null || currentVersion.length()==0){
					logStorageModelNotSetWarningMessage();
				}
			}
		}
		
		return currentVersion;
	}

	private void logStorageModelNotSetWarningMessage(){
		// Binds the namespace URI into the message's placeholder and logs it at error level.
		String message = NLS.bind(Messages.getServerString(PACKAGE_MUST_NOT_BE_NULL), getNamespaceURI());
		logger.error(message);
	}
	
	public String doGetOldNamespaceURI() {
		return oldNamespaceURI;
	}
	
	/**
	 * Protected, unlike the public setters above, so only subclasses can set the old namespace URI
	 * and prefix.
	 */
	protected final void setOldNamespaceURI(String oldNamespaceURI) {
		this.oldNamespaceURI = oldNamespaceURI;
	}

	public String doGetOldNamespacePrefix() {
		return oldNamespacePrefix;
	}

	/**
	 * Does nothing by default; subclasses override it when they need work after change events.
	 */
	@Override
	public void postProcessChangeEvents() {
	}
	
	protected final void setOldNamespacePrefix(String oldNamespacePrefix) {
		this.oldNamespacePrefix = oldNamespacePrefix;
	}
	
	protected final EStructuralFeature getStructuralFeature(String nsURI, String className, String featureName) {
		// Returns null when no EClass matches instead of throwing, so callers must check the
		// result.
		EClass clazz = getEClass(nsURI, className);
		if (clazz != null) {
			return clazz.getEStructuralFeature(featureName);
		}
		return null;
	}
	
	protected final EClass getEClass(String namespaceURI, String className) {
		// ItemUtil takes the class name first and the namespace second, the reverse of this
		// method's parameter order.
		return ItemUtil.getEClass(className, namespaceURI);				
	}

	protected final XMLInfo createXMLInfoForAttribute(String attributeName)
	{
		// No target namespace is set, unlike createXMLInfoForClass, so the mapping carries only
		// the attribute name.
		XMLInfo xmlInfo = Ecore2XMLFactory.eINSTANCE.createXMLInfo();
		xmlInfo.setName(attributeName);
		return xmlInfo;		
	}
	
	protected final XMLInfo createXMLInfoForClass(String namespaceURI, String xmlClassName)
	{
		XMLInfo xmlInfo = Ecore2XMLFactory.eINSTANCE.createXMLInfo();
		xmlInfo.setName(xmlClassName);
		xmlInfo.setTargetNamespace(namespaceURI);
		return xmlInfo;		
	}
	
	/**
	 * Returns the text value of the given anyType as a string, or null if it has none.
	 */
	protected final String getPrimitiveFeatureValue(AnyType anyType){
		if (anyType==null){
			return null;
		}
		FeatureMap mixed = anyType.getMixed();
		// Scans mixed content in order and returns the first entry whose feature is named text and
		// has a non-null value; for content made of text "a", a child element, then text "b", the
		// result is "a".
		for (Iterator iter = mixed.iterator(); iter.hasNext();) {
			FeatureMap.Entry lFMEntry = (FeatureMap.Entry) iter.next();
			EStructuralFeature feature = lFMEntry.getEStructuralFeature();
			String name = feature.getName();
			if (name.equals("text")){ //$NON-NLS-1$
				Object values = lFMEntry.getValue();
				if (values!=null){
					return values.toString();
				}
			}
		}
		// Reached when no text entry exists, e.g. an element that holds only child elements.
		return null;
	}
	
}
