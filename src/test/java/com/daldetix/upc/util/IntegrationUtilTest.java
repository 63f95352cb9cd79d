/*
 * Calls the integration helpers against the test servers. It covers carrier lookup through Atlas
 * with the local prefix table as fallback, and a GET that answers an error text instead of
 * throwing. It also covers SubscriptionAPIUtil's reading of yes, no and cancel words and its
 * per-phone session answers.
 */
package com.daldetix.upc.util;

import static com.daldetix.upc.util.SubscriptionAPIUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.daldetix.commons.bean.Carrier;
import com.daldetix.upc.TestServers;

public class IntegrationUtilTest {

	@Test
	public void carrierUtilsTakesTheAtlasAnswerElseTheLocalTable() throws Exception {
		TestServers.start();
		assertEquals(Carrier.TIM, CarrierUtils.getCarrier("5511983000007"));
		// Atlas knows no carrier for a number without its country code; the local table does.
		assertEquals(Carrier.CLARO, CarrierUtils.getCarrier("11982000007"));
		assertNull(CarrierUtils.getCarrier("5599000000000"));
	}

	@Test
	public void sendToUrlAnswersTheBodyOrAnError() throws Exception {
		String atlas = "http://127.0.0.1:" + TestServers.start().getPort() + "/atlas/";
		assertEquals("1", sendToUrl(atlas + "getCarrier/?msisdn=5511981000007"));
		// A failed request answers a text starting ERRO> rather than throwing.
		assertTrue(sendToUrl(atlas + "none").startsWith("ERRO>"));
	}

	@Test
	public void subscriptionAPIUtilReadsCommands() {
		assertTrue(hasCancel("Cancela!") && hasCancel("quero sair") && !hasCancel("sim"));
		assertTrue(hasNo("Não") && hasNo("n-a-o") && !hasNo("sim"));
		assertTrue(hasYes("Sim!") && hasYes("eu quero") && !hasYes("nao"));
	}

	@Test
	public void subscriptionAPIUtilKeepsTheAnswersOfASession() {
		// Each check stores the new value under the phone and answers the previous one, null the
		// first time. checkAnswer alternates false and true, checkMenu keeps one value per level,
		// and clearSession drops them all.
		String msisdn = "5511981000008";
		assertFalse(checkAnswer(msisdn));
		assertTrue(checkAnswer(msisdn));
		assertFalse(checkAnswer(msisdn));
		assertNull(checkAnswerAlert(msisdn, "VIVO"));
		assertEquals("VIVO", checkAnswerAlert(msisdn, "TIM"));
		assertNull(checkMsgChoiceTeam(msisdn, "a"));
		assertEquals("a", checkMsgChoiceTeam(msisdn, "b"));
		assertNull(checkMenu(msisdn, 2, "x"));
		assertNull(checkMenu(msisdn, 3, "y"));
		assertEquals("x", checkMenu(msisdn, 2, "z"));
		clearSession(msisdn);
		assertNull(checkAnswerAlert(msisdn, "CLARO"));
	}
}
