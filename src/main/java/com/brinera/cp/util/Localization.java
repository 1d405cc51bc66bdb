package com.brinera.cp.util;

import com.brinera.cp.server.QueueableTask;

import java.util.Formatter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

/**
 * Put NLS utility methods here.
 */
public class Localization {
	
    private static final String ROOT_NAMESPACE = "com.brinera.cp";
    private static final String STRING_BUNDLE_POSTFIX = ".strings";
    private static final String EXCEPTION_RESOURCE_BUNDLE_NAME = "com.brinera.cp.exceptions";
    /**
     * Loaded once when the class initializes; if the bundle is missing, class loading fails and
     * every method here is unusable.
     */
    private static ResourceBundle exceptionResourceBundle = ResourceBundle.getBundle(EXCEPTION_RESOURCE_BUNDLE_NAME);
    
    
    /**
     * Return ODL logger for the specified class. Logger is created in the following way:
     * 1. Determine namespace by class package. The namespace is the package of the class,
     * or ROOT_NAMESPACE if the class has no package.
     * 2. Logger is created using "namespace" as logger name and "namespace.strings" as resource bundle name.
     * This way, you can create logging config with specific settings for every existing namespace.
     * @param forClass
     * @return ODL logger for forClass
     */
    public static ODLLogger getLogger(Class forClass)
    {
        // get logger name
        String ns = getNamespace(forClass);
        // Bundle name is the namespace plus ".strings", so the class com.a.b.Foo logs through
        // logger "com.a.b" with bundle "com.a.b.strings".
        return TraceLogger.getLogger(ns, ns + STRING_BUNDLE_POSTFIX);
    }
    
    /**
     * Return resource bundle for a given class. Use to fetch error messages.
     * @param forClass
     * @return resource bundle for forClass
     */
    public static ResourceBundle getResourceBundle(Class forClass)
    {
        // Uses the default locale; the getClientLocalizedMessage overloads pick the locale
        // explicitly.
        return ResourceBundle.getBundle(getNamespace(forClass) + STRING_BUNDLE_POSTFIX);
    }
    
    
    /**
     * Get localized message for the current client locale based on the specified resource bundle name.
     * This will be used when generating messages that need to be sent to client.
     * 
     * @param forClass class for which string should be obtained
     * @param messageKey
     * @param parameters
     * @return
     */
    public static String getClientLocalizedMessage(Class forClass, String messageKey, Object[] parameters)
    {
        // A null key yields null rather than an exception, so callers may pass through optional
        // keys.
        if (messageKey == null) {
            return null;
        }

        // get the resource
        String message;
        // Needs a current QueueableTask with a session; outside such a task the chain below has no
        // task to read the locale from.
        try {
            message = ResourceBundle
                    .getBundle(getNamespace(forClass) + STRING_BUNDLE_POSTFIX,
                            QueueableTask.current().getSession().getClientLocale()).
                        getString(messageKey);
        } catch (MissingResourceException e) {
            // A missing bundle or key falls back to the key itself, so the caller always gets some
            // text.
            return messageKey;
        }
        
        // format parameters
        StringBuffer sb = new StringBuffer();
        Formatter formatter = new Formatter(sb);
        if (message != null) {
            // Turns single-digit placeholders such as "{0}" into "%s", so "File {0} has {1} rows"
            // becomes "File %s has %s rows" and arguments bind in order, not by index. "{10}" is
            // not rewritten.
            message = message.replaceAll("\\{(\\d)\\}", "%s");
        }
        try {
           // Formatter errors, such as too few parameters, fall back to the unformatted message.
           formatter.format(message, parameters);
        } catch (Exception e) {
            return message;
        }
        
        return sb.toString();
    }

    /**
     * Get localized message for the specified client locale based on the specified resource bundle name.
     * 
     * @param forClass class for which string should be obtained
     * @param messageKey
     * @param parameters
     * @return
     */
    public static String getClientLocalizedMessage(Class forClass, Locale clientLocale, String messageKey, Object[] parameters)
    {
        if (messageKey == null) {
            return null;
        }


        // get the resource
        String message;
        // Unlike the overload above, this one does not rewrite "{n}" placeholders, so the bundle
        // text must already use Formatter syntax.
        try {
            message = ResourceBundle
                    .getBundle(getNamespace(forClass) + STRING_BUNDLE_POSTFIX, clientLocale)
                    .getString(messageKey);
        } catch (MissingResourceException e) {
            return messageKey;
        }
        
        // format parameters
        StringBuffer sb = new StringBuffer();
        Formatter formatter = new Formatter(sb);
        try {
            formatter.format(message, parameters);
        }
        catch (Exception e) {
            return message;
        }

        return sb.toString();
    }

