/*
 * Describes an index entry item. It holds five collections of typed triples and a subject id
 * string, and links to one resource and one indexer. Queries can filter entries by triple values
 * or navigate to the linked resource and indexer models. The single-item variant holds a shared
 * ROOT.
 */
package com.ibm.team.jfs.resource.internal.query;

import com.ibm.team.jfs.resource.internal.query.impl.IndexEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseIndexEntryQueryModel extends BaseSimpleItemQueryModel {

	/**
	 * The five triple collections share subjectId and predicate and differ only in the field type
	 * of object: string, date-time, boolean, numeric or string again for URLs.
	 */
	BaseStringTripleQueryModel.ManyStringTripleQueryModel internalStringTriples();
	BaseTimestampTripleQueryModel.ManyTimestampTripleQueryModel internalTimestampTriples();
	BaseBooleanTripleQueryModel.ManyBooleanTripleQueryModel internalBooleanTriples();
	BaseIntegerTripleQueryModel.ManyIntegerTripleQueryModel internalIntegerTriples();
	BaseUrlTripleQueryModel.ManyUrlTripleQueryModel internalUrlTriples();

	IStringField subjectId();
	/**
	 * Single-item navigation, so conditions on the linked resource use every field that
	 * BaseResourceQueryModel declares.
	 */
	BaseResourceQueryModel.ResourceQueryModel resource();
	BaseIndexerQueryModel.IndexerQueryModel indexer();

	public interface ManyIndexEntryQueryModel extends BaseIndexEntryQueryModel, IManyItemQueryModel {

	}

	public interface IndexEntryQueryModel extends BaseIndexEntryQueryModel, ISingleItemQueryModel {

		/**
		 * Built once at interface initialization, with both constructor arguments null.
		 */
		public static final IndexEntryQueryModel ROOT = new IndexEntryQueryModelImpl(null, null);
	}
}
