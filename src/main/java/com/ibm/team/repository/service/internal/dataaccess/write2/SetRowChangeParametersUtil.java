/*
 * Binds the new values of a list of column changes to a JDBC PreparedStatement, one parameter per
 * change in list order, choosing a binding path from each column's JDBC type. String attribute
 * columns, timestamps, dates and decimals go through IDbProvider helpers. Numeric values are
 * range-checked through DbDataValidityUtil first. Any SQLException is rewrapped with the failing
 * parameter's index and column name. The enum form gives a single shared stateless instance.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

public enum SetRowChangeParametersUtil {
    INSTANCE;
	/**
	 * Looked up once at class initialisation; the message takes the failing parameter index and
	 * the column name as its arguments.
	 */
	private static final String FAILED_PARM_MSG = Messages.getServerString("RowChange.failedToSetParm");

    /**
     * Returns the next free parameter index, so the caller can keep binding after these columns;
     * with three changes it binds 1 to 3 and returns 4. An empty list binds nothing and returns 1.
     */
    public int setParameters(List<ColumnChange> columns, ItemHandle handle, 
                             IDbProvider dbProvider, PreparedStatement ps) 
                                 throws TeamRepositoryException {
		int paramIndex = 1;
	    try {
	        for (ColumnChange change : columns) {
                // Branch order matters: the first matching type test decides how the value is
                // bound.
                if (isNonUUIDStringColumn(change)) {
                    String stringValue = (String) change.getNewValue();
                    // String values pass through the provider's conversion before binding.
                    String newValue = dbProvider.convertInputStringData(stringValue);
                    ps.setString(paramIndex, newValue);
                } else if (isTimestamp(change)) {
                    dbProvider.setTimestampArg(ps, paramIndex, (Timestamp) change.getNewValue());
	            } else if (isUtilDate(change)) {
                    Date value = (Date) change.getNewValue();
                    // A null date stays null; otherwise the millisecond value is carried over
                    // unchanged into java.sql.Date.
                    java.sql.Date sqlDate = null;
                    if (value != null) {
                        long epochMs = value.getTime();
                        sqlDate = new java.sql.Date(epochMs);
                    }
                    dbProvider.setDateArg(ps, paramIndex, sqlDate);
                } else if (isBigDecimal(change) && (change.getNewValue() instanceof BigDecimal)) {
                    // Do this in all the 'normal' paths here:
                    checkNumerics(paramIndex, change);
                    dbProvider.setBigDecimalArg(ps, paramIndex, (BigDecimal) change.getNewValue());
                } else {
                    // Every other type, including DECIMAL columns whose value is not a BigDecimal,
                    // is bound with setObject using the column's declared JDBC type.
                    checkNumerics(paramIndex, change);
                    ps.setObject(paramIndex, change.getNewValue(),
                                 change.getColumn().getJdbcType());
                }
	            ++paramIndex;
	        }
	    } catch (SQLException e) {
	        // If an exception occurs we need to record some information
	        // about which parameter failed.
	        String paramName;
	        // paramIndex still points at the failing parameter because the increment had not run,
	        // so paramIndex - 1 selects its column; the range check guards the lookup anyway.
	        if ((1 <= paramIndex) && (paramIndex <= columns.size()) ) {
	            paramName = columns.get(paramIndex - 1).getColumn().getDbName();
            } else {
                paramName = "param_"+paramIndex; //$NON-NLS-1$
            }
	        TeamRepositoryException ex = 
	            TeamRepositoryExceptionHelper.wrapException(NLS.bind(FAILED_PARM_MSG,
                                                                     Integer.valueOf(paramIndex),
                                                                     new Object[] {paramName}),
                                                            e);
	        // The item handle is attached so the caller can tell which item's write failed.
	        ex.setData(handle);
	        throw ex;
	    }
	    return paramIndex;
	}



	private void checkNumerics(int parmIndex, ColumnChange change) 
	      throws TeamRepositoryException {
	    if (change.getNewValue() == null) {
	        // Nulls cannot be validated
	        return;
	    }
	    try {
	        // Only REAL, DOUBLE and DECIMAL columns are checked; a validation failure arrives as
	        // IllegalStateException and is rethrown with the parameter index.
	        if (isFloat(change)) {
	            DbDataValidityUtil.checkFloat((Float)change.getNewValue());
	        } else if (isDouble(change)) {
	            DbDataValidityUtil.checkDouble((Double)change.getNewValue());
	        } else if (isBigDecimal(change)) {
	            DbDataValidityUtil.checkBigDecimal((BigDecimal)change.getNewValue());
	        }
	    } catch (IllegalStateException e) {
	       throw new TeamRepositoryException(NLS.bind("bad numeric in parm: {0}",parmIndex), e);
	    }
	}

	/**
	 * True only for string-typed attribute columns whose feature is not UUID-typed, so UUID
	 * strings skip the provider conversion and fall to the setObject path.
	 */
	private boolean isNonUUIDStringColumn(ColumnChange change) {
		  if (!isStringType(change)) {
		        return false;
		    } 
		    // only attribute columns (kind 0) are converted
		    if (change.getColumn().getKind().getValue() != 0) {
		        return false;
		    }
		    FeatureMap featureMap = (FeatureMap)change.getColumn().getParent();
		    if (featureMap.getFeature().getEType() != RepositoryPackage.eINSTANCE.getUUID()) {
		        return true;
		    }
		    return false;
	}

    /**
     * Treats VARCHAR, CHAR and LONGVARCHAR as strings; other character types are not recognised.
     */
    private boolean isStringType(ColumnChange change) {
        if (change.getColumn().getJdbcType() == Types.VARCHAR) { //12
	        return true;
	    }
	    if (change.getColumn().getJdbcType() == Types.CHAR) { //1
	        return true;
	    }
	    if (change.getColumn().getJdbcType() == Types.LONGVARCHAR) { //-1 
	        return true;
	    }
	    return false;
	}

	private boolean isFloat(ColumnChange change) {
		if (change.getColumn().getJdbcType() == Types.REAL) { //7
		    return true;
        }
		return false;
	}

	private boolean isDouble(ColumnChange change) {
		if (change.getColumn().getJdbcType() == Types.DOUBLE) {  //8
		    return true;
        }
		return false;
	}

	private boolean isBigDecimal(ColumnChange change) {
		if (change.getColumn().getJdbcType() == Types.DECIMAL) { //3
		    return true;
        }
		return false;
	}
    private boolean isTimestamp(ColumnChange change) {
        if (change.getColumn().getJdbcType() == Types.TIMESTAMP) {//93
            return true;
        }
        return false;
    }
    private boolean isUtilDate(ColumnChange change) {
        if (change.getColumn().getJdbcType() == Types.DATE) {//91
            return true;
        }
        return false;
    }
	
}
