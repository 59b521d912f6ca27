/*
 * Converts string values at the MyBatis boundary: parameters go through Util.urlToJpi before
 * binding, and every read passes the fetched column string to Util.jpiToUrl.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.core.util.Util;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.StringTypeHandler;

public class UrlHandler extends StringTypeHandler {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, String urlParameter, JdbcType jdbcType)
			throws SQLException {
		String parameter = Util.urlToJpi(urlParameter);
		ps.setString(i, parameter);
	}

	@Override
	public String getNullableResult(ResultSet rs, String columnName) throws SQLException {
		String jpi = rs.getString(columnName);
		String url = Util.jpiToUrl(jpi);
		return url;
	}

	@Override
	public String getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		String jpi = rs.getString(columnIndex);
		String url = Util.jpiToUrl(jpi);
		return url;
	}

	@Override
	public String getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		String jpi = cs.getString(columnIndex);
		String url = Util.jpiToUrl(jpi);
		return url;
	}

}
