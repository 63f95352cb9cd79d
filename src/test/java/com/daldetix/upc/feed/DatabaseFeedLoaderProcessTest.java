/*
 * Runs the database feed loader against the test database and checks that its polling mirrors
 * channel contents into ChannelStorage. Only configured channels and active contents are loaded,
 * updates are applied in place, and deactivated contents are removed. A second test checks that
 * repeated failing queries do not hold on to their connections.
 */
package com.daldetix.upc.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelStorage;
import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.SimpleValue;
import com.daldetix.upc.TestDatabase;
import com.daldetix.upc.exception.DataBaseException;
import com.daldetix.upc.feed.dao.ContentDAO;

public class DatabaseFeedLoaderProcessTest {

	@Test
	public void pollsMirrorActiveContentsUpdatesAndRemovals() throws Exception {
		// Content 11 is inactive, and 30 belongs to feed_c, which is not configured. Content 20
		// has an older modification date than the rest.
		TestDatabase.execute("DELETE FROM Canal_X_Conteudo", "DELETE FROM Canal", "DELETE FROM conteudo",
				"INSERT INTO Canal (id_canal, nome) VALUES (1, 'feed_a'), (2, 'feed_b'), (3, 'feed_c')",
				"INSERT INTO conteudo (id_conteudo, nome, valor, data_modificacao, ativo) VALUES"
						+ " (10, 'dez', 'v10', '2020-01-01 10:00:00', 1), (11, 'onze', 'v11', '2020-01-01 10:00:00', 0),"
						+ " (20, 'vinte', 'v20', '2020-01-01 09:00:00', 1), (30, 'trinta', 'v30', '2020-01-01 10:00:00', 1)",
				"INSERT INTO Canal_X_Conteudo (id_canal, id_conteudo) VALUES (1, 10), (1, 11), (2, 20), (3, 30)");
		ArrayValue channels = new ArrayValue();
		channels.getElements().add(new SimpleValue("feed_a"));
		channels.getElements().add(new SimpleValue("feed_b"));
		Item item = TestDatabase.databaseItem("feed");
		item.addAttribute(new Attribute("channels", channels));
		// A short poll interval, so each change below is picked up within waitFor's limit.
		item.addAttribute(new Attribute("interval", "20"));
		DatabaseFeedLoaderProcess process = new DatabaseFeedLoaderProcess();
		process.initiate(item);
		process.start();
		try {
			final ChannelStorage storage = ChannelStorage.getInstance();
			// Element ids are content_ plus the content id, and the channel's id property is its
			// id_canal.
			waitFor(() -> storage.get("feed_b") != null && storage.get("feed_b").getElement("content_20") != null);
			Channel a = storage.get("feed_a");
			ChannelElement ten = a.getElement("content_10");
			assertEquals("1", a.getProperty("id").getSimpleValue());
			assertEquals("v10", ten.getProperty("value").getSimpleValue());
			assertEquals("dez", ten.getProperty("name").getSimpleValue());
			// Inactive content 11 and unconfigured feed_c are never loaded.
			assertNull(a.getElement("content_11"));
			assertNull(storage.get("feed_c"));

			// The modification date must move forward for the poll to pick the row up. The same
			// ChannelElement object is then updated rather than replaced, which is why ten is read
			// again.
			TestDatabase.execute("UPDATE conteudo SET valor = 'novo', data_modificacao = '2020-01-01 10:00:01' WHERE id_conteudo = 10");
			waitFor(() -> "novo".equals(ten.getProperty("value").getSimpleValue()));

			TestDatabase.execute("UPDATE conteudo SET ativo = 0, data_modificacao = '2020-01-01 10:00:02' WHERE id_conteudo = 10");
			// Setting ativo to 0 with a newer date removes the element, leaving feed_a empty.
			waitFor(() -> a.getElement("content_10") == null);
			assertTrue(a.getElements().isEmpty());
		} finally {
			// Stops the polling process even when an assertion fails, so it does not outlive the
			// test.
			process.terminate();
		}
	}

	/**
	 * If a failed query kept its connection, a later call would wait for a free one, and the 10 s
	 * timeout would fail the test.
	 */
	@Test(timeout = 10000)
	public void failedPollsGiveTheirConnectionsBack() throws Exception {
		Item item = TestDatabase.databaseItem("feed");
		item.addAttribute(new Attribute("channels", new ArrayValue()));
		item.addAttribute(new Attribute("interval", "20"));
		// Initiated but never started, so no polling runs and the calls below are made directly.
		new DatabaseFeedLoaderProcess().initiate(item);
		// no channels: the query fails every time, more times than the pool has connections
		for (int i = 0; i < 10; i++) {
			try {
				// An empty channel list makes the query fail with DataBaseException; fail()
				// catches the case where it returns instead.
				new ContentDAO().getContents(Collections.<String>emptyList(), "channel_db", null, true);
				fail();
			} catch (DataBaseException expected) {
			}
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 250 checks 20 ms apart, about 5 s, then one final check whose failure carries the
		// message.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
		}
		assertTrue("not seen within 5 s", condition.call());
	}
}
