/*
 * Calls the exists, send-password and sign processors directly with mock requests against the stub
 * outside servers. It checks the text answer, the per-phone session attributes, and what the stubs
 * received: texted messages and billing retry requests. sendPassword and sign build fresh
 * processors from item attributes for application 42, and session(phone) reaches the session those
 * processors use, keyed by application and phone. Tests chain these steps: a password is sent or
 * set in the session, then sign checks it and bills, and the bill URL is looked up in the stub's
 * retries.
 */
package com.daldetix.upc.integration.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.daldetix.commons.bean.UserSession;
import com.daldetix.commons.util.Criptografia;
import com.daldetix.commons.util.DaldetixSession;
import com.daldetix.portal.processor.Processor;
import com.daldetix.upc.TestServers;
import com.daldetix.upc.integration.sbs.BillingSystemAPI;

import stubs.servers.OutsideServers;

public class IntegrationProcessorTest {

	/**
	 * Application id shared by every processor item and by the session key.
	 */
	private static final String APP = "42";

	private OutsideServers servers;

	@Before
	public void servers() throws Exception {
		// Stub servers for each test; numbers marked subscribed there change later answers.
		servers = TestServers.start();
	}

	private static MockHttpServletRequest request(String... parameters) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Parameters come as name, value pairs, so an odd count throws on the missing value.
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		return request;
	}

	private static String process(Processor processor, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		processor.process(request, response);
		return response.getContentAsString();
	}

	private static UserSession session(String phone) {
		// The key is application id, dash, phone, e.g. 42-5511981000002.
		return DaldetixSession.getSession(APP + "-" + phone);
	}

	private static Processor sendPassword() {
		Processor processor = new SendPasswordProcessor();
		processor.initiate(TestServers.item("send", "application_id", APP, "msg_password", "Senha: #key#", "msg_exists", "Ja assina",
				"msg_exists_tim", "", "la", "4455", "ip_deny", "10.9.9.9"));
		return processor;
	}

	private static Processor sign() {
		Processor processor = new SignProcessor();
		processor.initiate(TestServers.item("sign", "application_id", APP, "msg_success", "Protocolo #protocol#", "msg_tim_success", "",
				"msg_success_2", "", "msg_exists", "Ja assina", "msg_no_credit_tim", "Sem credito", "la", "4455"));
		return processor;
	}

	/** The last retry request POSTed for the URL. */
	private String retry(String url) {
		// Keeps the retries that contain url and returns the last one; with none, get(-1) throws.
		List<String> retries = servers.getRetryRequests().stream().filter(retry -> retry.contains(url)).collect(Collectors.toList());
		return retries.get(retries.size() - 1);
	}

	@Test
	public void existsAnswersNoForAnUnpaidNumberAndYesOnceSubscribed() throws Exception {
		Processor exists = new ExistsProcessor();
		exists.initiate(TestServers.item("exists", "application_id", APP));
		// The phone is sent without 55 while the stub is marked with it, yet the answer turns YES.
		assertEquals("NO", process(exists, request("phone", "11981000001")));
		servers.markSubscribed("5511981000001");
		assertEquals("YES", process(exists, request("phone", "11981000001")));
	}

	@Test
	public void aProfileThatCannotBeReadIsAnError() throws Exception {
		String sbs = BillingSystemAPI.getUrlAPI();
		assertFalse(BillingSystemAPI.profile("5511981000011", APP, "1", null, null).isError());
		// Pointing the API at a path that does not answer makes profile report an error; finally
		// puts the static URL back for the other tests.
		BillingSystemAPI.setUrlAPI(sbs + "none/");
		try {
			assertTrue(BillingSystemAPI.profile("5511981000011", APP, "1", null, null).isError());
		} finally {
			BillingSystemAPI.setUrlAPI(sbs);
		}
	}

	@Test
	public void sendPasswordTextsAFourDigitPasswordToAGenericCarrier() throws Exception {
		assertEquals("SUCCESS", process(sendPassword(), request("phone", "5511981000002", "carrierId", "1")));
		// Carrier 1: the four-digit password is stored in the session and texted with the
		// msg_password template.
		String password = (String) session("5511981000002").getAttribute("password");
		assertTrue(password.matches("[0-9]{4}"));
		assertEquals("Senha: " + password, servers.awaitMessage("5511981000002", 5000));
	}

	@Test
	public void sendPasswordHasSbsTextTheCodeToTim() throws Exception {
		assertEquals("SUCCESS", process(sendPassword(), request("phone", "5511983000003", "carrierId", "5")));
		// Carrier 5: the text comes from SBS in its own format, so only the trailing code is
		// checked, and the session gets a protocol.
		assertTrue(servers.awaitMessage("5511983000003", 0).matches(".*: [0-9]{4}"));
		assertNotNull(session("5511983000003").getAttribute("protocol"));
	}

	@Test
	public void sendPasswordAsksClaroUntilItGivesNoTransaction() throws Exception {
		MockHttpServletRequest request = request("phone", "5511982000004", "carrierId", "2");
		// Carrier 2: the same request succeeds three times and leaves a transactionIdAuth; the
		// fourth is refused as excessive and clears it.
		for (int i = 0; i < 3; i++) {
			assertEquals("SUCCESS", process(sendPassword(), request));
		}
		assertNotNull(session("5511982000004").getAttribute("transactionIdAuth"));
		assertEquals("EXCESSIVE_PASSWORDS_SENT", process(sendPassword(), request));
		assertNull(session("5511982000004").getAttribute("transactionIdAuth"));
	}

	@Test
	public void sendPasswordBlocksDeniedAddressesAndTellsSubscribers() throws Exception {
		MockHttpServletRequest request = request("phone", "5511981000005", "carrierId", "1", "url", "http://portal/app/");
		// The denied address is blocked before the subscription check. From another address, the
		// subscribed number gets msg_exists plus the portal url with the encrypted phone as i.
		request.setRemoteHost("10.9.9.9");
		assertEquals("BLOCKED", process(sendPassword(), request));
		servers.markSubscribed("5511981000005");
		request.setRemoteHost("10.9.9.8");
		assertEquals("SUBSCRIPTION_ALREADY_EXISTS", process(sendPassword(), request));
		assertEquals("Ja assina \nhttp://portal/app/?i=" + Criptografia.criptografarNumerosMinusculos("5511981000005"),
				servers.awaitMessage("5511981000005", 5000));
	}

	@Test
	public void signChecksThePasswordThenTriesTheSubscription() throws Exception {
		Processor sign = sign();
		String phone = "5511981000006";
		MockHttpServletRequest request = request("phone", phone, "carrierId", "1", "password", "1234", "url", "http://portal/app/", "o", "7");
		// First no password in the session, then a wrong one, then the right one; each answer
		// comes from a different check.
		assertEquals("PASSWORDSESSION_ERROR", process(sign, request));
		session(phone).setAttribute("password", "4321");
		assertEquals("CHECK_PASSWORD_FAIL", process(sign, request));
		session(phone).setAttribute("password", "1234");
		assertEquals("SUCCESS", process(sign, request));

		// Pulls the protocol digits out of the success text, e.g. Protocolo 987 followed by the
		// url gives 987.
		String protocol = servers.awaitMessage(phone, 5000).replaceAll("Protocolo ([0-9]+) http://portal/app/\\?i=.*", "$1");
		String retry = retry("/sbs/billing/bill?phone=" + phone);
		// The o parameter travels as originId, and the protocol appears exactly once. Splitting on
		// &protocol= gives one more piece than there are matches, e.g. a&protocol=1]]> splits into
		// 2.
		assertTrue(retry.contains("&originId=7&") && retry.contains("&protocol=" + protocol + "]]>"));
		assertEquals(1, retry.split("&protocol=").length - 1);

		String claro = "5521982000007";
		// A Claro number: the code texted by sendPassword is used as the password, and its bill
		// must also carry the protocol only once.
		assertEquals("SUCCESS", process(sendPassword(), request("phone", claro, "carrierId", "2")));
		String code = servers.awaitMessage(claro, 5000).replaceAll(".*: ", "");
		assertEquals("SUCCESS", process(sign, request("phone", claro, "carrierId", "2", "password", code)));
		assertEquals(1, retry("/claro/billing/bill?phone=" + claro).split("&protocol=").length - 1);
	}

	@Test
	public void signTakesAPasswordOnceAndForThreeTriesAtMost() throws Exception {
		String phone = "5511981000010";
		// Password and protocol are set directly, without sendPassword, and the bill must carry
		// this protocol.
		session(phone).setAttribute("password", "1234");
		session(phone).setAttribute("protocol", "12345");
		for (String password : new String[] { "0000", "1111" }) {
			assertEquals("CHECK_PASSWORD_FAIL", process(sign(), request("phone", phone, "carrierId", "1", "password", password)));
		}
		MockHttpServletRequest right = request("phone", phone, "carrierId", "1", "password", "1234");
		assertEquals("SUCCESS", process(sign(), right));
		assertTrue(retry("/sbs/billing/bill?phone=" + phone).contains("&protocol=12345]]>"));
		assertEquals(1, retry("/sbs/billing/bill?phone=" + phone).split("&protocol=").length - 1);
		// A successful sign consumes the session password, so the same request now finds none.
		assertEquals("PASSWORDSESSION_ERROR", process(sign(), right));

		session(phone).setAttribute("password", "1234");
		// Three wrong tries drop the password, so even the right one is refused afterwards.
		for (String password : new String[] { "0000", "1111", "2222" }) {
			assertEquals("CHECK_PASSWORD_FAIL", process(sign(), request("phone", phone, "carrierId", "1", "password", password)));
		}
		assertEquals("PASSWORDSESSION_ERROR", process(sign(), right));
	}
}
