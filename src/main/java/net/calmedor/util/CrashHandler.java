/*
 * Installs itself once as the default uncaught-exception handler; each crash's stack trace goes to
 * the log and to a timestamped file, and the crash is then passed on to whichever handler was
 * installed before.
 */
package net.calmedor.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;

/**
 * 未捕获异常处理：记录日志并把异常信息保存到缓存目录下的 crash 目录，再交给系统默认的处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler m_defaultHandler;

	private Context m_context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		m_context = context;
		// The check keeps a second init from saving this handler as its own predecessor, which
		// would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			m_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String info = sw.toString();
			LogUtil.e(TAG, "程序异常(" + thread.getName() + "):" + info);
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			HttpDownLoadUtil.makeTxtLogFile(info, Def.ROOT_CACHE_PATH + "/crash", "crash_" + time + ".log");
		} catch (Throwable t) {
			LogUtil.e(TAG, "保存异常信息失败:" + t.getMessage());
		}
		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}
}
