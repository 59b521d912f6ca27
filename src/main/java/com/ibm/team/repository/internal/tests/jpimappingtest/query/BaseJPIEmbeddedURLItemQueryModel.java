/*
 * Simple-item query model, built on BaseSimpleItemQueryModel rather than the auditable base. It
 * exposes two string fields, textWithEmbeddedURLs and textWithEmbeddedURLsAndAnnotation, which can
 * be queried from either the single view with its ROOT or the many view.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.impl.JPIEmbeddedURLItemQueryModelImpl;

public interface BaseJPIEmbeddedURLItemQueryModel extends BaseSimpleItemQueryModel {

    public interface JPIEmbeddedURLItemQueryModel extends BaseJPIEmbeddedURLItemQueryModel, ISingleItemQueryModel {
    	public static JPIEmbeddedURLItemQueryModel ROOT = new JPIEmbeddedURLItemQueryModelImpl(null, null);
	}

	public interface ManyJPIEmbeddedURLItemQueryModel extends BaseJPIEmbeddedURLItemQueryModel, IManyItemQueryModel {}

	    IStringField textWithEmbeddedURLs();

	    IStringField textWithEmbeddedURLsAndAnnotation();

}
