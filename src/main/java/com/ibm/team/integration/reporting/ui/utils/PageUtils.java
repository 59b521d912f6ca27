package com.ibm.team.integration.reporting.ui.utils;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageUtils {

    /**
     * The full script path is this prefix, a language tag, and ".min.js".
     */
    private static String DATE_PICKER_I18N_PATH_PREFIX = "/js/datepicker/locales/bootstrap-datepicker.";
    private static String DATE_PICKER_I18N_ATTR_NAME = "datepicker_i18n_file";

    /**
     * This method will enable i18n properties for datepicker using the request locale.
     */
    public static void enableDatePickerI18N(HttpServletRequest request, HttpServletResponse response) {
        enableDatePickerI18N(request, response, true);
    }

    /**
     * This method will enable i18n properties for datepicker using either the request or the response locale,
     * trying the full locale first and falling back to its language only.
     * @param useRequest
     * - true use request 
     * - false use response
     */
    public static void enableDatePickerI18N(HttpServletRequest request, HttpServletResponse response, boolean useRequest) {
        // Example: locale en_US gives the tag "en-US" and the file
        // bootstrap-datepicker.en-US.min.js. If that file is absent, the language alone is tried
        // ("en"). If neither exists, the attribute is not set.
        Locale locale = useRequest ? request.getLocale() : response.getLocale();
        String languageTag = locale.toString().replace("_", "-");
        String path = DATE_PICKER_I18N_PATH_PREFIX.concat(languageTag).concat(".min.js");
        // getRealPath returns null when the path cannot be mapped to the file system, which is
        // treated as not found. getSession() creates a session if none exists.
        String realPath = request.getSession().getServletContext().getRealPath(path); 
        if (realPath != null && Files.exists(Paths.get(realPath))) {
            request.setAttribute(DATE_PICKER_I18N_ATTR_NAME, path);
        } else {
            languageTag = locale.getLanguage();
            path = DATE_PICKER_I18N_PATH_PREFIX.concat(languageTag).concat(".min.js");
            realPath = request.getSession().getServletContext().getRealPath(path);
            if (realPath != null && Files.exists(Paths.get(realPath))) {
                request.setAttribute(DATE_PICKER_I18N_ATTR_NAME, path);
            }
        }
    }

    /**
     * Debug mode is on when the configuration enables it or the "debug" parameter is "true" in any
     * case. A missing or other value counts as false.
     */
    public static void instrumentDebugMode(HttpServletRequest servletRequest) {
        AppConfiguration instance = AppConfiguration.getInstance();
        boolean debugMode = instance.isJavscriptDebug() || Boolean.parseBoolean(servletRequest.getParameter("debug"));
        if (debugMode) {
            // In debug mode pages load unminified scripts from "js" instead of "js/min".
            servletRequest.setAttribute("jspath", "js");
        } else {
            servletRequest.setAttribute("jspath", "js/min");
        }
        servletRequest.setAttribute("debug", debugMode);
        // Reflects only the configuration, unlike "debug", which a request parameter can also
        // switch on.
        servletRequest.setAttribute("debugJavascript", instance.isJavscriptDebug());
    }

}
