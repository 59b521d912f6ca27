/*
 * Converts between Test subclasses and a flat XML form that holds the attribute path, value and
 * operator. Marshalling copies the three getters. Unmarshalling switches on the operator to build
 * the matching subclass from the stored path and value.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.Operator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for converting instances of <code>Test</code>.
 *
 */
public class TestAdapter extends XmlAdapter<TestAdapter.AdaptedTest, Test> {

    /**
     * Plain holder for the three XML attributes, which JAXB reads and writes through the public
     * fields.
     */
    public static class AdaptedTest {
        
    	@XmlAttribute
    	public String attributePath = null;
    	
    	@XmlAttribute
    	public String value = null;

    	@XmlAttribute
    	public Operator operator = null;
    }
    
	@Override
	public AdaptedTest marshal(Test test) throws Exception {
		AdaptedTest adapted = new AdaptedTest();
		adapted.attributePath = test.getAttributePath();
		adapted.operator = test.getOperator();
		adapted.value = test.getValue();
		return adapted;
	}

	@Override
	public Test unmarshal(AdaptedTest adapted) throws Exception {
		Test test = null;
		// An operator with no case here leaves the result null. A missing operator attribute makes
		// the switch throw NullPointerException.
		switch(adapted.operator) {
		case GT:
			test = new GreaterThanTest(adapted.attributePath, adapted.value);
			break;
		case IN:
			test = new InTest(adapted.attributePath, adapted.value);
			break;
		case EQ:
			test = new EqualsTest(adapted.attributePath, adapted.value);
			break;
		case LT:
			test = new LessThanTest(adapted.attributePath, adapted.value);
			break;
		case NEQ:
			test = new NotEqualsTest(adapted.attributePath, adapted.value);
			break;
		case STARTSWITH:
			test = new StartsWithTest(adapted.attributePath, adapted.value);
			break;
		case CONTAINS:
			test = new ContainsTest(adapted.attributePath, adapted.value);
			break;
		}
		return test;
	}

}
