/*
 * Checks the application and carrier loader processes against rows written before each test: one
 * application, 10, with carriers 1 and 5 linked and carrier 2 unlinked. The application test reads
 * the result back from ApplicationManager and the carrier test from CarrierManager, the shared
 * managers that the processes fill.
 */
package com.daldetix.upc.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.daldetix.portal.parser.bean.ArrayValue;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.parser.bean.SimpleValue;
import com.daldetix.portal.process.ProcessException;
import com.daldetix.upc.TestDatabase;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.bean.Carrier;

public class LoaderProcessTest {

	@Before
	public void rows() throws Exception {
		// Link rows are deleted before the applications and carriers they name;
		// user_default_carrier_id is NULL so the loaded application is expected to report null.
		TestDatabase.execute("DELETE FROM Carrier_X_Application", "DELETE FROM Application", "DELETE FROM Carrier",
				"INSERT INTO Carrier (carrier_id, carrier_name) VALUES (1, 'VIVO'), (2, 'CLARO'), (5, 'TIM')",
				"INSERT INTO Application (application_id, identifier, parent_folder, subscription_charge_unit, type_id, user_default_carrier_id)"
						+ " VALUES (10, 'loja', 100, 'unit', 1, NULL)",
				"INSERT INTO Carrier_X_Application (carrier_id, application_id) VALUES (1, 10), (5, 10)");
	}

	@Test
	public void applicationLoaderLeavesTheApplicationWithItsCarriers() throws Exception {
		Item item = TestDatabase.databaseItem("application");
		item.addAttribute(new Attribute("identifier", "loja"));
		item.addAttribute(new Attribute("content_messages", "content"));
		item.addAttribute(new Attribute("subscription_messages", "subscription"));
		new ApplicationLoaderProcess().initiate(item);

		Application application = ApplicationManager.getInstance().getApplication("loja");
		assertEquals(Long.valueOf(10), application.getId());
		assertEquals(Long.valueOf(100), application.getParentFolder());
		assertEquals("content", application.getContentMessages());
		assertNull(application.getUserDefaultCarrierId());
		// Only carriers with a link row count: carrier 2 exists but has no row for application 10.
		assertTrue(application.containsCarrierId(1L) && application.containsCarrierId(5L));
		assertFalse(application.containsCarrierId(2L));
	}

	@Test(expected = ProcessException.class)
	public void applicationLoaderFailsWithoutIdentifier() throws Exception {
		// An item with the database attributes but no identifier must fail with ProcessException.
		new ApplicationLoaderProcess().initiate(TestDatabase.databaseItem("application"));
	}

	@Test
	public void carrierLoaderAddsTheGatewaysOfTheCarriersItem() throws Exception {
		// The carriers subitem maps a carrier key to an array of gateway addresses; the 'unknown'
		// key with an empty array is also given, and loading is still expected to succeed.
		ArrayValue ips = new ArrayValue();
		ips.getElements().add(new SimpleValue("10.1.1.1"));
		Item carriers = new Item("carriers");
		carriers.addAttribute(new Attribute("vivo", ips));
		carriers.addAttribute(new Attribute("unknown", new ArrayValue()));
		Item item = TestDatabase.databaseItem("carrier");
		item.addSubitem(carriers);
		new CarrierLoaderProcess().initiate(item);

		CarrierManager manager = CarrierManager.getInstance();
		assertTrue(manager.isLoaded());
		// Carriers come from the database by id with their names; the gateway from the item
		// attaches to carrier 1 and not to carrier 5.
		Carrier vivo = manager.getCarrierById(1L);
		assertEquals("VIVO", vivo.getName());
		assertTrue(vivo.containsWapGateway("10.1.1.1"));
		assertEquals("TIM", manager.getCarrierById(5L).getName());
		assertFalse(manager.getCarrierById(5L).containsWapGateway("10.1.1.1"));
	}
}
