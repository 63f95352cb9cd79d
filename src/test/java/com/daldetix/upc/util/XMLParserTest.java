/*
 * Checks that XMLParser reads an element's text and an attribute's value from a small response,
 * and gives null for an element the document lacks.
 */
package com.daldetix.upc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XMLParserTest {

	private static final String XML = "<response>\n<transaction id=\"77\" status=\"ok\"/>\n<protocol type=\"n\">2024001</protocol>\n</response>";

	@Test
	public void readsTheTextOfAnElementAndAnAttribute() {
		XMLParser parser = new XMLParser(XML);
		assertEquals("2024001", parser.getPropertyText("protocol"));
		assertEquals("77", parser.getAttributeText("transaction", "id"));
		assertEquals("ok", parser.getAttributeText("transaction", "status"));
	}

	@Test
	public void givesNullForAnAbsentElement() {
		assertNull(new XMLParser(XML).getPropertyText("errortype"));
	}
}
