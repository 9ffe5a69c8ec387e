package com.veldatix.base.utils.log;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import de.mindpipe.android.logging.log4j.LogCatAppender;

/**
 * Sets up log4j for Log: a logcat appender and, when asked, a VeldatixRollingFileAppender that
 * rolls fileName at maxFileSize and keeps maxBackupSize old files. Its writer is flushed by the
 * _ANOAHLOG_FLUSH_ events when immediate flush is off.
 */
public class LogConfigurator {
	private Level rootLevel = Level.DEBUG;
	private String filePattern = "%d - [%p::%c::%C] - %m%n";
	private String logCatPattern = "%m%n";
	private String fileName = "veldatix.log";
	private int maxBackupSize = 5;
	private long maxFileSize = 512 * 1024;
	private boolean immediateFlush = true;
	private boolean useLogCatAppender = true;
	private boolean useFileAppender = true;
	private boolean resetConfiguration = true;

	/**
	 * Applies the settings to the root logger; with resetConfiguration the appenders of an earlier
	 * configure are dropped first.
	 */
	public void configure() {
		Logger root = Logger.getRootLogger();
		if (resetConfiguration) {
			LogManager.getLoggerRepository().resetConfiguration();
		}
		if (useFileAppender) {
			VeldatixRollingFileAppender appender;
			try {
				appender = new VeldatixRollingFileAppender(new PatternLayout(filePattern), fileName);
			} catch (IOException e) {
				throw new RuntimeException("Exception configuring log system", e);
			}
			appender.setMaxBackupIndex(maxBackupSize);
			appender.setMaximumFileSize(maxFileSize);
			appender.setImmediateFlush(immediateFlush);
			root.addAppender(appender);
		}
		if (useLogCatAppender) {
			root.addAppender(new LogCatAppender(new PatternLayout(logCatPattern)));
		}
		root.setLevel(rootLevel);
	}

	public void setRootLevel(Level rootLevel) {
		this.rootLevel = rootLevel;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMaxBackupSize(int maxBackupSize) {
		this.maxBackupSize = maxBackupSize;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setImmediateFlush(boolean immediateFlush) {
		this.immediateFlush = immediateFlush;
	}

	public void setUseLogCatAppender(boolean useLogCatAppender) {
		this.useLogCatAppender = useLogCatAppender;
	}

	public void setUseFileAppender(boolean useFileAppender) {
		this.useFileAppender = useFileAppender;
	}

	public void setResetConfiguration(boolean resetConfiguration) {
		this.resetConfiguration = resetConfiguration;
	}
}
