/*
 * Drives content requests for UserChannel through a portal built over a temporary folder, then
 * checks the bytes served, the message pages shown and the ContentLog_ records written into that
 * folder. Each test sends requests built by content, which names the channel element and carries
 * the phone. The outcome differs by phone and element: paid, missing or refused. The billing cache
 * is shared state, and a paid download is reused until its registry time is older than the
 * timeout.
 */
package com.daldetix.upc.content;

import static com.daldetix.upc.user.UserPortalTest.assertMessage;
import static com.daldetix.upc.user.UserPortalTest.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.daldetix.portal.host.PortalServlet;
import com.daldetix.upc.TestPortal;
import com.daldetix.upc.TestServers;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.user.UserPortalTest;

/** Downloads and alerts of UserChannel, through the portal of portal-user.xml. */
public class ContentProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PortalServlet portal;

	@Before
	public void start() throws Exception {
		// A fresh portal per test, logging under this test's folder, so records() sees only this
		// test's records.
		portal = UserPortalTest.portal(folder);
	}

	private static MockHttpServletRequest content(String phone, String element) {
		MockHttpServletRequest request = request("/userapp/", "cn", "UserChannel", "en", element, "content", "");
		// The phone travels in the msisdn header, not as a request parameter.
		request.addHeader("msisdn", phone);
		return request;
	}

	/** The content log records written so far. */
	private List<String> records() throws Exception {
		List<String> records = new ArrayList<String>();
		// Records of every ContentLog_ file are joined in listing order.
		for (File file : folder.getRoot().listFiles((dir, name) -> name.startsWith("ContentLog_"))) {
			records.addAll(Files.readAllLines(file.toPath()));
		}
		return records;
	}

	@Test
	public void downloadsFromChubBillingOnceInsideTheTimeoutAndLogsTheContent() throws Exception {
		byte[] beach = Files.readAllBytes(new File(getClass().getResource("/chub/praia.gif").toURI()).toPath());
		for (int i = 0; i < 2; i++) {
			MockHttpServletResponse response = TestPortal.run(portal, content("5511981700030", "beach"));
			assertEquals("image/gif", response.getContentType());
			assertArrayEquals(beach, response.getContentAsByteArray());
		}
		List<String> records = records();
		// Two downloads give one record, because the second is served from the billing cache
		// without a new charge or log line.
		assertEquals(1, records.size());
		for (String field : new String[] { "phone=5511981700030$", "carrier_id=1$", "application_id=71$", "charge_unit=UNIT_beach$",
				"content_url=" + IntegrationMessages.getDownloadURL("710") + "$" }) {
			assertTrue(records.get(0), records.get(0).contains(field));
		}

		// Moves each cached registry's time back by 3000001 so it counts as expired, and the next
		// download is billed and logged again, giving a second record.
		BillingCache.getInstance().getCache().values().forEach(registry -> registry.setTime(registry.getTime() - 3000001));
		assertArrayEquals(beach, TestPortal.run(portal, content("5511981700030", "beach")).getContentAsByteArray());
		assertEquals(2, records().size());
	}

	@Test
	public void aChubErrorShowsTheDownloadErrorAndIsLogged() throws Exception {
		assertMessage(portal, content("5511981700032", "lost"), "default_error_title", "download_error");
		// The stub answers 404 for this element, and that status lands in the record's extra_info
		// field.
		assertTrue(records().get(0).contains("extra_info=Response code: 404$"));
	}

	@Test
	public void anAlertIsSubscribedThroughSbsAndCancelled() throws Exception {
		assertMessage(portal, content("5511981700031", "alert"), "default_error_title", "out_of_money");
		// The refused alert charge shows up among the stub's retry requests, with reference 720.
		String retries = String.join(" ", TestServers.start().getRetryRequests());
		assertTrue(retries, retries.contains("billing/bill?phone=5511981700031&applicationId=71&carrierId=1&originId=1&currencyId=0&charge=ALERT&referenceId=720"));

		MockHttpServletRequest request = content("5511981700031", "alert");
		// The same request with cancel=1 cancels the alert, and the cancel call also shows among
		// the retries.
		request.addParameter("cancel", "1");
		assertMessage(portal, request, null, "cancel_success");
		retries = String.join(" ", TestServers.start().getRetryRequests());
		assertTrue(retries, retries.contains("subscription/cancel?phone=5511981700031&applicationId=71"));
	}
}
