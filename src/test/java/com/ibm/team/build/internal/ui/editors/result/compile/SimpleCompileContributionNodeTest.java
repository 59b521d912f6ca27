package com.ibm.team.build.internal.ui.editors.result.compile;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;

public class SimpleCompileContributionNodeTest {

    @Test
    public void countColumnsSortAsTheirNumbers() {
        ICompileTreeNode parent = (ICompileTreeNode) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ICompileTreeNode.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        IBuildResultContribution buildResultContribution = BuildItemFactory.createBuildResultContribution();
        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setErrorCount(12);
        compileContribution.setWarningCount(3);

        SimpleCompileContributionNode node = new SimpleCompileContributionNode(parent, buildResultContribution,
                compileContribution);

        // The result tree's comparator reads the count columns as numbers: 12 errors sort after 3.
        assertEquals(Long.valueOf(12), node.getColumnAsLong(1));
        assertEquals(Long.valueOf(3), node.getColumnAsLong(2));
        assertEquals("12", node.getColumnText(1)); //$NON-NLS-1$
        assertEquals("3", node.getColumnText(2)); //$NON-NLS-1$
        assertEquals(Long.valueOf(0), node.getColumnAsLong(0));
    }
}
