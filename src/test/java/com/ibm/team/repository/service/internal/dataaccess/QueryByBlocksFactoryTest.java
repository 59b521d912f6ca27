package com.ibm.team.repository.service.internal.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * A query with a list of 2200 ids through QueryByBlocksFactory.exec, against an in-memory Derby
 * database: the list runs in blocks of 1000, 1000 and 200, and one result set walks them all.
 */
public class QueryByBlocksFactoryTest {

	@Test
	public void longListIsReadAcrossBlocks() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:qbb;create=true")) {
			try (Statement s = conn.createStatement()) {
				s.execute("CREATE TABLE ITEMS (ID INT PRIMARY KEY, GRP INT, NAME VARCHAR(20))");
			}
			try (PreparedStatement insert = conn.prepareStatement("INSERT INTO ITEMS VALUES (?, ?, ?)")) {
				for (int id = 0; id < 2500; id++) {
					insert.setInt(1, id);
					insert.setInt(2, id % 2);
					insert.setString(3, "n" + id);
					insert.executeUpdate();
				}
			}
			Object[] ids = new Object[2200];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = Integer.valueOf(i);
			}

			ResultSet rs = QueryByBlocksFactory.exec(conn, "SELECT ID, NAME FROM ITEMS WHERE GRP = ? AND ID IN ", new Object[] { 0 }, ids,
					" ORDER BY ID");
			int rows = 0;
			while (rs.next()) {
				assertEquals(2 * rows, rs.getInt(1));
				assertEquals("n" + 2 * rows, rs.getString(2));
				rows++;
			}
			rs.close();
			assertEquals(1100, rows);
			assertTrue(rs.isClosed());
		}
	}
}
