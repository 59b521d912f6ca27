/*
 * An XML resource whose loads parse through MigrationXMLHelperImpl, so migrated values are
 * converted while the document is read.
 */
package com.ibm.team.repository.migration.internal.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class MigrationXMLResourceImpl extends XMLResourceImpl {
    public MigrationXMLResourceImpl() {
        super();
    }

    public MigrationXMLResourceImpl(URI uri) {
        super(uri);
    }

	protected XMLLoad createXMLLoad() {
		return new XMLLoadImpl(new MigrationXMLHelperImpl(this));
	}
}
