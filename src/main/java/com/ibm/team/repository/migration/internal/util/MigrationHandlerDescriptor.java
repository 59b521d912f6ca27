/*
 * Builds a migration handler descriptor from an extension configuration element. initialize copies
 * the name, packageURI and migrateFromVersion attributes into fields, processChild turns an
 * extensionService child into a descriptor typed to IMigrationHandler, and checkElement rejects an
 * element with no children. Each override calls the base descriptor first or falls back to it, so
 * the base attributes and children are still handled. printOn adds this descriptor's values after
 * the base output.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

class MigrationHandlerDescriptor extends AbstractElementDescriptor implements IMigrationHandlerDescriptor {

    @Override
    protected void printOn(StringBuffer buffer) {
        // Base output comes first, followed by name, packageURI and extensionService in that
        // order.
        super.printOn(buffer);
        printNameAttributeOn(buffer);
        printPackageUriAttributeOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }

    /**
     * Stays null unless processChild has seen a child named extensionService.
     */
    public IExtensionServiceElementDescriptor<IMigrationHandler> getExtensionServiceElementDescriptor() {
        return this.extensionServiceElementDescriptor;
    }
    
    public String getNameAttribute() {
        return this.nameAttribute;
    }
    
    public String getPackageUriAttribute() {
        return this.packageUriAttribute;
    }
    
    /**
     * Holds the value read from the migrateFromVersion attribute in initialize.
     */
    public String getMigrateFromVersionAttribute() {
        return this.exportModelVersionAttribute;
    }
    
    protected void checkElement() {
        // Runs the base checks before this element's own checks.
        super.checkElement();
        checkNameAttribute();
        checkChildren();
    }
    
    protected void initialize() {
        super.initialize();
        // Missing attributes are stored as whatever getAttribute returns; checkChildren later
        // shows null values as "<unspecified>".
        setNameAttribute(getAttribute("name")); //$NON-NLS-1$
        setPackageUriAttribute(getAttribute("packageURI")); //$NON-NLS-1$
        setExportModelVersionAttribute(getAttribute("migrateFromVersion")); //$NON-NLS-1$
    }
    
    @Override
    protected void processChild(IConfigurationElement confElem) {
        String elementName = confElem.getName();
        // The match ignores case, so "ExtensionService" is accepted too. If several such children
        // exist, each one replaces the previous descriptor and the last one wins.
        if ( elementName.equalsIgnoreCase("extensionService") ) { //$NON-NLS-1$
            IExtensionServiceElementDescriptor<IMigrationHandler> esiDescriptor =
                new ExtensionServiceElementDescriptor<IMigrationHandler>(confElem, IMigrationHandler.class);
            setExtensionServiceElementDescriptor( esiDescriptor );
        }
        else {
            // Children with any other name are left to the base class.
            super.processChild(confElem);
        }
    }

    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IMigrationHandler> descriptor) {
        this.extensionServiceElementDescriptor = descriptor;
    }
    
    private void setNameAttribute(String value) {
        this.nameAttribute = value;
    }
    
    private void setPackageUriAttribute(String value) {
        this.packageUriAttribute = value;
    }
    
    private void setExportModelVersionAttribute(String value) {
        this.exportModelVersionAttribute = value;
    }
    
    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        Object value = getExtensionServiceElementDescriptor();
        final String ATTRIBUTE_NAME = "extensionService"; //$NON-NLS-1$
        printOn(buffer, ATTRIBUTE_NAME, value);
    }

    private void printNameAttributeOn(StringBuffer buffer) {
        String value = getNameAttribute();
        final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
        printOn(buffer, ATTRIBUTE_NAME, value);
    }
    
    private void printPackageUriAttributeOn(StringBuffer buffer) {
        String value = getPackageUriAttribute();
        final String ATTRIBUTE_NAME = "packageURI"; //$NON-NLS-1$
        printOn(buffer, ATTRIBUTE_NAME, value);
    }
    
    /**
     * Assumes implementation class element exists if there are any children
     */
    private void checkChildren() {
        // Only the presence of some child is checked, not that one of them is named
        // extensionService.
        boolean ok = hasChildren();
        if ( ok ) return;
        
        final String noStr = "<unspecified>"; //$NON-NLS-1$
        String bundleName = getBundleSymbolicName();
        String elementStr = getElementName();
        String name = getNameAttribute();
        // Null attributes are replaced so the error message never shows "null"; for example, a
        // missing packageURI appears as "<unspecified>".
        name = (name == null) ? noStr : name;
        String packageUri = getPackageUriAttribute();
        packageUri = (packageUri == null) ? noStr : packageUri;
        String migrateFromVersion = getMigrateFromVersionAttribute();
        migrateFromVersion = (migrateFromVersion == null) ? noStr : migrateFromVersion;
        String expStr = Messages.getServerString("MigrationHandlerDescriptor.NoNestedElementInExtensionError"); //$NON-NLS-1$
        // The arguments must match the message's placeholders in order: bundle, element name, the
        // expected child name, then name, packageURI and migrateFromVersion.
        String errorMsg = NLS.bind(expStr, new Object[]{bundleName, elementStr, "extensionService", name, packageUri, migrateFromVersion}); //$NON-NLS-1$
        throw new IllegalArgumentException(errorMsg);
    }
    
    private void checkNameAttribute() {
    }

    MigrationHandlerDescriptor(IConfigurationElement confElem) {
        // "migrationHandler" is the element name passed to the base descriptor. It is reported as
        // the element in the error message.
        super(confElem, "migrationHandler"); //$NON-NLS-1$
    }
    
    private String nameAttribute;
    private String packageUriAttribute;
    private String exportModelVersionAttribute;
    private IExtensionServiceElementDescriptor<IMigrationHandler> extensionServiceElementDescriptor;
}
