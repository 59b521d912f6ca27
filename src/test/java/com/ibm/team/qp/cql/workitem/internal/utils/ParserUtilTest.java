package com.ibm.team.qp.cql.workitem.internal.utils;

import static org.junit.Assert.assertEquals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import org.junit.Test;

/**
 * The short forms of a work item query stand for attributes: '@' for the owner, '$' for the parent
 * link, whose attribute is named after the parent end of the parent link type.
 */
public class ParserUtilTest {

	private static int shortForm(String query) {
		CqlParser.ShortClauseContext clause = ParserUtil.createSilentParser(query).query().clauses().clause().simpleClause().shortClause();
		return clause.shortIdentifier.getType();
	}

	@Test
	public void theParentShortFormStandsForTheParentLinkAttribute() {
		String parent = QueryableLinkAttribute.createIdentifier(WorkItemEndPoints.PARENT_WORK_ITEM);
		assertEquals("com.ibm.team.workitem.linktype.parentworkitem$target", parent); //$NON-NLS-1$
		int type = shortForm("$42"); //$NON-NLS-1$
		assertEquals(parent, ParserUtil.getAttributeId(type));
		assertEquals(type, ParserUtil.getShortFormId(parent));
		assertEquals(IWorkItem.OWNER_PROPERTY, ParserUtil.getAttributeId(shortForm("@me"))); //$NON-NLS-1$
	}

	@Test
	public void anAttributeWithoutShortFormHasNone() {
		String children = QueryableLinkAttribute.createIdentifier(WorkItemEndPoints.CHILD_WORK_ITEMS);
		assertEquals(0, ParserUtil.getShortFormId(children));
		assertEquals(0, ParserUtil.getShortFormId(IWorkItem.SUMMARY_PROPERTY));
	}
}
