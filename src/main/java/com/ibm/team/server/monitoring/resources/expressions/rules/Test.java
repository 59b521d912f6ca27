/*
 * Base for comparison expressions on a single attribute: each holds an attribute path and an
 * expected string value, and a subclass compares them its own way and names its operator. XML
 * conversion goes through TestAdapter, which stores the operator so that reading can rebuild the
 * matching subclass. The enabled flag starts true and only subclasses can read or change it.
 */
package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.resources.expressions.IExpression;
import com.ibm.team.server.monitoring.resources.expressions.Operator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name="test")
@XmlJavaTypeAdapter(TestAdapter.class)
public abstract class Test implements IExpression {
    /**
     * Only the two-argument constructor sets these two fields; the no-argument constructor leaves
     * them null.
     */
    private String attributePath = null;
    private String value = null;
    private boolean enabled = true;

    public Test() {
    };
    
    public Test(String attributePath, String value) {
        this.attributePath = attributePath;
        this.value = value;
    }

    @XmlAttribute(name="attributePath")
    public String getAttributePath() {
        return attributePath;
    }

    @XmlAttribute(name="value")
    public String getValue() {
        return value;
    }
    
    public abstract Operator getOperator();
    
    protected boolean isEnabled() {
        return enabled;
    }
    
    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }   
    
    @Override
    public String toString() {
        StringBuilder stb = new StringBuilder();
        stb.append("Operator: ");
        stb.append(getOperator());
        stb.append(", attributePath: ");
        stb.append(getAttributePath());
        stb.append(", expectedValue: ");
        stb.append(getValue());
        return stb.toString();
    }
    
    /**
     * Returns true if the attribute path of this <code>Test</code> equals the specified attribute name.
     * @param attributeName the name of the attribute
     * @return whether or not this <code>Test</code> tests the named attribute or not
     */
    @Override
	public boolean containsTestForAttribute(String attributeName) {
    	// A null attribute path makes this call throw NullPointerException. Otherwise the match is
    	// exact and case-sensitive.
    	if(getAttributePath().equals(attributeName)) {
    		return true;
    	}
    	return false;
    }
    
}
