/*
 * Checks that DatabaseBillingRegister writes a billing record to its buffer file under the system
 * path only while loaded-item warnings are on. register points the shared SystemProperties at a
 * folder, fills the request with the default records, and registers the map read back from it.
 */
package com.daldetix.upc.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldetix.portal.system.SystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class DatabaseBillingRegisterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void register(File path, boolean warnings) {
		SystemProperties.getInstance().setPath(path.getPath());
		SystemProperties.getInstance().setShowLoadedItemWarnings(warnings);
		MockHttpServletRequest request = new MockHttpServletRequest();
		DatabaseBillingRegister.insereRegistrosPadrao(request, "5511999990001", 1L, 2L, "unit", "partner", "ref", "WAP", true, 0L,
				"extra", 3L, 0L, null, "code", null);
		DatabaseBillingRegister.getInstance().register(DatabaseBillingRegister.obterMapFromRequest(request));
	}

	@Test
	public void registerWritesARecordToItsBufferFileWhenWarningsAreOn() throws Exception {
		// Buffer file name read from the singleton; the file is created in the folder root.
		String buffer = DatabaseBillingRegister.getInstance().tempLogFile;
		register(folder.getRoot(), true);
		String record = new String(Files.readAllBytes(new File(folder.getRoot(), buffer).toPath()));
		// Exactly one line, ending in $ then a newline.
		assertTrue(record, record.endsWith("$\n") && record.indexOf('\n') == record.length() - 1);
		List<String> fields = Arrays.asList(record.split("\\$"));
		// Splitting on $ leaves the trailing newline as a last piece, so 16 pieces mean 15 fields.
		assertEquals(16, fields.size());
		assertTrue(record, fields.containsAll(Arrays.asList("req_phone=5511999990001", "req_application_id=2", "req_preverified_credit=1",
				"req_billing_date=" + new Timestamp(0L), "res_sufficient_credit=1", "res_error_message=null")));

		File off = folder.newFolder();
		// With warnings off, nothing is written to the new folder.
		register(off, false);
		assertEquals(0, off.list().length);
	}
}
