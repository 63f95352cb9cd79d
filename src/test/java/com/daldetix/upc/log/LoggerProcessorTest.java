/*
 * Checks the records written by the user logger, the access logger and the error logger, using
 * requests built as the portal host would pass them after processing. Setup points
 * SystemProperties at a temporary folder and registers application log_app with id 7, which the
 * request's node identifier selects. records then reads the .buffer files of a prefix in that
 * folder. The error logger writes through log4j instead and is captured by an appender.
 */
package com.daldetix.upc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.daldetix.portal.channel.ChannelProvider;
import com.daldetix.portal.device.Device;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.ProvidersBundle;
import com.daldetix.portal.processor.result.ErrorResult;
import com.daldetix.portal.processor.result.InternalErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.portal.system.SystemProperties;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.Carrier;
import com.daldetix.upc.bean.User;
import com.daldetix.upc.configuration.ApplicationManager;

public class LoggerProcessorTest {

	/**
	 * Fields each user and access record must hold; ip is the mock request's default remote
	 * address.
	 */
	private static final String[] STANDARD = {"phone=5511987654321$", "application_id=7$", "carrier_id=1$",
			"url=log_app/home$", "useragent=Nokia6600$", "ip=127.0.0.1$"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void portal() throws Exception {
		SystemProperties.getInstance().setPath(folder.getRoot().getPath());
		SystemProperties.getInstance().setShowLoadedItemWarnings(true);
		// log_app with id 7 is what the node identifier selects and what application_id=7 reports.
		Application application = new Application(null);
		application.setIdentifier("log_app");
		application.setId(7L);
		ApplicationManager.getInstance().addApplication(application);
	}

	/** A request as the host hands it to the after-processors, its user in the session. */
	private static MockHttpServletRequest request(ProcessorResult result, String identifier) {
		Tree node = new Tree();
		// The identifier names the application; an unknown one makes the user logger skip the
		// request.
		node.addProperty(new SimpleProperty("identifier", identifier));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/log_app/home");
		request.setAttribute("url", "log_app/home");
		request.setAttribute("node", node);
		request.setAttribute("device", new Device(new Item("device")));
		request.setAttribute("userAgent", "Nokia6600");
		request.setAttribute("providersBundle", new ProvidersBundle(ChannelProvider.getInstance()));
		// The result the processors inspect; the error logger logs only an ErrorResult.
		request.setAttribute("processorResult", result);
		Carrier carrier = new Carrier();
		carrier.setId(1L);
		User user = new User();
		user.setPhoneNumber("5511987654321");
		user.setCarrier(carrier);
		// The logged phone and carrier come from this session user.
		request.getSession().setAttribute("user_bean", user);
		return request;
	}

	/** The records of the buffer files of that prefix, oldest file first. */
	private List<String> records(String prefix) throws Exception {
		File[] files = folder.getRoot().listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".buffer"));
		// Sorted by path name, so records come in file-name order.
		Arrays.sort(files);
		List<String> records = new ArrayList<String>();
		for (File file : files) {
			records.addAll(Files.readAllLines(file.toPath()));
		}
		return records;
	}

	/**
	 * Each field is checked as a substring, so a field listed with its $ also checks where it
	 * ends.
	 */
	private static void assertRecord(String record, String... fields) {
		for (String field : fields) {
			assertTrue(record + " lacks " + field, record.contains(field));
		}
	}

	@Test
	public void userLoggerWritesTheUserRecord() throws Exception {
		UserLoggerProcessor processor = new UserLoggerProcessor();
		Item item = new Item("userLogger");
		// interval is given here and left out in the next test; in both, the record is read right
		// after process.
		item.addAttribute(new Attribute("interval", "5000"));
		processor.initiate(item);
		SuccessResult result = new SuccessResult();
		// The processor passes the result on unchanged.
		assertSame(result, processor.process(request(result, "log_app"), new MockHttpServletResponse()));

		List<String> records = records("UserLog_");
		assertEquals(1, records.size());
		assertRecord(records.get(0), STANDARD);
		assertRecord(records.get(0), "extra_info=User Identified$");
	}

	@Test
	public void userLoggerMarksAnUnknownUserAndSkipsRequestsWithoutApplication() throws Exception {
		UserLoggerProcessor processor = new UserLoggerProcessor();
		processor.initiate(new Item("userLogger"));
		// An unknown application gives no record. The next request, without user_bean, still gives
		// one with phone=null.
		processor.process(request(null, "no_such_app"), new MockHttpServletResponse());
		MockHttpServletRequest request = request(null, "log_app");
		request.getSession().removeAttribute("user_bean");
		processor.process(request, new MockHttpServletResponse());

		List<String> records = records("UserLog_");
		assertEquals(1, records.size());
		assertRecord(records.get(0), "phone=null$", "application_id=7$", "extra_info=User Not Identified$");
	}

	@Test
	public void accessLoggerWritesOneRecordPerCallWithItsLevel() throws Exception {
		MockHttpServletRequest request = request(null, "log_app");
		// Each call writes one record, and the level name and the extra text are joined by a space
		// in extra_info.
		AccessPortalLogger.Log(request, AccessPortalLogger.TraceLevel.DOWNLOAD_ATTEMPTY);
		AccessPortalLogger.Log(request, AccessPortalLogger.TraceLevel.DOWNLOAD_ERROR, "CODE: 404");

		List<String> records = records("AccessLog_");
		assertEquals(2, records.size());
		assertRecord(records.get(0), STANDARD);
		assertRecord(records.get(0), "extra_info=DOWNLOAD_ATTEMPTY$");
		assertRecord(records.get(1), STANDARD);
		assertRecord(records.get(1), "extra_info=DOWNLOAD_ERROR CODE: 404$");
	}

	@Test
	public void errorLoggerLogsErrorResultsOnly() throws Exception {
		StringWriter out = new StringWriter();
		// Each event ends with ;, so the expected text shows exactly one event.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m;"), out);
		Logger log = Logger.getLogger("ultramobPortalCore.error_logger");
		log.addAppender(appender);
		try {
			ErrorLoggerProcessor processor = new ErrorLoggerProcessor();
			processor.initiate(new Item("errorLogger"));
			ErrorResult error = new InternalErrorResult("Falhou");
			assertSame(error, processor.process(request(error, "log_app"), new MockHttpServletResponse()));
			// A SuccessResult writes nothing.
			processor.process(request(new SuccessResult(), "log_app"), new MockHttpServletResponse());
			// The format is message - status|url|phone, e.g. Falhou -
			// 500|log_app/home|5511987654321.
			assertEquals("Falhou - 500|log_app/home|5511987654321;", out.toString());
		} finally {
			log.removeAppender(appender);
		}
	}
}
