/*
 * Holds the description of one index on a table: its name, its owning table, its column list, and
 * its unique and clustered flags. Values are filled in through the setters and read back through
 * the index interface.
 */
package com.ibm.team.repository.jdbcdriver.internal.sqlserver;

import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.ITable;

import java.util.ArrayList;
import java.util.List;

public class SqlServerIndex implements IIndex {
	
	private String fName;
	private ITable fTable;
	private boolean fUniqueFlag = false;
	private boolean fClusteredFlag = false;
	/**
	 * Created on the first call to getColumns. Callers fill it by adding to the returned list,
	 * since there is no setter for it.
	 */
	private List fColumns;
	
	public SqlServerIndex(ITable aTable) {
		setTable(aTable);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IIndex#getColumns()
	 */
	public List getColumns() {
		if (fColumns == null) fColumns = new ArrayList();
		return fColumns;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IIndex#isUnique()
	 */
	public boolean isUnique() {
		return fUniqueFlag;
	}
	
	/**
	 * The flags can only be switched on; nothing here sets them back to false.
	 */
	public void setUnique() {
		fUniqueFlag = true;
	}
	
	public boolean isClustered() {
		return fClusteredFlag;
	}
	
	public void setClustered() {
		fClusteredFlag = true;
	}

	public void setTable(ITable aTable) {
		fTable = aTable;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IIndex#getTable()
	 */
	public ITable getTable() {
		return fTable;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IIndex#getName()
	 */
	public String getName() {
		return fName;
	}
	
	public void setName(String aName) {
		fName = aName;
	}

}
