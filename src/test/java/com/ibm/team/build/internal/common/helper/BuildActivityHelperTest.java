package com.ibm.team.build.internal.common.helper;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.ibm.team.build.common.model.IBuildActivity;

public class BuildActivityHelperTest {

    private static IBuildActivity activity(final String label) {
        return (IBuildActivity) Proxy.newProxyInstance(BuildActivityHelperTest.class.getClassLoader(),
                new Class<?>[] { IBuildActivity.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getLabel")) { //$NON-NLS-1$
                            return label;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void labelsOfRunningActivitiesInOrder() {
        assertEquals("Compile, Run tests", BuildActivityHelper.getCurrentActivityText( //$NON-NLS-1$
                Arrays.asList(activity("Compile"), activity("Run tests")))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void noRunningActivityGivesEmptyText() {
        // The tooltip and status views compare the text with "" without a null check.
        assertEquals("", BuildActivityHelper.getCurrentActivityText(new ArrayList<IBuildActivity>())); //$NON-NLS-1$
        assertEquals("", BuildActivityHelper.getCurrentActivityText(null)); //$NON-NLS-1$
        assertEquals("Load", BuildActivityHelper.getCurrentActivityText(Collections.singletonList(activity("Load")))); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
