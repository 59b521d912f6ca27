/*
 * Extends the MyBatis BigInteger handler so values can be kept in BINARY or VARBINARY columns as
 * two's-complement big-endian bytes. Writes decide by the JdbcType declared in the mapping. Reads
 * decide by the column type reported in the metadata. Any other type falls through to the parent
 * handler.
 */
package com.ibm.team.vvc.server.core.rdb;

import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.ibatis.type.JdbcType;

public class BigIntegerTypeHandler extends org.apache.ibatis.type.BigIntegerTypeHandler {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, BigInteger parameter, JdbcType jdbcType)
			throws SQLException {
		if (isBytes(jdbcType)) {
			// toByteArray gives the minimal two's-complement form: 255 becomes {0x00, 0xFF} and -1
			// becomes {0xFF}; the BigInteger(byte[]) reads below reverse it.
			ps.setBytes(i, parameter.toByteArray());
		} else {
			super.setNonNullParameter(ps, i, parameter, jdbcType);
		}
	}

	@Override
	public BigInteger getNullableResult(ResultSet rs, String columnName) throws SQLException {
		// The column type comes from the result metadata rather than the mapping, so byte columns
		// decode even when no jdbcType was declared.
		if (isBytes(rs.getMetaData().getColumnType(rs.findColumn(columnName)))) {
			byte[] bytes = rs.getBytes(columnName);
			// SQL NULL gives null, and {0x01, 0x00} gives 256; a zero-length array makes the
			// BigInteger constructor throw NumberFormatException.
			return bytes == null ? null : new BigInteger(bytes);
		} else {
			return super.getNullableResult(rs, columnName);
		}
	}

	@Override
	public BigInteger getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		if (isBytes(rs.getMetaData().getColumnType(columnIndex))) {
			byte[] bytes = rs.getBytes(columnIndex);
			return bytes == null ? null : new BigInteger(bytes);
		} else {
			return super.getNullableResult(rs, columnIndex);
		}
	}

	@Override
	public BigInteger getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		// Stored procedure results follow the same rule, with the type looked up by index in the
		// statement's metadata.
		if (isBytes(cs.getMetaData().getColumnType(columnIndex))) {
			byte[] bytes = cs.getBytes(columnIndex);
			return bytes == null ? null : new BigInteger(bytes);
		} else {
			return super.getNullableResult(cs, columnIndex);
		}
	}

	private final boolean isBytes(JdbcType jdbcType) {
		if (jdbcType == JdbcType.BINARY || jdbcType == JdbcType.VARBINARY) {
			return true;
		}
		return false;
	}

	/**
	 * The java.sql.Types counterpart of the check above; LONGVARBINARY and BLOB columns are not
	 * treated as bytes.
	 */
	private final boolean isBytes(int type) {
		if (type == Types.BINARY || type == Types.VARBINARY) {
			return true;
		}
		return false;
	}

}
