package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.process.internal.service.query.IPredicateFactory;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.sql.Timestamp;

/**
 * RESTUtil class provides indirect access to internal API of the product.
 */
public class RESTUtil {
	/**
	 * This passes modifiedSince unchanged to the internal IPredicateFactory singleton, so callers
	 * need not import it.
	 */
	public static IPredicate createQueryPredicateProjectAreaModifiedSince(Timestamp modifiedSince) {
		return IPredicateFactory.INSTANCE.createQueryPredicateProjectAreaModifiedSince(modifiedSince);
	}
}
