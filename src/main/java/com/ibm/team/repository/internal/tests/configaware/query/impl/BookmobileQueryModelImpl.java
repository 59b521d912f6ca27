/*
 * Query model for the Bookmobile item type, with one single-valued reference, driver, to a
 * CPersonQueryModelImpl. initProperties registers only the name, and the child model is built the
 * first time driver() or getReference("driver") is called.
 */
package com.ibm.team.repository.internal.tests.configaware.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.internal.tests.configaware.query.BaseBookmobileQueryModel;

import java.util.List;
import java.util.Map;

/**
 * BookmobileQueryModelImpl
 * 
 */
public class BookmobileQueryModelImpl extends AuditableQueryModelImpl implements BaseBookmobileQueryModel.ManyBookmobileQueryModel, BaseBookmobileQueryModel.BookmobileQueryModel {
	
	/**
	 * Stays null until driver() first runs; after that every call returns this same instance.
	 */
	private CPersonQueryModelImpl driver;
	
	public BookmobileQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("Bookmobile", "com.ibm.team.repository.tests.configaware");
	}
	
	/* reference properties */
	
	public CPersonQueryModelImpl driver() {
		// Locking on this means two threads calling driver() at once still create only one child
		// model.
		synchronized (this) { 
			if (driver == null) {
				driver = new CPersonQueryModelImpl(_implementation, "driver");
			}
			return driver;
		}
	}
	
	/* property initialization */
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("driver");
	}

	protected AbstractQueryPathModel getReference(String name) {
		if ("driver".equals(name)) {
			return driver();
		}
		return super.getReference(name);
	}
	
}
