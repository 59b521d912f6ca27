/*
 * Holds the naming and version metadata of a migration handler, plus helpers for mapping an old
 * serialized model onto the current EMF model. Setters store the name, namespace URIs and
 * versions, and the do-get methods return them. The current version is fetched lazily from the
 * component registry, keyed by namespace URI, so the namespace must be available first. The
 * helpers resolve classes and features, build XMLInfo records that carry old names, and read text
 * out of untyped AnyType elements.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.repair.Defect238922Repairer;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.xml.type.AnyType;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLFactory;
import org.eclipse.emf.mapping.ecore2xml.XMLInfo;

/**
 * Abstract migration handler.
 */
public abstract class InternalAbstractMigrationHandler extends AbstractService implements IMigrationHandler {

    /**
     * Message keys resolved through Messages.getServerString; the first is bound with the
     * namespace URI when no current version can be found.
     */
    private final static String  PACKAGE_MUST_NOT_BE_NULL     = "InternalAbstractMigrationHandler.PackageMustNotBeNull";
    private final static String  NAMESPACE_URI_NOT_INITIALIZED     = "InternalAbstractMigrationHandler.NamespaceURINotInitialized";

    protected static Logger logger = Logger.getLogger(InternalAbstractMigrationHandler.class);

    /**
     * The old namespace URI and prefix are set only by subclasses through the protected setters,
     * and are read through the public do-get methods.
     */
    private String oldNamespaceURI = null;

    private String oldNamespacePrefix = null;

    private String namespaceURI = null;

    private String name = null;

    /**
     * The version this handler can migrate from, read and written through the MigrateFromVersion
     * accessors.
     */
    private String modelVersionThatCanBeMigrated;

    private String versionOfExportedModel;

    /**
     * Filled lazily from the component registry by doGetCurrentVersion and reused after that.
     */
    private String currentVersion;

    /**
     * @return the name
     */
    public final String doGetName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @return the namespaceURI
     */
    public final String doGetNamespaceURI() {
        return this.namespaceURI;
    }

    /**
     * @param namespaceURI the namespaceURI to set
     */
    public final void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    /**
     * @return the modelVersionThatCanBeMigrated
     */
    public final String doGetMigrateFromVersion() {
        return this.modelVersionThatCanBeMigrated;
    }

    /**
     * @param modelVersionThatCanBeMigrated the modelVersionThatCanBeMigrated to set
     */
    public final void setMigrateFromVersion(String modelVersionThatCanBeMigrated) {
        this.modelVersionThatCanBeMigrated = modelVersionThatCanBeMigrated;
    }

    /**
     * @return the versionOfExportedModel
     */
    public String doGetVersionOfExportedData() {
        return this.versionOfExportedModel;
    }

    /**
     * @param previousVersion the versionOfExportedModel to set
     */
    public final void setVersionOfExportedData(String previousVersion) {
        this.versionOfExportedModel = previousVersion;
    }

    /**
     * @return the currentVersion
     */
    public final String doGetCurrentVersion() {
        // The registry lookup is keyed by the namespace URI, so a call made before one is
        // available fails with IllegalStateException instead of querying with null.
        if (getNamespaceURI() == null) {
            throw new IllegalStateException(Messages.getServerString(NAMESPACE_URI_NOT_INITIALIZED));
        }

        // Only a null field triggers the lookup. If the registry returns an empty string, that
        // string is cached, the error is logged once, and later calls return it silently. A null
        // result leaves the field null, so each later call queries and logs again.
        if (currentVersion == null) {
            currentVersion = ComponentRegistry.INSTANCE.getModelVersion(getNamespaceURI());
    
            if (currentVersion == null || currentVersion.length() == 0) {
                logStorageModelNotSetWarningMessage();
            }
        }
        return currentVersion;
    }

    private void logStorageModelNotSetWarningMessage() {
        String s1 = Messages.getServerString(PACKAGE_MUST_NOT_BE_NULL);
        // Binds the namespace URI into the message and writes it at error level.
        String s2 = NLS.bind(s1,new Object[] { getNamespaceURI() });
        logger.error(s2);
    }

    /**
     * @return the oldNamespaceURI
     */
    public String doGetOldNamespaceURI() {
        return this.oldNamespaceURI;
    }

    /**
     * @param oldNamespaceURI the oldNamespaceURI to set
     */
    protected final void setOldNamespaceURI(String oldNamespaceURI) {
        this.oldNamespaceURI = oldNamespaceURI;
    }

    /**
     * @return the oldNamespacePrefix
     */
    public String doGetOldNamespacePrefix() {
        return this.oldNamespacePrefix;
    }

    /**
     * @param oldNamespacePrefix the oldNamespacePrefix to set
     */
    protected final void setOldNamespacePrefix(String oldNamespacePrefix) {
        this.oldNamespacePrefix = oldNamespacePrefix;
    }

    protected final EStructuralFeature getStructuralFeature(String nsURI, String className, String featureName)
    {
        // Returns null when the class cannot be resolved.
        EClass eClass = getEClass(nsURI, className);
        if (eClass != null) {
            return eClass.getEStructuralFeature(featureName);
        }
        return null;
    }

    protected final EClass getEClass(String nsURI, String className)
    {
        // ItemUtil takes the class name first and the namespace URI second, the reverse of this
        // method's parameters.
        return ItemUtil.getEClass(className, nsURI);
    }

    protected final XMLInfo createXMLInfoForAttribute(String oldName)
    {
        // Attribute mappings carry only the old name, with no target namespace, unlike
        // createXMLInfoForClass.
        XMLInfo xmlInfo = Ecore2XMLFactory.eINSTANCE.createXMLInfo();
        xmlInfo.setName(oldName);
        return xmlInfo;
    }

    protected final XMLInfo createXMLInfoForClass(String nsURI, String oldName)
    {
        XMLInfo xmlInfo = Ecore2XMLFactory.eINSTANCE.createXMLInfo();
        xmlInfo.setName(oldName);
        xmlInfo.setTargetNamespace(nsURI);
        return xmlInfo;
    }

    protected final String getPrimitiveFeatureValue(AnyType anyType)
    {
        if (anyType == null)
        {
            return null;
        }
        else
        {
            // Walks the element's mixed content and returns, as a string, the first non-null value
            // whose feature is named text; an element holding the text 42 yields "42". Returns
            // null for a null argument or when no such entry exists.
            FeatureMap fm = anyType.getMixed();
            Iterator iter = fm.iterator();
            while(iter.hasNext()) {
                FeatureMap.Entry e = (FeatureMap.Entry) iter.next();
                EStructuralFeature esf = e.getEStructuralFeature();
                if (esf.getName().equals("text")) {
                    Object value = e.getValue();
                    if (value != null) {
                        return value.toString();
                    }
                }
            }
            return null;
        }
    }

    /**
     * The ITEM_TYPES table holds the rows of every component's items, so the repair covers them
     * all, whichever handler runs it.
     */
    public void repairMissingItemTypes() throws TeamRepositoryException {
        // Both services are obtained through getService and passed to the repairer before
        // repairTables runs.
        Defect238922Repairer repairer = new Defect238922Repairer(getService(IInternalTransactionService.class),
                getService(IPersistentMappingService.class));
        repairer.repairTables();
    }

}
