/*
 * Tests message lookup for extension attributes: keys starting with ^ are translated through
 * ExtensionMessages against the bundle named by SYMBOLIC_NAME, while other strings come back
 * unchanged. The translation depends on the locales supplied by a locale provider held by the
 * shared InternalExtensionMessages instance, so one test swaps in a fixed provider and restores
 * the original afterwards. Other tests check attributes read from a component's service descriptor
 * and check that null arguments are rejected.
 */
package com.ibm.team.repository.common.nls.tests;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IServiceElementDescriptor;
import com.ibm.team.repository.common.internal.util.InternalExtensionMessages;
import com.ibm.team.repository.common.tests.IScheduledTaskControllerService;
import com.ibm.team.repository.common.util.ExtensionMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;

//@SMALL {NLS} Tests the functionality that supports NLS translations in
//Team Links extension points like ServiceElementDescriptor.getNameAttribute.

//@TESTS {ExtensionMessages}
//@TESTS {InternalExtensionMessages}
//@TESTS {InternalExtensionMessages.getLocale()}

public class ExtensionMessagesTestCase extends TestCase
{
  // Test class constants

  private static final String COUNTRY_CA = "Canada";
  private static final String COUNTRY_GB = "Great Britain";
  private static final String COUNTRY_US = "United States";

  /**
   * Translation keys carry a leading ^; the plain strings tested in testGetMessage are returned as
   * they are.
   */
  private static final String KEY_CA = "^ca";
  private static final String KEY_GB = "^gb";
  private static final String KEY_US = "^us";
  private static final String KEY_REMINDER = "^reminder";

  private static final String REMINDER_CA = "Remember your runners.";
  private static final String REMINDER_GB = "Remember your trainers.";
  private static final String REMINDER_US = "Remember your sneakers.";

  /**
   * Symbolic name of the bundle whose messages are looked up, also used as the component id in
   * testGetAttribute.
   */
  private static final String SYMBOLIC_NAME = "com.ibm.team.repository.common.tests";

  /**
   * Create a {@link InternalExtensionMessages.ILocaleProvider locale provider}
   * that returns several locales.
   */
  private InternalExtensionMessages.ILocaleProvider createLocaleProvider()
  {
    // The provider reports its locales in the order US, Canada, UK.
    return createLocaleProvider(Locale.US, Locale.CANADA, Locale.UK);
  }

  /**
   * Create a private {@link InternalExtensionMessages.ILocaleProvider locale
   * provider} that returns the provided locales.
   * 
   * @param args
   *          The set of locale to be returned by the provider.
   */
  private InternalExtensionMessages.ILocaleProvider createLocaleProvider(
    final Locale... args)
  {
    // Varargs can arrive as a null array or as an empty one; both are rejected, so the provider
    // always reports at least one locale.
    if (args == null)
    {
      throw new IllegalArgumentException("args must not be null");
    } else if (args.length == 0)
    {
      throw new IllegalArgumentException("args must not be empty");
    }

    return new InternalExtensionMessages.ILocaleProvider()
    {
      public Enumeration<Locale> getLocales()
      {
        // A new Vector is built on every call, so each caller gets a fresh enumeration that starts
        // at the first locale.
        Vector<Locale> locales = new Vector<Locale>(args.length);

        for (Locale locale : args)
        {
          locales.add(locale);
        }

        Enumeration<Locale> enumeration = locales.elements();
        return enumeration;
      }
    };
  }

  /**
   * Return the translated string for the provided key.
   * 
   * @param key
   *          The key for the string to be retrieved.
   */
  private String getMessage(String key)
  {
    return ExtensionMessages.getMessage(key, SYMBOLIC_NAME);
  }

  public void testGetAttribute()
  {
    // Looks up the scheduled task controller service declared by the test component.
    IComponentElementDescriptor descriptor = ComponentRegistry.INSTANCE
      .getComponentDescriptorForId(SYMBOLIC_NAME);

    String uri = IScheduledTaskControllerService.class.getName();
    IServiceElementDescriptor serviceElementDescriptor = descriptor
      .getServiceElementDescriptor(uri);

    String expected = "This service allows client test cases to control scheduled tasks.";
    // The description comes back as plain text, while the name attribute is returned still in its
    // ^ key form, untranslated.
    String actual = serviceElementDescriptor.getDescriptionAttribute();
    Assert.assertEquals(expected, actual);

    expected = "^scheduled.task.controller.service.name";
    actual = serviceElementDescriptor.getNameAttribute();
    Assert.assertEquals(expected, actual);
  }

  public void testGetMessage()
  {
    // The expected text depends on the JVM default locale; for any locale other than Canada, US or
    // UK, the test returns without asserting anything.
    Locale locale = Locale.getDefault();

    String expected = null;
    if (locale.equals(Locale.CANADA))
    {
      expected = REMINDER_CA;
    } else if (locale.equals(Locale.US))
    {
      expected = REMINDER_US;
    } else if (locale.equals(Locale.UK))
    {
      expected = REMINDER_GB;
    } else
    {
      return;
    }

    String actual = getMessage(KEY_REMINDER);
    Assert.assertEquals(expected, actual);

    // Strings without the ^ prefix, including one that starts with %, are returned unchanged.
    expected = "bar";
    actual = getMessage(expected);
    Assert.assertEquals(expected, actual);

    expected = "%bar";
    actual = getMessage(expected);
    Assert.assertEquals(expected, actual);
  }

  public void testGetMessageWithCustomLocaleProvider()
  {
    // Save the current locale provider.
    InternalExtensionMessages instance = InternalExtensionMessages
      .getInstance();
    // The provider is process-wide state on the singleton, so the original is restored in finally
    // even when an assertion fails.
    InternalExtensionMessages.ILocaleProvider currentProvider = instance
      .getLocaleProvider();

    try
    {
      // Test translation to each country.
      InternalExtensionMessages.ILocaleProvider provider = createLocaleProvider();
      instance.setLocaleProvider(provider);

      String expected = COUNTRY_US;
      String actual = getMessage(KEY_US);
      Assert.assertEquals(expected, actual);

      expected = COUNTRY_CA;
      actual = getMessage(KEY_CA);
      Assert.assertEquals(expected, actual);

      expected = COUNTRY_GB;
      actual = getMessage(KEY_GB);
      Assert.assertEquals(expected, actual);

      expected = "value";
      // ^key resolves to value whichever of the three locales is picked.
      actual = getMessage("^key");
      Assert.assertEquals(expected, actual);
    } finally
    {
      // Restore the original provider.
      instance.setLocaleProvider(currentProvider);
    }
  }

  public void testIllegalArguments()
  {
    // Both a null key and a null symbolic name must raise IllegalArgumentException.
    String reason = IllegalArgumentException.class.getName()
      + " was not thrown";
    try
    {
      getMessage(null);
      Assert.fail(reason);
    } catch (IllegalArgumentException iae)
    {
      // Expected
    }

    try
    {
      ExtensionMessages.getMessage(KEY_REMINDER, null);
      Assert.fail(reason);
    } catch (IllegalArgumentException iae)
    {
      // Expected
    }
  }
}
