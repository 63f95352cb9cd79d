/*
 * Checks that the log consumer reads yesterday's daily log from the logs folder during its night
 * hours and inserts each access insert line into accessportal_log. It then marks the file with a
 * .processed file so it is not read again. consume builds the consumer item, initiates it, and
 * waits for the pass-done message logged on INSERT_LOG, while rows reads back a count and a
 * summary of the table. Passes vary batch size and database URL to cover partial batches, exact
 * batches and an unreachable database.
 */
package com.daldetix.upc.log.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.system.SystemProperties;
import com.daldetix.upc.TestDatabase;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogConsumerProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled by passEnds; consume takes one entry per pass.
	 */
	private final BlockingQueue<String> passes = new LinkedBlockingQueue<String>();

	private final AppenderSkeleton passEnds = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			// Only the message logged when a file is done counts as the end of a pass.
			if (event.getRenderedMessage().contains("arquivo processado:")) {
				passes.add(event.getRenderedMessage());
			}
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	/** Initiates a consumer as the host does and waits for the pass its thread makes at once. */
	private void consume(String driver, String batchSize) throws Exception {
		Item item = new Item("logConsumer");
		item.addAttribute(new Attribute("driver", driver));
		item.addAttribute(new Attribute("driver_class_name", "org.mariadb.jdbc.Driver"));
		item.addAttribute(new Attribute("usuario", "upc"));
		item.addAttribute(new Attribute("senha", "upc"));
		item.addAttribute(new Attribute("batch_size", batchSize));
		new LogConsumerProcessor().initiate(item);
		// Waits up to 10 s, and a timeout fails with the message.
		assertNotNull("no pass over the log", passes.poll(10, TimeUnit.SECONDS));
	}

	private static String rows() throws Exception {
		Connection connection = DriverManager.getConnection(TestDatabase.URL, "upc", "upc");
		try {
			// DISTINCT makes repeated inserts of the same four rows give the same text, so only
			// the count grows: 4, 8, 12.
			ResultSet result = connection.createStatement().executeQuery("SELECT COUNT(*), GROUP_CONCAT(DISTINCT "
					+ "CONCAT_WS(' ', log_date, application_name, msisdn, url, useragent, extra_info) ORDER BY msisdn SEPARATOR '|') FROM accessportal_log");
			result.next();
			return result.getInt(1) + ":" + result.getString(2);
		} finally {
			connection.close();
		}
	}

	@Test
	public void consumesYesterdaysLogOnceInsideItsHours() throws Exception {
		// Saved so it can be restored. For example, at 14:00 UTC the zone chosen below is (27 -
		// 14) % 24 = 13, GMT+13, where the clock reads 03:00.
		TimeZone zone = TimeZone.getDefault();
		Logger.getLogger(LogConsumerProcessor.INSERT_LOG).addAppender(passEnds);
		// the zone whose clock now reads 03:xx, inside the consumer's hours (01:00-06:00)
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (27 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24));
		try {
			TestDatabase.execute("DELETE FROM accessportal_log");
			SystemProperties.getInstance().setPath(folder.getRoot().getPath());
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			// Named yyyy_MM_dd.log after yesterday's date, under logs in the system path.
			File log = new File(folder.newFolder("logs"), new SimpleDateFormat("yyyy_MM_dd").format(yesterday.getTime()) + ".log");
			// The first line holds no insert and yields no row.
			StringBuilder lines = new StringBuilder("10:00:00 INFO consumer test\n");
			StringBuilder expected = new StringBuilder();
			for (int i = 1; i <= 4; i++) {
				// the last record ends in ;" too, which the consumer strips off
				lines.append("10:00:0" + i + " INFO access@insert into accessportal (date,product,phone,url,useragent,extra_info) values ('2026-12-11 10:00:0"
						+ i + "','store','551199999000" + i + "','/store/','Nokia','ACCESS');" + (i == 4 ? "\"" : "") + "\n");
				expected.append(i > 1 ? "|" : "").append("2026-12-11 10:00:0" + i + " store 551199999000" + i + " /store/ Nokia ACCESS");
			}
			Files.write(log.toPath(), lines.toString().getBytes());
			File marker = new File(log.getParent(), log.getName().replace(".log", ".processed"));

			// Batch size 3 with four rows gives one full batch plus a partial one, and all four
			// land.
			consume(TestDatabase.URL, "3");
			assertEquals("4:" + expected, rows());
			// Deleting the marker lets the next pass read the file again.
			assertTrue(marker.delete());
			// a file whose lines fill whole batches is marked too, so it is not read again
			consume(TestDatabase.URL, "2");
			// Four rows fill two batches of 2 exactly. The second pass finds the marker and adds
			// nothing, so the count stays 8.
			consume(TestDatabase.URL, "2");
			assertEquals("8:" + expected, rows());
			assertTrue(marker.delete());
			// with the database out of reach the file stays unmarked, and the next pass inserts its rows
			consume("jdbc:mariadb://127.0.0.1:1/upc", "2");
			// Port 1 has no database, so the pass still ends but no marker is written.
			assertFalse(marker.exists());
			consume(TestDatabase.URL, "2");
			assertEquals("12:" + expected, rows());
			assertTrue(marker.exists());
		} finally {
			// Restores the default zone and the logger, which other tests share.
			TimeZone.setDefault(zone);
			Logger.getLogger(LogConsumerProcessor.INSERT_LOG).removeAppender(passEnds);
		}
	}
}
