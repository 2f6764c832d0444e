/*
 * Static logging facade over java.util.logging. The println overloads map this class's numeric
 * levels onto JUL levels and log through a logger named after this class, after stripping line
 * breaks from the message. init creates the log directory and loads a properties file.
 * addCustomLog and removeCustomLog attach and detach size-rotated file handlers on the root
 * logger, tracked in handlerMap under a lock and formatted by CustomFormatter. getCallingClass
 * reads the class context through a SecurityManager subclass to find the class that called into
 * Logger.
 */
package com.alroza.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

public class Logger {
    private static final boolean DEBUG_MODE = false;
    /**
     * Resolved against the working directory; init loads the file only when it exists.
     */
    private static final String julProperties = "./jul.properties";
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_TRACE = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_WRONG = 4;
    /**
     * Computed once at class load as the working directory plus "log"; it is public and
     * assignable, and custom log paths are built from its value at the time of each call.
     */
    public static String LOG_PATH = new File("").getAbsolutePath() + File.separatorChar + "log";
    /**
     * FileHandler replaces %g with the rotation generation, so logName "app" yields app_0.log,
     * app_1.log and so on in LOG_PATH.
     */
    private final static String SUFFIX = "_%g.log";
    /**
     * Keys are full file patterns, so each logName maps to at most one handler; add and remove
     * read and change it only while holding lock.
     */
    private static ConcurrentHashMap<String, Handler> handlerMap = new ConcurrentHashMap<String, Handler>();
    private static final ReentrantLock lock = new ReentrantLock();

    public static void println(String content) {
        println(LEVEL_TRACE, content);
    }

    public static void println(Exception e) {
        // Only the localized message is logged, not the stack trace.
        println(LEVEL_WRONG, e.getLocalizedMessage());
    }

    public static void println(Throwable throwable) {
        println(LEVEL_WRONG, throwable.getLocalizedMessage());
    }

    public static void println(int level, String content) {
        printToLog(level, content);
    }

    private static void printToLog(int level, String message) {
        try {
            // Levels outside 0 to 4 keep Level.OFF; LEVEL_TRACE and LEVEL_INFO both map to INFO,
            // so handlers cannot tell them apart.
            Level julLevel = Level.OFF;
            // By default records from this named logger propagate to the root logger and so reach
            // every custom handler added there.
            java.util.logging.Logger log = java.util.logging.Logger.getLogger(Logger.class.getName());
            switch (level) {
                case LEVEL_NONE:
                    julLevel = Level.ALL;
                    break;
                case LEVEL_TRACE:
                    julLevel = Level.INFO;
                    break;
                case LEVEL_INFO:
                    julLevel = Level.INFO;
                    break;
                case LEVEL_WARNING:
                    julLevel = Level.WARNING;
                    break;
                case LEVEL_WRONG:
                    julLevel = Level.SEVERE;
                    break;
                default:
                    break;
            }

            // The message is passed as a parameter rather than as the format string, so braces in
            // content are not read as placeholders.
            // A null message, as from an exception without one, is logged as "null".
            log.log(julLevel, "{0}", vailLogStr(String.valueOf(message)));
        } catch (Exception e) {
        }
    }


    public static boolean addCustomLog(String logName) {

        boolean result = false;
        // Holding the lock across the lookup and the later put means two callers with the same
        // name cannot both create a handler for one file.
        lock.lock();
        try {
            String customLogFileName = LOG_PATH + File.separatorChar + logName + SUFFIX;
            Handler customHandler = handlerMap.get(customLogFileName);
            if (customHandler != null) {
                // Already registered: returns false and leaves the existing handler untouched.
                return result;
            }

            java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");

            int fileLimit = 10 * 1024 * 1024; // 限制大小為 10 MB
            // Rotates over 10 files of at most fileLimit bytes each and appends to existing files;
            // a constructor failure lands in the catch and returns false.
            customHandler = new FileHandler(customLogFileName, fileLimit, 10, true);
            customHandler.setLevel(Level.ALL);
            customHandler.setFormatter(new CustomFormatter());
            customHandler.setEncoding("UTF-8");
            // Attached to the root logger, so it also receives records from other loggers that
            // propagate there.
            rootLogger.addHandler(customHandler);
            handlerMap.put(customLogFileName, customHandler);
            // Logged after the handler is attached, so this message reaches the new file.
            rootLogger.info("Add custom log handler");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            lock.unlock();
        }
        return result;
    }

