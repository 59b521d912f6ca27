package com.ibm.team.process.service;

import static org.junit.Assert.assertEquals;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProcessAreaMessagesTest {

    public static class TestMessages extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] { { "BUILD", "Build" } };
        }
    }

    public static class TestMessages_de extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] { { "BUILD", "Erstellen" } };
        }
    }

    private static final String BUNDLE = TestMessages.class.getName();

    private Locale defaultLocale;

    @Before
    public void setUp() {
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, final Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(ProcessAreaMessagesTest.class.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        }
                        if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        }
                        return answers.get(method.getName());
                    }
                });
    }

    private static IRepositoryItemService itemService(final Map<Object, Object> items, final boolean fail) {
        return (IRepositoryItemService) Proxy.newProxyInstance(ProcessAreaMessagesTest.class.getClassLoader(),
                new Class<?>[] { IRepositoryItemService.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (fail) {
                            throw new TeamRepositoryException("not readable"); //$NON-NLS-1$
                        }
                        if (method.getName().equals("fetchItem")) { //$NON-NLS-1$
                            return items.get(args[0]);
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static ProjectArea projectArea(String locale) {
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getLocale", locale); //$NON-NLS-1$
        return proxy(ProjectArea.class, answers);
    }

    @Test
    public void textIsInTheLocaleOfTheProjectArea() {
        IProjectAreaHandle handle = proxy(IProjectAreaHandle.class, new HashMap<String, Object>());
        Map<Object, Object> items = new HashMap<Object, Object>();
        items.put(handle, projectArea("de_DE")); //$NON-NLS-1$

        assertEquals("Erstellen", ProcessAreaMessages.getString(this, BUNDLE, "BUILD", handle, itemService(items, false))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void aTeamAreaTakesTheLocaleOfItsProjectArea() {
        IProjectAreaHandle projectHandle = proxy(IProjectAreaHandle.class, new HashMap<String, Object>());
        Map<String, Object> teamAnswers = new HashMap<String, Object>();
        teamAnswers.put("getProjectArea", projectHandle); //$NON-NLS-1$
        IProcessArea teamArea = proxy(IProcessArea.class, teamAnswers);
        IProcessAreaHandle teamHandle = proxy(IProcessAreaHandle.class, new HashMap<String, Object>());
        Map<Object, Object> items = new HashMap<Object, Object>();
        items.put(teamHandle, teamArea);
        items.put(projectHandle, projectArea("de")); //$NON-NLS-1$

        assertEquals("Erstellen", ProcessAreaMessages.getString(TestMessages.class, BUNDLE, "BUILD", teamHandle, itemService(items, false))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void withoutAProjectAreaLocaleTheDefaultLocaleIsUsed() {
        IProjectAreaHandle handle = proxy(IProjectAreaHandle.class, new HashMap<String, Object>());
        Map<Object, Object> items = new HashMap<Object, Object>();
        items.put(handle, projectArea(null));

        assertEquals("Build", ProcessAreaMessages.getString(this, BUNDLE, "BUILD", handle, itemService(items, false))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Build", ProcessAreaMessages.getString(this, BUNDLE, "BUILD", handle, itemService(items, true))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Build", ProcessAreaMessages.getString(this, BUNDLE, "BUILD", null, null)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
