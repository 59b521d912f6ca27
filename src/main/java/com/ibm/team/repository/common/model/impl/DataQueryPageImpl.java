/*
 * Holds one page of data query results, on top of QueryPageImpl's features. It keeps a contained
 * list of data field descriptions and a flat list of string cells, and both lists are created on
 * first access and track their own set state. getRow reads the current fields and maps each name
 * to its column position. It then hands the row factory the fields, that map, the cells and the
 * offset of the row's first cell, with the cells laid out row after row.
 */
package com.ibm.team.repository.common.model.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IDataField;
import com.ibm.team.repository.common.query.IDataRow;

/**
 * A data query page: its rows are read from the cells, a row of as many cells as there are
 * fields.
 */
public class DataQueryPageImpl extends QueryPageImpl implements DataQueryPage {
	/**
	 * Contained data field descriptions, one per column, null until first read.
	 */
	protected EList<IDataField> dataFields;

	/**
	 * Cell values as plain strings, row after row. This is a data list, not a containment list.
	 */
	protected EList<String> rawData;

	protected DataQueryPageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.DATA_QUERY_PAGE;
	}

	public List<IDataField> getDataFields() {
		if (dataFields == null) {
			dataFields = new EObjectContainmentEList.Unsettable<IDataField>(IDataField.class, this, RepositoryPackage.DATA_QUERY_PAGE__DATA_FIELDS);
		}
		return dataFields;
	}

	public void unsetDataFields() {
		if (dataFields != null) ((InternalEList.Unsettable<?>) dataFields).unset();
	}

	public boolean isSetDataFields() {
		return dataFields != null && ((InternalEList.Unsettable<?>) dataFields).isSet();
	}

	public List<String> getRawData() {
		if (rawData == null) {
			rawData = new EDataTypeEList.Unsettable<String>(String.class, this, RepositoryPackage.DATA_QUERY_PAGE__RAW_DATA);
		}
		return rawData;
	}

	public void unsetRawData() {
		if (rawData != null) ((InternalEList.Unsettable<?>) rawData).unset();
	}

	public boolean isSetRawData() {
		return rawData != null && ((InternalEList.Unsettable<?>) rawData).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.DATA_QUERY_PAGE__DATA_FIELDS:
			// Only the data fields need this, since rawData holds strings, which have no
			// container.
			return ((InternalEList<?>) getDataFields()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.DATA_QUERY_PAGE__DATA_FIELDS:
			return getDataFields();
		case RepositoryPackage.DATA_QUERY_PAGE__RAW_DATA:
			return getRawData();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.DATA_QUERY_PAGE__DATA_FIELDS:
			getDataFields().clear();
			getDataFields().addAll((Collection<? extends IDataField>) newValue);
			return;
		case RepositoryPackage.DATA_QUERY_PAGE__RAW_DATA:
			// Cells are replaced by clearing the list and adding every string of newValue in
			// order, which keeps the row-after-row layout of the given collection.
			getRawData().clear();
			getRawData().addAll((Collection<? extends String>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DATA_QUERY_PAGE__DATA_FIELDS:
			unsetDataFields();
			return;
		case RepositoryPackage.DATA_QUERY_PAGE__RAW_DATA:
			unsetRawData();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DATA_QUERY_PAGE__DATA_FIELDS:
			return isSetDataFields();
		case RepositoryPackage.DATA_QUERY_PAGE__RAW_DATA:
			return isSetRawData();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The row at the given index of this page.
	 */
	public IDataRow getRow(int index) {
		List<IDataField> fields = getDataFields();
		// Rebuilt on each call from the current fields. If two fields share a name, the later
		// position wins, because put overwrites.
		Map<String, Integer> namesToPositions = new HashMap<String, Integer>();
		for (int i = 0; i < fields.size(); i++) {
			namesToPositions.put(fields.get(i).getName(), Integer.valueOf(i));
		}
		// A row's first cell is at index times the field count: with 3 fields, row 2 starts at
		// cell 6. With no fields, every index gives offset 0.
		return IDataRow.FACTORY.newInstance(fields, namesToPositions, getRawData(), index * fields.size());
	}

}
