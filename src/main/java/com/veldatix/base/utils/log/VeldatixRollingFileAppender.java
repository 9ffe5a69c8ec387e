package com.veldatix.base.utils.log;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Veldatix RollingFileAppender
 */
public class VeldatixRollingFileAppender extends RollingFileAppender {
	private static final long TIMEOUT = 5000;
	private long t1 = System.currentTimeMillis();

    /**
     * 构造器
     * @param layout 布局
     * @param filename 文件名
     * @throws IOException 异常时抛出
     */
	public VeldatixRollingFileAppender(Layout layout, String filename) throws IOException {
		super(layout, filename);
	}

    /**
     * 构造器
     * @param layout 布局
     * @param filename 文件名
     * @param append 是否添加
     * @throws IOException 异常时抛出
     */
	public VeldatixRollingFileAppender(Layout layout, String filename, boolean append) throws IOException {
		super(layout, filename, append);
	}

	/**
	 * Events from the _ANOAHLOG_FLUSH_ logger are never written. They only flush qw, which pushes
	 * buffered lines to the file when immediate flush is off. Log.flush sends these events.
	 */
	@Override
	protected void subAppend(LoggingEvent loggingevent) {
		String loggerName = loggingevent.getLoggerName();
		if("_ANOAHLOG_FLUSH_".equals(loggerName)) {
			qw.flush();
		} else {
			super.subAppend(loggingevent);
		}
	}
}
