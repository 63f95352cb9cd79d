/*
 * Runs MainTest's main against the stub servers and checks that it prints false, capturing
 * standard output in a buffer and restoring the original stream in finally.
 */
package com.daldetix.upc.integration;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.daldetix.upc.TestServers;

public class MainTestProgramTest {

	@Test
	public void mainPrintsFalseForItsUnpaidNumber() throws Exception {
		TestServers.start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MainTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("false", printed.toString().trim());
	}
}
