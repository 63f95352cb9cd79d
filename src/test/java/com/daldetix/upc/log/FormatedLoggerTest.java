/*
 * Checks the lines FormatedLogger writes to a log4j logger at each trace level. The lines are
 * captured through a writer appender that prints one message per line.
 */
package com.daldetix.upc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldetix.upc.log.FormatedLogger.TraceLevel;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class FormatedLoggerTest {

	/**
	 * A separate method puts thrown at stack frame 0 and the test's calling line at frame 1.
	 */
	private static Exception thrown() {
		return new IllegalStateException("boom");
	}

	@Test
	public void logsMessageAndExceptionTraces() {
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), out);
		Logger.getLogger("formated").addAppender(appender);
		try {
			Exception e = thrown();
			FormatedLogger.init(TraceLevel.MESSAGE);
			FormatedLogger.log("formated", "hello");
			// At NONE, an exception still gives the message and a Catched line naming the line
			// that created it.
			FormatedLogger.init(TraceLevel.NONE);
			FormatedLogger.log("formated", "quiet", e);
			FormatedLogger.init(TraceLevel.EXCEPTION);
			FormatedLogger.log("formated", "failed", e);
			String[] lines = out.toString().split("\n");
			String here = getClass().getName() + ".logsMessageAndExceptionTraces(line:";
			assertEquals("[StreamingPortal] Message : hello", lines[0]);
			assertTrue(lines[1], lines[1].startsWith("Logged : " + here));
			assertEquals("[StreamingPortalException] Message : quiet", lines[2]);
			assertEquals("Catched : " + here + e.getStackTrace()[1].getLineNumber() + ")", lines[3]);
			assertEquals("[StreamingPortalException] Message : failed", lines[4]);
			// At EXCEPTION, lines[5] is not checked, and from index 7 on there is one Stack line
			// per frame, hence 7 plus the stack depth.
			assertEquals("Exception : boom", lines[6]);
			assertEquals(">>Stack : " + getClass().getName() + ".thrown(line:" + e.getStackTrace()[0].getLineNumber() + ")", lines[7]);
			assertEquals(7 + e.getStackTrace().length, lines.length);
		} finally {
			// Removed in finally so the appender does not collect other tests' output.
			Logger.getLogger("formated").removeAppender(appender);
		}
	}
}
