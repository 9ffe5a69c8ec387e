/*
 * Mirrors this app's logcat output into a file by running a logcat child process and watching it.
 * start() first kills any process whose command line contains the log path, then launches logcat.
 * It also schedules a 10-second check that rotates the file to ".1" when it grows past a size
 * limit, or relaunches logcat when the file or the process is gone. Processes are found by running
 * ps and reading /proc/<pid>/cmdline. The static startLogApp/stopLogApp pair keeps a single
 * instance writing to app.log in LogVeldatix's log directory.
 */
package com.veldatix.base.log;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogApp {
    private static final String TAG = "AppLog";
    private static LogApp sLogApp;
    /**
     * Two threads, so a one-off start or stop task and the periodic check may run at the same
     * time.
     */
    private final ScheduledExecutorService threadPoolExecutor = Executors
            .newScheduledThreadPool(2);
    private final String logFilePath;
    private final int maxLogFileSize;
    private final int logFileSize;
    /**
     * Holds only the most recently launched logcat, which is the one stop() destroys.
     */
    private Process p;
    /**
     * Set only inside the task that stop() queues, so start() is refused only after that task has
     * run.
     */
    private boolean stopped;

    /**
     * @param maxLogFileSize KB
     */
    public LogApp(String logFilePath, int maxLogFileSize) {
        stopped = false;
        this.logFilePath = logFilePath;
        if (maxLogFileSize <= 0) {
            maxLogFileSize = 50 * 1024; // default 50MB
        }
        // The limit is in KB. Default 51200 gives a rotation threshold of 51200 × 1100 =
        // 56,320,000 bytes, about 7% above the 51200 KB passed to logcat's -r.
        this.maxLogFileSize = maxLogFileSize * 1100;
        logFileSize = maxLogFileSize;
    }

    @Override
    protected void finalize() throws Throwable {
        stop();
        super.finalize();
    }

    public void start() {
        if (stopped) {
            return;
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Killing first ensures no process already writing this path keeps running beside
                // the new logcat.
                killLog();
                startLog();
            }
        });
        threadPoolExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                File fLog = new File(logFilePath);
                if (fLog.exists()) {
                    long size = fLog.length();
                    if (size > maxLogFileSize) { // 大于指定大小的时候重启log
                        killLog();
                        // logcat is killed before the move so nothing is writing the file. If the
                        // rename fails, the file is deleted, so the restarted logcat begins with
                        // an empty file.
                        if (!fLog.renameTo(new File(logFilePath + ".1"))) {
                            fLog.delete();
                        }
                        try {
                            // shutdownNow() from stop() interrupts this sleep. The run then ends
                            // without relaunching logcat and restores the interrupt flag.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                        startLog();
                    } else { // 其他的时候重启都检查一下log进程
                        // An empty list means no process has the path in its command line. A
                        // failed ps gives the same result, so it also leads to a restart.
                        if (getLogcatPidListStr().length() <= 0) {
                            killLog();
                            startLog();
                        }
                    }
                } else {
                    // The file is missing, either because it was removed or because logcat never
                    // created it, so logcat is relaunched.
                    killLog();
                    startLog();
                }
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    public void stop() {
        if (stopped) {
            return;
        }

        Log.i(TAG, "stopping...");
        // Queued rather than run inline, so stop() returns before anything is shut down.
        // shutdownNow() then cancels the periodic check and interrupts running tasks.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (p != null) {
                    try {
                        p.destroy();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (threadPoolExecutor != null) {
                    threadPoolExecutor.shutdownNow();
                }
                stopped = true;
            }
        });
    }

    private void startLog() {
        // -f writes to the file, -r rotates at that many KB and -n keeps one rotated file. This is
        // the fallback command that the version branches below override.
        String filterLog = "logcat -v time -f " + logFilePath + " -r " + logFileSize
                + " -n 1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // System.out:W raises the threshold for the System.out tag to warnings, and --pid
            // limits output to this process.
            filterLog = "logcat System.out:W -v time -f " + logFilePath + " -r " + logFileSize
                    + " -n 1 --pid " + android.os.Process.myPid();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            filterLog = "logcat System.out:W -v time -f " + logFilePath + " -r " + logFileSize
                    + " -n 1 --pid " + android.os.Process.myPid();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filterLog = "logcat -v time -f " + logFilePath + " -r " + logFileSize
                    + " -n 1";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (android.os.Process.myUid() < 10000) { // disable log on SuperUser
                filterLog = "id > " + logFilePath;
            } else {
                // This branch passes no -r or -n, so logcat itself does not rotate the file.
                filterLog = "logcat -v time -f " + logFilePath + " ";
            }
        } else {
            // On older versions the command is the id command rather than logcat.
            filterLog = "id > " + logFilePath;
        }
        try {
            // If exec fails, p keeps its previous value and the failure is only printed.
            p = Runtime.getRuntime().exec(filterLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void killLog() {
        String logcatPids = getLogcatPidListStr();
        // An empty list means there is nothing to kill.
        if (logcatPids.length() <= 0) return;

        Process logcatProcess = null;
        BufferedReader stdOut = null;
        BufferedReader stdErr = null;
        String line = "";
        try {
            // With two matches the command becomes, for example, "kill 1234 5678 ".
            String kill= "kill "+logcatPids;
            Log.i(TAG, "killLog : " + kill);
            // 杀死之前log进程
            logcatProcess = Runtime.getRuntime().exec(
                    kill);

            //kill可能需要一定的时间
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            stdOut = new BufferedReader(new InputStreamReader(
                    logcatProcess.getInputStream()));
            stdErr = new BufferedReader(new InputStreamReader(
                    logcatProcess.getErrorStream()));

            // Waits up to 5 s more. A timeout is only logged. A non-zero exit sends stderr lines
            // to the error log; otherwise stdout lines go to the info log.
            if (!waitFor(logcatProcess, 5, TimeUnit.SECONDS)) {
                Log.w(TAG, "waitFor error");
            } else if (logcatProcess.exitValue() != 0) {
                while ((line = stdErr.readLine()) != null) {
                    Log.e(TAG, line);
                }
            } else {
                while ((line = stdOut.readLine()) != null) {
                    Log.i(TAG, line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (logcatProcess != null) {
                // Destroyed in finally so the kill process never outlives this call.
                logcatProcess.destroy();
            }
            if (stdOut != null) {
                try {
                    stdOut.close();
                } catch (IOException e) {
                }
            }
            if (stdErr != null) {
                try {
                    stdErr.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns "" on any failure or when ps does not exit within 5 s of ending its output; callers treat "" as no logger
     * running.
     */
    private String getLogcatPidListStr() {
        Process findLogcatProcess = null;
        BufferedReader stdOut = null;
        StringBuilder sbLogcatPidList = new StringBuilder();
        try {
            findLogcatProcess = Runtime.getRuntime().exec("ps");
            stdOut = new BufferedReader(new InputStreamReader(
                    findLogcatProcess.getInputStream()));

            String line = "";
            while ((line = stdOut.readLine()) != null) {
                // Splits on runs of spaces and takes the second column as the PID. The header
                // row's "PID" has no /proc entry, so readCmdLine returns "" and the row is
                // skipped.
                String[] list = line.split("[ ]+");
                if (list.length > 1) {
                    String cmdLine = readCmdLine(list[1]);
                    // Any process whose arguments contain the path matches, not only logcat. The
                    // list is space-separated with a trailing space, for example "1234 5678 ".
                    if (cmdLine.contains(logFilePath)) {
                        sbLogcatPidList.append(list[1]);
                        sbLogcatPidList.append(" ");
                    }
                }
            }
            if (!waitFor(findLogcatProcess, 5, TimeUnit.SECONDS)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (findLogcatProcess != null) {
                findLogcatProcess.destroy();
            }
            if (stdOut != null) {
                try {
                    stdOut.close();
                } catch (IOException e) {

                }
            }
        }

        return sbLogcatPidList.toString();
    }

    private String readCmdLine(String pid) {
        File cmdLineFile = new File("/proc/" + pid + "/cmdline");
        String binary = "";
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        // A missing or unreadable entry, for example a process that already exited, yields "".
        if (cmdLineFile.exists() && cmdLineFile.canRead()) {
            try {
                fis = new FileInputStream(cmdLineFile);
                bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int nRead = 0;
                // Reads once, at most 4096 bytes, so longer command lines are cut off. Arguments
                // stay NUL-separated, and contains() still finds the path because it is one whole
                // argument.
                if ((nRead = fis.read(buffer)) > 0) {
                    bos.write(buffer, 0, nRead);
                }
                bos.flush();
                binary = bos.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return binary;
    }

    /**
     * Polls exitValue(), which throws IllegalThreadStateException while the process runs. Between
     * polls it sleeps min(remaining ms + 1, 100), so 5 s allows about 50 polls. It returns false
     * when time runs out, and an InterruptedException from the sleep reaches the caller.
     */
    private boolean waitFor(final Process p, long timeout, TimeUnit timeUnit)
            throws InterruptedException {

        long startTime = System.nanoTime();
        long rem = timeUnit.toNanos(timeout);

        do {
            try {
                p.exitValue();
                return true;
            } catch (IllegalThreadStateException ex) {
                if (rem > 0)
                    Thread.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1,
                            100));
            }
            rem = timeUnit.toNanos(timeout)
                    - (System.nanoTime() - startTime);
        } while (rem > 0);
        return false;
    }

    public static void startLogApp() {
        // stop() is asynchronous, so the old instance may still be shutting down when the new one
        // starts.
        stopLogApp();

        // Requires LogVeldatix.init(Context) to have succeeded; otherwise the path begins with
        // "null".
        String app_log_path = LogVeldatix.getLogDir() + File.separator + "app.log";
        sLogApp = new LogApp(app_log_path, 0); // default 50 MB
        sLogApp.start();
    }

    public static void stopLogApp() {
        if (sLogApp != null) {
            sLogApp.stop();
            sLogApp = null;
        }
    }

}