    /**
     * Get localized exception message for the default locale.
     * 
     * @param messageKey resource bundle key
     * @param parameters
     * @return
     */
    public static String getLocalizedExceptionMessage(String messageKey, Object[] parameters)
    {
        if (messageKey == null) {
            return null;
        }
        

        String message;
        try {
            // Uses the bundle loaded at class initialization, which always resolves for the JVM
            // default locale.
            message = exceptionResourceBundle.getString(messageKey);
        } catch (MissingResourceException e) {
            return messageKey;
        }
        
        // format parameters
        StringBuffer sb = new StringBuffer();
        Formatter formatter = new Formatter(sb);
        try {
            formatter.format(message, parameters);
        }
        catch (Exception e) {
            return message;
        }
        
        return sb.toString();
    }
    
    /**
     * Get localized exception message for the specified locale.
     * 
     * @param messageKey resource bundle key
     * @param parameters
     * @param targetLocale
     * @return
     */
    public static String getLocalizedExceptionMessage(String messageKey, Object[] parameters, Locale targetLocale)
    {
        if (messageKey == null) {
            return null;
        }
        

        String message;
        try {
            // Looked up on each call so the requested locale is honoured.
            message = ResourceBundle.getBundle(EXCEPTION_RESOURCE_BUNDLE_NAME, targetLocale).getString(messageKey);
        } catch (MissingResourceException e) {
            return messageKey;
        }
        
        // format parameters
        StringBuffer sb = new StringBuffer();
        Formatter formatter = new Formatter(sb);
        try {
            formatter.format(message, parameters);
        }
        catch (Exception e) {
            return message;
        }
        
        return sb.toString();
    }

    /**
     * Get namespace for a given class. Since logger/resource bundle are used, they should
     * be per package, we shall use base class package as namespace.
     * @param forClass
     * @return Namespace for this class
     */
    private static String getNamespace(Class forClass)
    {
        // get class name
        String name = forClass.getName();
        
        // determine last period in order to extract package name
        int ix = name.lastIndexOf('.');
        // A class with no package has no period in its name, so ix is -1 and the root namespace is
        // used.
        if (ix > 0) {
            return name.substring(0, ix);
        }
        
        return ROOT_NAMESPACE;
    }

    /**
     * Subclass of ODLLogger whose entering and exiting build their messages only when TRACE is
     * enabled.
     */
    private static class TraceLogger extends ODLLogger
    {
        private TraceLogger(String name, String resourceBundleName) 
        {
            super(name, resourceBundleName);
        }

        public static synchronized ODLLogger getLogger(String name, String resourceBundleName)
        {
            // The bundle name is required; a blank logger name is rejected before the trimmed name
            // is used for the lookup.
            if (resourceBundleName == null) { throw new NullPointerException(); }
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("name of the logger cannot be null or empty"); }
            // Returns whatever logger getODLLogger gives back for that name, not a new TraceLogger
            // instance.
            return getODLLogger(name.trim(), resourceBundleName);
        }

        public void entering(String sourceClass, String sourceMethod, Object param1) 
        {
            if (!isLoggable(ODLLevel.TRACE)) {
                return;
            }
            this.logp(ODLLevel.TRACE, sourceClass, sourceMethod, "ENTRY {0}", new Object[] {param1});
        }
        
        /**
         * Adds one placeholder per parameter, so three parameters log "ENTRY {0} {1} {2}"; a null
         * array logs just "ENTRY".
         */
        public void entering(String sourceClass, String sourceMethod, Object[] params)
        {
            if (!isLoggable(ODLLevel.TRACE)) {
                return;
            }
            String msg = "ENTRY";
            if (params == null) {
                logp(ODLLevel.TRACE, sourceClass, sourceMethod, msg);
                return;
            }
            
            for (int i = 0; i < params.length; i ++) {
                msg += " {" + i + "}";
            }
            logp(ODLLevel.TRACE, sourceClass, sourceMethod, msg, params);
        }
        
        public void exiting(String sourceClass, String sourceMethod, Object result)
        {
            if (!isLoggable(ODLLevel.TRACE)) {
                return;
            }
            this.logp(ODLLevel.TRACE, sourceClass, sourceMethod, "RETURN {0}", 
                    new Object[] {result});
        }
        
    }
    
}
