package com.ibm.team.integration.reporting.model.sqlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.foundationdb.sql.parser.CursorNode;
import com.foundationdb.sql.parser.SQLParser;
import com.foundationdb.sql.parser.SelectNode;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;

public class SqlSelectTest {

	private static SqlSelect parse(SqlQueryParser parser, String sql) throws Exception {
		CursorNode cursor = (CursorNode)new SQLParser().parseStatement(sql);
		return new SqlSelect(parser, (SelectNode)cursor.getResultSetNode());
	}

	@Test
	public void builtSelectMatchesTheParsedOne() throws Exception {
		SqlQueryParser parser = new SqlQueryParser("SELECT 1 FROM T");
		SqlTable orders = new SqlTable(parser, "S", "ORDERS");
		orders.setFromCorrelationName("O");
		SqlColumn id = new SqlColumn(parser, orders, "ID");
		SqlSelectItem item = new SqlSelectItem(parser, id, "ORDER_ID");
		SqlSelect built = new SqlSelect(parser, Arrays.asList(item), Arrays.asList(orders));
		SqlExpression where = new SqlExpressionBinary(parser, new SqlColumn(parser, orders, "STATE"),
				SqlExpression.ExpressionType.Equals, new SqlColumn(parser, orders, "OLD_STATE"));
		built.setWhereClause(where);

		SqlSelect parsed = parse(parser, "SELECT O.ID ORDER_ID FROM S.ORDERS O WHERE O.STATE = O.OLD_STATE");
		assertTrue(parsed.equals(built));
		assertTrue(built.equals(parsed));

		List<SqlTable> tables = parsed.getFromTables();
		assertEquals(1, tables.size());
		assertEquals("s", tables.get(0).getSchemaName());
		assertEquals("orders", tables.get(0).getTableName());
		assertEquals("o", tables.get(0).getFromCorrelationName());
		assertEquals("order_id", parsed.getSelectItems().get(0).getVariableName());
		assertTrue(parsed.getWhereClause().contains(new SqlColumn(parser, orders, "OLD_STATE")));
		assertFalse(parsed.getWhereClause().contains(new SqlColumn(parser, orders, "NAME")));
	}

	@Test
	public void joinsOfAnotherKindOrConditionDiffer() throws Exception {
		SqlQueryParser parser = new SqlQueryParser("SELECT 1 FROM T");
		String inner = "SELECT * FROM A JOIN B ON A.X = B.X AND B.KIND = 'open'";
		SqlSelect select = parse(parser, inner);
		assertEquals(1, select.getJoinStatements().size());
		assertEquals("b", select.getJoinTables().get(0).getTableName());
		assertTrue(select.equals(parse(parser, inner)));
		assertFalse(select.equals(parse(parser, "SELECT * FROM A LEFT JOIN B ON A.X = B.X AND B.KIND = 'open'")));
		assertFalse(select.equals(parse(parser, "SELECT * FROM A JOIN B ON A.X = B.X AND B.KIND = 'closed'")));
		assertFalse(select.equals(parse(parser, "SELECT * FROM A JOIN C ON A.X = C.X AND C.KIND = 'open'")));
	}

	@Test
	public void expressionsWithoutWrapperCompareBySqlText() throws Exception {
		SqlQueryParser parser = new SqlQueryParser("SELECT 1 FROM T");
		SqlExpression upper = parse(parser, "SELECT * FROM A WHERE UPPER(A.N) = 'X'").getWhereClause();
		assertTrue(upper.equals(parse(parser, "SELECT * FROM A WHERE UPPER(A.N) = 'X'").getWhereClause()));
		assertFalse(upper.equals(parse(parser, "SELECT * FROM A WHERE LOWER(A.N) = 'X'").getWhereClause()));
		assertNull(parse(parser, "SELECT * FROM A").getWhereClause());
	}

	@Test(expected = SqlParseException.class)
	public void textThatIsNoStatementIsRefused() throws Exception {
		new SqlQueryParser("SELECT FROM WHERE");
	}
}
