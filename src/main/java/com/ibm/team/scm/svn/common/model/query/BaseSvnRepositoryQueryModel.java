/*
 * Describes the fields a query can test on repository items, with one variant for a single item
 * and one for many.
 */
package com.ibm.team.scm.svn.common.model.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.scm.svn.common.model.query.impl.SvnRepositoryQueryModelImpl;

/**
 * The query model of Subversion repository items: their URL, beside what every simple item has.
 */
public interface BaseSvnRepositoryQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * The repository URL, as a string field for query conditions.
	 */
	IStringField url();

	public interface ManySvnRepositoryQueryModel extends BaseSvnRepositoryQueryModel, IManyItemQueryModel {
	}

	public interface SvnRepositoryQueryModel extends BaseSvnRepositoryQueryModel, ISingleItemQueryModel {

		/**
		 * The shared model a query over repository items starts from; it is built once, when the
		 * interface is initialized.
		 */
		public static final SvnRepositoryQueryModel ROOT = new SvnRepositoryQueryModelImpl(null, null);
	}
}
