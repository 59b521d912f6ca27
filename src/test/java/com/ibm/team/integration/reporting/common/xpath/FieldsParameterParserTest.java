package com.ibm.team.integration.reporting.common.xpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FieldsParameterParserTest {

	private static XPathException parseError(String fields) {
		try {
			new FieldsParameterParser(fields).parse();
		} catch (XPathException e) {
			return e;
		}
		fail("parsed: " + fields);
		return null;
	}

	@Test
	public void parsesPathsGroupsAndConditions() throws Exception {
		XPathElement root = new FieldsParameterParser(
				"results/result[(state = open or owner != 'Jane Doe') and @size >= 2]/(id|summary|@href)").parse();
		assertNotNull(root);
		assertNotNull(new FieldsParameterParser("a|b/c").parse());
	}

	@Test
	public void unclosedConditionNamesTheElementPath() {
		XPathException e = parseError("results/@result[id = 1");
		assertEquals("FieldsParameterParser_END_BRACKET_EXPECTED", e.getMessageKey());
	}

	@Test
	public void onlyTheSixComparisonsAndTwoLogicalOperatorsAreRead() {
		assertEquals("FieldsConditionParser_INVALID_COMPARISON_OPERATOR", parseError("a[id =~ 1]").getMessageKey());
		assertEquals("FieldsConditionParser_INVALID_FILTER_CONDITION", parseError("a[id = 1 xor id = 2]").getMessageKey());
		assertNotNull(parseError("a[id = 1 AND id < 3) ]"));
	}

	@Test
	public void attributesHaveNoNestedFields() {
		assertEquals("FieldsParameterParser_ILLEGAL_SYNTAX", parseError("a/@b/c").getMessageKey());
		assertEquals("FieldsParameterParser_ILLEGAL_SYNTAX", parseError("a//b").getMessageKey());
	}
}
