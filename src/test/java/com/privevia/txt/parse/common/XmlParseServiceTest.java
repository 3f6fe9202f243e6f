/*
 * Checks XmlParseService end to end: parsing a path string or File into a Template with ordered
 * patterns, rejecting blank or missing paths with fixed messages, logging attribute errors per
 * element, not loading an absent external DTD, timing logs, and the writeLog message format. Each
 * test writes its XML into a TemporaryFolder file through write. Log output is read by attaching a
 * java.util.logging handler, through capture, to the logger named after the logging class.
 */
package com.privevia.txt.parse.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privevia.txt.parse.entity.Pattern;
import com.privevia.txt.parse.entity.Template;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.logging.impl.NoOpLog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlParseServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final XmlParseService service = XmlParseService.getInstance();

	/**
	 * Each call creates a new uniquely named file in the per-test folder, which JUnit deletes
	 * afterwards.
	 */
	private File write(String xml) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** 收集 commons-logging 经 java.util.logging 输出的日志 */
	private static List<String> capture(Logger julLogger) {
		final List<String> messages = new ArrayList<String>();
		// The handler is added alongside any existing ones and is not removed, so the returned
		// list keeps growing with later messages from that logger.
		julLogger.addHandler(new Handler() {
			public void publish(LogRecord record) { messages.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		return messages;
	}

	@Test
	public void parsesPathIntoTemplateWithPatternsInOrder() throws Exception {
		// The first pattern sets every attribute and the second only regex, so absent attributes
		// must not drop an element or change the order.
		File file = write("<template name=\"t1\" version=\"1.5\" createTime=\"2024-03-05 10:20:30\">"
				+ "<pattern regex=\"a+\" type=\"3\" index=\"7\" required=\"true\" weight=\"0.25\"/>"
				+ "<pattern regex=\"b\"/></template>");
		// Spaces around the path show that parse trims it before opening the file.
		Template template = service.parse("  " + file.getPath() + " ");
		assertEquals("t1", template.getName());
		assertEquals(Float.valueOf(1.5f), template.getVersion());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 10:20:30"), template.getCreateTime());
		assertEquals(2, template.getPatterns().size());
		Pattern first = template.getPatterns().get(0);
		assertEquals("a+", first.getRegex());
		assertEquals(Byte.valueOf((byte) 3), first.getType());
		assertEquals(Integer.valueOf(7), first.getIndex());
		assertEquals(Boolean.TRUE, first.getRequired());
		assertEquals(Double.valueOf(0.25), first.getWeight());
		assertEquals("b", template.getPatterns().get(1).getRegex());

		// No pattern children gives an empty list rather than null, and an absent version leaves
		// null.
		Template second = service.parse(write("<template name=\"t2\"/>").getPath());
		assertEquals("t2", second.getName());
		assertNull(second.getVersion());
		assertEquals(0, second.getPatterns().size());
	}

	@Test
	public void parsesFileWithDateOnlyCreateTime() throws Exception {
		// This overload takes the File itself; a date-only value is parsed as midnight of that
		// day.
		Template template = service.parse(write("<template createTime=\"2024-03-05\"/>"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"), template.getCreateTime());
	}

	@Test
	public void rejectsBlankAndMissingPaths() throws Exception {
		// null and "   " both get the blank-path message; a never-created file in the temp folder
		// gets the not-found message.
		String[] paths = { null, "   ", new File(folder.getRoot(), "none.xml").getPath() };
		String[] messages = { "解析文件路径为空", "解析文件路径为空", "解析文件不存在" };
		for (int i = 0; i < paths.length; i++) {
			try {
				service.parse(paths[i]);
				fail("no exception for " + paths[i]);
			} catch (Exception e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
	}

	@Test
	public void badAttributeIsLoggedAndStopsOnlyItsElement() throws Exception {
		List<String> errors = capture(Logger.getLogger(XmlParseService.class.getName()));
		// index="x" throws NumberFormatException, so required after it stays null; the unknown foo
		// stops the second element before regex; the third is untouched, and weight "2" becomes
		// 2.0.
		Template template = service.parse(write("<template>"
				+ "<pattern regex=\"a\" index=\"x\" required=\"true\"/>"
				+ "<pattern foo=\"1\" regex=\"b\"/>"
				+ "<pattern regex=\"c\" weight=\"2\"/></template>"));
		List<Pattern> patterns = template.getPatterns();
		assertEquals(3, patterns.size());
		assertEquals("a", patterns.get(0).getRegex());
		assertNull(patterns.get(0).getIndex());
		assertNull(patterns.get(0).getRequired());
		assertNull(patterns.get(1).getRegex());
		assertEquals(Double.valueOf(2), patterns.get(2).getWeight());
		// One logged error per failing element, the first naming the number format failure.
		assertEquals(2, errors.size());
		assertTrue(errors.get(0).contains("NumberFormatException"));
	}

	@Test
	public void doesNotLoadMissingExternalDtd() throws Exception {
		// The named DTD does not exist, so a successful parse shows the external DTD is not
		// fetched.
		Template template = service.parse(write("<!DOCTYPE template SYSTEM \"missing.dtd\">"
				+ "<template name=\"d\"/>"));
		assertEquals("d", template.getName());
	}

	@Test
	public void logsParseStartAndElapsedMillis() {
		// Timing messages come from the XmlParse logger, not XmlParseService's.
		List<String> messages = capture(Logger.getLogger(XmlParse.class.getName()));
		service.preParse();
		// A start 5000 ms in the past makes the logged elapsed time at least 5000; the 60000 bound
		// allows for slow runs.
		service.afterParse(System.currentTimeMillis() - 5000);
		assertTrue(messages.get(0).contains("模板文件解析开始"));
		// Keeps only the digits between "耗时: " and "毫秒", e.g. "...耗时: 5003毫秒" yields 5003.
		long elapsed = Long.parseLong(messages.get(1).replaceAll(".*耗时: (\\d+)毫秒", "$1"));
		assertTrue(elapsed >= 5000 && elapsed < 60000);
	}

	@Test
	public void writeLogHandsClassAndStackTraceToLogger() {
		final List<Object> errors = new ArrayList<Object>();
		// Only error(Object) is recorded; the message must begin with the passed class's name in
		// brackets, then the exception and its stack frames.
		service.writeLog(new IllegalStateException("boom"), new NoOpLog() {
			@Override
			public void error(Object message) { errors.add(message); }
		}, String.class);
		assertEquals(1, errors.size());
		String message = (String) errors.get(0);
		assertTrue(message.startsWith("[java.lang.String,"));
		assertTrue(message.contains("java.lang.IllegalStateException: boom"));
		assertTrue(message.contains("at com.privevia.txt.parse.common.XmlParseServiceTest"));
	}
}
