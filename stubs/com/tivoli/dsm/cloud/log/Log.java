/*
 * Stand-in for the storage server's trace library, which no registry serves. It writes through
 * java.util.logging: entry, exit and trace at FINE, ffdc and exception at SEVERE.
 */
package com.tivoli.dsm.cloud.log;

import java.util.IllegalFormatException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {

    private Log() {}

    public static void entry(Object source, String method) {
        write(Level.FINE, source, method, "ENTRY", null);
    }

    public static void entry(Object source, String method, String message, Object... args) {
        write(Level.FINE, source, method, "ENTRY " + format(message, args), null);
    }

    public static void exit(Object source, String method) {
        write(Level.FINE, source, method, "EXIT", null);
    }

    /** The result may be any object, such as a ReturnCode. */
    public static void exit(Object source, String method, Object result) {
        write(Level.FINE, source, method, "EXIT " + result, null);
    }

    public static void exit(Object source, String method, String message, Object... args) {
        write(Level.FINE, source, method, "EXIT " + format(message, args), null);
    }

    public static void trace(Object source, String method, String message, Object... args) {
        write(Level.FINE, source, method, format(message, args), null);
    }

    public static void ffdc(Object source, String method, String message, Throwable thrown) {
        write(Level.SEVERE, source, method, message, thrown);
    }

    public static void exception(Object source, String method, Throwable thrown) {
        write(Level.SEVERE, source, method, String.valueOf(thrown), thrown);
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }

    private static void write(Level level, Object source, String method, String message, Throwable thrown) {
        String name = (source instanceof Class ? (Class<?>) source : source.getClass()).getName();
        Logger logger = Logger.getLogger(name);
        if (logger.isLoggable(level)) {
            logger.logp(level, name, method, message, thrown);
        }
    }
}
