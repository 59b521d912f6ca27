/*
 * Expands a list of requested locales into a fallback search order and turns that order into
 * candidate file names. Each locale that has a country is followed by its language-only locale,
 * and the root locale always comes last. Duplicates are kept.
 */
package com.ibm.team.repository.service.internal.license;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocaleBasedLookupHelper {

    public List<Locale> getExpandedLocaleSearchOrder(Enumeration<Locale> requestedLocales) {
        List<Locale> expanded = new LinkedList<Locale>();
        while (requestedLocales.hasMoreElements()) {
            Locale locale = requestedLocales.nextElement();
            expanded.add(locale);
            // For example, fr_CA then en gives fr_CA, fr, en, and then root. For en_US then en,
            // "en" appears twice because duplicates are not removed.
            if (!locale.getCountry().equals("")) { //$NON-NLS-1$
                expanded.add(new Locale(locale.getLanguage()));
            }
        }
        // The root locale is always added, so even an empty enumeration returns one entry.
        expanded.add(new Locale("")); //$NON-NLS-1$

        return expanded;
    }

    public List<String> getExpandedFilenameSearchOrder(String namePrefix, String nameSuffix, Enumeration<Locale> requestedLocales) {
        List<Locale> expanded = getExpandedLocaleSearchOrder(requestedLocales);

        List<String> names = new ArrayList<String>(expanded.size());
        for (Locale locale : expanded) {
            StringBuilder name = new StringBuilder();
            name.append(namePrefix);
            String languageCode = locale.getLanguage();
            // An empty language or country adds no underscore. For example, prefix "msg" and
            // suffix ".properties" give "msg_fr_CA.properties" for fr_CA and "msg.properties" for
            // the root locale. Locale variants are ignored.
            if (languageCode.length() > 0) {
                name.append('_');
                name.append(languageCode);
            }

            String countryCode = locale.getCountry();
            if (countryCode.length() > 0) {
                name.append('_');
                name.append(countryCode);
            }
            name.append(nameSuffix);
            names.add(name.toString());
        }

        return names;
    }

}
