/*
 * Checks that a message with named placeholders is filled from the method's arguments in the order
 * the @Message parameters list them. This holds both when the messages class calls its repository
 * and when the taglib function finds the method by name. A message whose placeholder is not a
 * declared parameter, or an absent message, makes registration fail with ServiceException.
 */
package com.daldetix.upc.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.service.ServiceException;
import com.daldetix.portal.service.ServiceStorage;
import com.daldetix.upc.taglib.MessageFunctions;

public class MessageParametersTest {

	/** A messages class as the library's own ones are written. */
	public static class Texts {
		@Message(name = "points", parameters = {"user", "count"})
		public String getPoints(String user, String count) {
			return MessageRepositoryFactory.getRepository("test_texts").get(user, count);
		}
	}

	/**
	 * Builds the repository item: used points the repository at Texts, and a null text leaves the
	 * points message out entirely, which is the last refused case below.
	 */
	private static Item item(String points) {
		Item item = new Item("test_texts");
		item.addAttribute(new Attribute("used", Texts.class.getName()));
		if (points != null) {
			item.addAttribute(new Attribute("points", points));
		}
		return item;
	}

	@Test
	public void namedParametersAreFilledByTheMethodAndTheTaglib() throws Exception {
		ServiceStorage.getInstance().add("test_texts", new MessageRepositoryService(), item("{count} pontos para {user}"));

		assertEquals("3 pontos para Ana", new Texts().getPoints("Ana", "3"));
		assertEquals("7 pontos para Rui", MessageFunctions.getFormatedMessage("getPoints", "test_texts", new String[] {"Rui", "7"}));

		// Registering again under the same name makes the new text the one used; a placeholder may
		// repeat and come in any order.
		ServiceStorage.getInstance().add("test_texts", new MessageRepositoryService(), item("{user}: {count} pontos, {user}"));
		assertEquals("Ana: 3 pontos, Ana", new Texts().getPoints("Ana", "3"));
	}

	@Test
	public void unknownParameterOrMissingMessageIsRefused() {
		for (String points : new String[] {"{total} pontos", "{total} para {user}", null}) {
			try {
				ServiceStorage.getInstance().add("test_refused", new MessageRepositoryService(), item(points));
				fail("accepted " + points);
			} catch (ServiceException e) {
			}
		}
	}
}
