package com.veldatix.base.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * log4j tools
 */
public class Log {
	protected static final String TAG = "VeldatixLog";
	/**
	 * A 50 MB maximum file size with 3 backups is about 200 MB of log files at most.
	 */
	protected static final long SIZE = 50 * 1024 * 1024;

    protected static String mLogFileName;
    protected static boolean mHasLineNumber;
    protected static String mLogLevel;
	protected static String mCaller;

	protected static boolean hasConfigured = false;
    /**
     * Frame index of the app's call site in getStackTrace as seen from format. init reads the
     * caller at index - 1 because it is one frame shallower. Adding a wrapper method shifts both.
     */
    protected static int mStackTraceIndex = 4;

    static {
		// Until init runs, messages go only to logcat. No file appender is set, and no flushes are
		// scheduled.
		LogConfigurator mLogCfg = new LogConfigurator();
		mLogCfg.setImmediateFlush(false);
        mLogCfg.setRootLevel(Level.ALL);
        mLogCfg.setUseLogCatAppender(true);
		mLogCfg.setUseFileAppender(false);

		try {
			mLogCfg.configure();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Log() {}

    /**
     * init log
     * @param logFilePath logFileName
     * @param hasLineNumber hasLineNumber
     * @param level log level
     * @throws Exception
     */
	public static void init(String logFilePath, boolean hasLineNumber, String level) throws Exception {

		// Only the first init configures logging. Later calls change nothing and log an error
		// naming where the first init was called from.
		if(!hasConfigured) {
			LogConfigurator logConfigurator = new LogConfigurator();
            logConfigurator.setResetConfiguration(true);

            // A null or blank path turns off file output. The file name is still passed on.
            if(logFilePath != null && logFilePath.trim().length() > 0)
			    logConfigurator.setUseFileAppender(true);
            else
                logConfigurator.setUseFileAppender(false);

            logConfigurator.setFileName(logFilePath);
			logConfigurator.setFilePattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %-1p/%.20c: %m%n");
			logConfigurator.setMaxBackupSize(3);
			logConfigurator.setMaxFileSize(SIZE);
			logConfigurator.setImmediateFlush(false);
            // log4j maps an unknown level string to DEBUG.
            logConfigurator.setRootLevel(Level.toLevel(level));
			logConfigurator.setUseLogCatAppender(true);
			logConfigurator.configure();

            StackTraceElement[] stackTrace= Thread.currentThread().getStackTrace();
            int idx = Math.min(stackTrace.length - 1, mStackTraceIndex - 1);
            StackTraceElement cs = stackTrace[idx];
            mCaller = cs.getFileName() + ":" + cs.getLineNumber();

            mLogFileName = logFilePath;
            mHasLineNumber = hasLineNumber;
            mLogLevel = level;
            
            // One worker thread plus a queue of 2: at most one flush runs and two wait. When the
            // queue is full, execute throws, and emitFlush catches it. With a core size of 0, the
            // worker ends after 60 s idle.
            flushQueue = new LinkedBlockingQueue<Runnable>(2);
            threadPoolExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, flushQueue);
			hasConfigured = true;

		} else {

            String msg = "Log has already been initialized as: "
                    + "{logFile="+mLogFileName + ", hasLineNumber="+mHasLineNumber + ", level="+mLogLevel + "}"
                    + ", location="  + mCaller;
            StackTraceElement[] stackTrace= Thread.currentThread().getStackTrace();
            int idx = Math.min(stackTrace.length - 1, mStackTraceIndex - 1);
            StackTraceElement cs = stackTrace[idx];
            String s = String.format(Locale.getDefault(), "(%s:%d):%s", cs.getFileName(), cs.getLineNumber(), msg);
            Log.getLogger("VeldatixLog").error(s);
		}
	}

	protected static String format(String message, int index)
	{
		String result;
		if (mHasLineNumber) {
			StackTraceElement[] stackTrace= Thread.currentThread().getStackTrace();
			// Clamped to the last frame, so a too-large index never throws.
			int idx = Math.min(stackTrace.length - 1, index);
			StackTraceElement cs = stackTrace[idx];
			// Example output: "(Foo.java:12)(1234.5678)/run: text", where 1234 is the pid and 5678
			// the tid.
			result=String.format(Locale.getDefault(), "(%s:%d)(%d.%d)/%s: %s", cs.getFileName(), cs.getLineNumber(), android.os.Process.myPid(),android.os.Process.myTid(), cs.getMethodName(), message);			
		} else {
			result=String.format(Locale.getDefault(), "(%d.%d): %s", android.os.Process.myPid(),android.os.Process.myTid(), message);
		}
		
		return result;		
	}

    /**
     * flush log message to file
     */
    public static void flush() {
        // This empty event is a flush command for VeldatixRollingFileAppender, not a log line. Its
        // logger is set to ALL so the event passes whatever the root level is.
        Logger flushLogger = Log.getLogger("_ANOAHLOG_FLUSH_");
        flushLogger.setLevel(Level.ALL);
        flushLogger.debug("");
    }

    public static void setStackTraceElement(int stackTraceElementIndex) {
    }

    /**
     * log debug message
     * @param tag TAG
     * @param message message
     */
	public static void d(String tag, String message) {
		Log.getLogger(tag).debug(Log.format(message, mStackTraceIndex));
        emitFlush();
	}

    public static void d(String tag, String message, int stackTraceIndex) {
        Log.getLogger(tag).debug(Log.format(message, stackTraceIndex));
        emitFlush();
    }

    /**
     * log info message
     * @param tag TAG
     * @param message message
     */
	public static void i(String tag, String message)
	{
        Log.getLogger(tag).info(Log.format(message, mStackTraceIndex));
        emitFlush();
	}

    public static void i(String tag, String message, int stackTraceIndex) {
        Log.getLogger(tag).info(Log.format(message, stackTraceIndex));
        emitFlush();
    }

    /**
     * log warn message
     * @param tag TAG
     * @param message message
     */
	public static void w(String tag, String message) {
		Log.getLogger(tag).warn(Log.format(message, mStackTraceIndex));
        emitFlush();
	}

    public static void w(String tag, String message, int stackTraceIndex) {
        Log.getLogger(tag).warn(Log.format(message, stackTraceIndex));
        emitFlush();
    }

    /**
     * log warn message
     * @param tag TAG
     * @param tr tr
     */
	public static void w(String tag, Throwable tr) {
		Log.getLogger(tag).warn(Log.getStackTraceString(tr));
        emitFlush();
	}

    /**
     * log warn message
     * @param tr tr
     */
    public static void w(Throwable tr) {
        Log.getLogger(null).warn(Log.getStackTraceString(tr));
        emitFlush();
    }

    /**
     * log warn message
     * @param tag TAG
     * @param message Message
     * @param tr tr
     */
	public static void w(String tag, String message, Throwable tr) {
		Log.getLogger(tag).warn(Log.format(message, mStackTraceIndex) + "\n" + Log.getStackTraceString(tr));
        emitFlush();
	}

    /**
     * log error message
     * @param tag TAG
     * @param message message
     */
	public static void e(String tag, String message) {
		Log.getLogger(tag).error(Log.format(message, mStackTraceIndex));
        emitFlush();
	}
	public static void e(String tag, String message, int stackTraceIndex) {
		Log.getLogger(tag).error(Log.format(message, stackTraceIndex));
        emitFlush();
	}

    /**
     * log error message
     * @param tr tr
     */
    public static void e(Throwable tr) {
        Log.getLogger(null).error(Log.getStackTraceString(tr));
        emitFlush();
    }

    /**
     * log error message
     * @param tag TAG
     * @param tr tr
     */
	public static void e(String tag, Throwable tr) {
		Log.getLogger(tag).error(Log.getStackTraceString(tr));
        emitFlush();
	}

    /**
     * log error message
     * @param tag TAG
     * @param message message
     * @param tr tr
     */
	public static void e(String tag, String message, Throwable tr) {
		Log.getLogger(tag).error(Log.format(message, mStackTraceIndex) + "\n" + Log.getStackTraceString(tr));
        emitFlush();
	}

    /**
     * log fatal message
     * @param tag TAG
     * @param message message
     */
	public static void f(String tag, String message) {
		Log.getLogger(tag).fatal(Log.format(message, mStackTraceIndex));
        emitFlush();
	}
	public static void f(String tag, String message, int stackTraceIndex) {
		Log.getLogger(tag).fatal(Log.format(message, stackTraceIndex));
        emitFlush();
	}

    /**
     * log fatal message
     * @param tr tr
     */
    public static void f(Throwable tr) {
        Log.getLogger(null).fatal(Log.getStackTraceString(tr));
        emitFlush();
    }

    /**
     * log fatal message
     * @param tag TAG
     * @param tr tr
     */
	public static void f(String tag, Throwable tr) {
		Log.getLogger(tag).fatal(Log.getStackTraceString(tr));
        emitFlush();
	}

    /**
     * fatal log message
     * @param tag TAG
     * @param message message
     * @param tr tr
     */
	public static void f(String tag, String message, Throwable tr) {
		Log.getLogger(tag).fatal(Log.format(message, mStackTraceIndex) + "\n" + Log.getStackTraceString(tr));
        emitFlush();
	}

    /**
     * get stack trace string
     * @param tr tr
     * @return string
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }


    /**
     * A null or empty tag logs under TAG, which the Throwable-only overloads rely on.
     */
    private static Logger getLogger(String tag) {
		Logger logger = null;
		if(tag == null || tag.length() == 0) {
			logger = Logger.getLogger(TAG);
		} else { 
			logger = Logger.getLogger(tag);
		}
		return logger;
	}

    private static LinkedBlockingQueue<Runnable> flushQueue;
    private static ThreadPoolExecutor threadPoolExecutor;

    private static void emitFlush() {
        // Each log call schedules a delayed flush. The size check keeps the pending count small,
        // so bursts collapse into a few flushes. The check and execute are separate steps, so a
        // rejected task is caught below.
        if(flushQueue != null && flushQueue.size() < 2) {
            try {
                threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The delay lets more lines buffer before one flush. With immediate
                            // flush off, lines reach the file only after such a flush.
                            Thread.sleep(2500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.flush();
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