    public static boolean removeCustomLog(String logName) {

        boolean result = false;
        lock.lock();
        try {
            String customLogFileName = LOG_PATH + File.separatorChar + logName + SUFFIX;
            Handler customHandler = handlerMap.get(customLogFileName);

            java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");


            if (customHandler == null) {
                return result;
            }

            // Logged before removal, so the message is still written to the handler's file.
            rootLogger.info("Remove custom log handler");
            rootLogger.removeHandler(customHandler);
            // Flushing and closing after detaching releases the file; removing the map entry lets
            // a later addCustomLog with the same name open a fresh handler.
            customHandler.flush();
            customHandler.close();
            customHandler = null;
            handlerMap.remove(customLogFileName);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Creates LOG_PATH with any missing parents, then applies jul.properties when present.
     */
    public static void init() {
        File folderFile = new File(LOG_PATH);
        if (!folderFile.exists())
            folderFile.mkdirs();

        File julProperty = new File(julProperties);
        if (julProperty.exists())
            loadProperty(julProperty);
    }

    public static void loadProperty(File file) {
        FileInputStream fis = null;
        IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
        try {
            fis = new FileInputStream(file.getAbsolutePath());
            // readConfiguration resets the LogManager, which removes and closes the handlers on
            // all loggers, so calling it after addCustomLog detaches custom handlers while
            // handlerMap still lists them.
            LogManager.getLogManager().readConfiguration(fis);
        } catch (SecurityException e) {
            // Every failure returns silently without logging.
            return;
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        } finally {
            idleResourceUtil.cleanUp(fis);
        }
    }

    public static String vailLogStr(String logStr) {
        List<String> datas = new ArrayList<String>();
        datas.add("\r");
        datas.add("\n");
        datas.add("%0d");
        datas.add("%0a");
        // NFKC runs first, so a fullwidth "％０ａ" folds to "%0a" and is then removed; "a\r\nb"
        // becomes "ab". Only the lowercase encoded forms are listed, so "%0D" stays.
        String encodeString = Normalizer.normalize(logStr, Normalizer.Form.NFKC);
        for (String tmpS : datas) {
            encodeString = encodeString.replace(tmpS, "");
        }
        return encodeString;
    }

    // APIs for calling class detection

    private static boolean SECURITY_MANAGER_CREATION_ALREADY_ATTEMPTED = false;

    /**
     * The constructor can throw SecurityException when an installed security manager denies
     * creating one; null is then returned.
     */
    private static ClassContextSecurityManager safeCreateSecurityManager() {
        try {
            return new ClassContextSecurityManager();
        } catch (SecurityException sm) {
            return null;
        }
    }

    /**
     * Creation is attempted at most once; after a failed attempt the flag makes every later call
     * return null.
     */
    private static ClassContextSecurityManager getSecurityManager() {
        if (SECURITY_MANAGER != null) {
            return SECURITY_MANAGER;
        } else if (SECURITY_MANAGER_CREATION_ALREADY_ATTEMPTED) {
            return null;
        } else {
            SECURITY_MANAGER = safeCreateSecurityManager();
            SECURITY_MANAGER_CREATION_ALREADY_ATTEMPTED = true;
            return SECURITY_MANAGER;
        }
    }

    private static ClassContextSecurityManager SECURITY_MANAGER;

    /**
     * Makes the protected getClassContext callable from Logger; it is only instantiated, never
     * installed.
     */
    private static final class ClassContextSecurityManager extends SecurityManager {
        @Override
        protected Class<?>[] getClassContext() {
            return super.getClassContext();
        }
    }

    public static Class<?> getCallingClass() {
        ClassContextSecurityManager securityManager = getSecurityManager();
        if (securityManager == null) {
            return Logger.class;
        } else {
            // getClassContext lists the classes on the current stack from the innermost frame
            // outward to its callers.
            final Class<?>[] trace = securityManager.getClassContext();
            final String thisClassName = Logger.class.getName();
            int i;
            Class<?> caller = Logger.class;
            if (trace != null) {
                // Scanning from the outermost end finds the outermost Logger frame, so trace[i +
                // 1] is the class that called into Logger from outside it.
                for (i = trace.length - 1; i > 0; i--) {
                    if (thisClassName.equals(trace[i].getName())) {
                        break;
                    }
                }
                if (i >= trace.length || i + 1 >= trace.length) {
                    caller = Logger.class;
                }
                caller = trace[i + 1];
            }
            return caller;
        }
    }


    /**
     * Produces lines of the form "[timestamp] LEVEL [thread] : message" ending with the platform
     * line separator; formatMessage substitutes the record's parameters, turning printToLog's
     * "{0}" back into the message.
     */
    static class CustomFormatter extends Formatter {
        /**
         * SimpleDateFormat is not thread-safe, so each handler's formatter has its own, and the
         * handler serialises calls to format.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        @Override
        public String format(LogRecord record) {
            String timestamp = dateFormat.format(new Date(record.getMillis()));
            // This is the thread running format; FileHandler formats while publishing, which
            // happens on the thread that logged.
            String threadName = Thread.currentThread().getName();
            String message = formatMessage(record);

            return String.format("[%s] %s [%s] : %s%n", timestamp, record.getLevel(), threadName, message);
        }
    }

}
