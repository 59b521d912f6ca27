/*
 * Exposes rule-set administration as a management bean. installRuleSet parses an XML document into
 * an IssueRuleSet and passes it to the shared ExpressionFactory, optionally persisting it, while
 * listRules returns the factory's listing. Both operations switch the thread's context class
 * loader to Activator.classLoader for the call and restore the previous loader in a finally block,
 * so parsing and listing resolve classes through that loader. Parse and file errors reach the
 * management client wrapped in MBeanException.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.jmx.beans.ProblemRulesAdminMBean;
import com.ibm.team.server.monitoring.management.AbstractManagedItem;
import com.ibm.team.server.monitoring.resources.expressions.rules.ExpressionFactory;
import com.ibm.team.server.monitoring.resources.expressions.rules.IssueRuleSet;
import com.ibm.team.server.monitoring.resources.expressions.rules.IssueRuleSetSerializer;

import java.io.FileNotFoundException;

import javax.management.MBeanException;
import javax.xml.bind.JAXBException;

public class ProblemRulesAdminBean extends AbstractManagedItem implements ProblemRulesAdminMBean {

    private static final long serialVersionUID = 1L;

    private static final String BEAN_TYPE = "Rules";

    @Override
    public String installRuleSet(String ruleSetXML, boolean persist) throws MBeanException {
    	// The caller's loader is saved before the switch so it can be put back even when parsing
    	// or installing throws.
    	ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
    	
        try {
        	Thread.currentThread().setContextClassLoader(Activator.classLoader);
        	
            IssueRuleSet set = IssueRuleSetSerializer.parse(ruleSetXML);
            ExpressionFactory.INSTANCE.installRuleSet(set, persist);
        }
        catch (JAXBException ex) {

            throw new MBeanException(ex,
                "Error occurred parsing the rule set document.  Rule set could not be installed.");
        } catch (FileNotFoundException ef) {

            throw new MBeanException(ef,
                "Error saving document, file not found or unwritable.  Rule set could not be installed.");
		}
        finally {
        	Thread.currentThread().setContextClassLoader(oldCL);
        }

        // An empty string is returned on success; failures surface only as MBeanException.
        return "";
    }

    @Override
    public String listRules() throws MBeanException {
    	ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
    	
        try {
        	Thread.currentThread().setContextClassLoader(Activator.classLoader);
            return ExpressionFactory.INSTANCE.listRules();
        }
        catch (JAXBException e) {
            throw new MBeanException(e);
        }
        finally {
        	Thread.currentThread().setContextClassLoader(oldCL);
        }
    }

    @Override
    public String getType() {

        return BEAN_TYPE;
    }

    @Override
    public String computeRegistrationName(String context) {

        if ("default".equals(context)) {

            // For the "default" context the name is fixed as
            // type=Monitoring,name=Rules,rulesType=Issue; every other context falls back to the
            // superclass naming.
            return String.format("type=%s,name=%s,rulesType=%s", "Monitoring", BEAN_TYPE, "Issue");
        }

        return super.computeRegistrationName(context);
    }

}
