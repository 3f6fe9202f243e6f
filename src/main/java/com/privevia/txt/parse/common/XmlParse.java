/*
 * Supplies the shared behaviour of SAX-based template parsers: start and end hooks that log the
 * current thread and the elapsed time, stack-trace logging, and a path-based parse that checks the
 * path and hands a File to the subclass's parse(File). Subclasses get the SAX callbacks through
 * DefaultHandler. They call preParse before parsing and afterParse with the start time after it.
 */
package com.privevia.txt.parse.common;

import com.privevia.txt.parse.entity.Template;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlParse extends DefaultHandler implements Parse {

	private static final Log logger = LogFactory.getLog(XmlParse.class);
	
	protected static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void preParse(Object...params) {
		logger.info("Thread: "+Thread.currentThread().getName()+" >> 模板文件解析开始");
	}

	@Override
	public void afterParse(Object...params) {
		// Expects params[0] to be a Long start time taken from System.currentTimeMillis; with no
		// arguments the start stays 0.
		Long startTime = new Long(0);
		if(params != null && params.length > 0){
			startTime = (Long)params[0];
		}
		Long endTime = System.currentTimeMillis(); 
		// Elapsed milliseconds.
		Long time = endTime - startTime;
		logger.info("Thread: "+Thread.currentThread().getName()+" >> 模板文件解析结束,耗时: "+time+"毫秒");
	}

	
	@Override
	public void writeLog(Exception e,Log logger ,Class<? extends Object> clazz){
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw, true);
			// Turns the whole stack trace into one string, so it goes out as a single error entry
			// through the caller-supplied logger, not this class's own.
			e.printStackTrace(pw);
			String str = sw.toString();
			logger.error("["
					+ clazz.getName() + ","
					+ yyyyMMddHHmmss.format(new Date()) + "]: "
					+ str);
		} finally {
			try {
				if (sw != null) {
					sw.close();
					sw = null;
				}
				if (pw != null) {
					pw.close();
					pw = null;
				}
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	}
	
	
	@Override
	public Template parse(String path) throws Exception {
		// Blank and whitespace-only paths are rejected, and the path is trimmed before use.
		if(path == null || "".equals(path.trim())){
			throw new Exception("解析文件路径为空");
		}
		File file = new File(path.trim());
		if (!file.exists()) {
			throw new Exception("解析文件不存在");
		}
		return parse(file);
	}
}
