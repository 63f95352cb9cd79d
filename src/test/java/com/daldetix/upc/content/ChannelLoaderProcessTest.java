/*
 * Tests ChannelLoaderProcess in two ways. First, a full load of the application 'chubtest' from
 * what the CHUB server of TestServers serves, checked through the channels left in ChannelStorage
 * and a search. Second, the retry loop: loadChannels is overridden to fail once for one
 * application, and the pass interval is shortened by reflection. The two applications of the
 * second test are added to the shared ApplicationManager.
 */
package com.daldetix.upc.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelStorage;
import com.daldetix.portal.system.SystemProperties;
import com.daldetix.upc.TestServers;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.configuration.ApplicationManager;
import com.daldetix.upc.content.search.ChannelSearchEngine;

public class ChannelLoaderProcessTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void buildsChannelsFromChubAndFindsThemBySearch() throws Exception {
		// Starts the servers and registers the integration URLs the loader reads, before the
		// loader runs.
		TestServers.start();
		// Points the system path at the temporary folder so the search index is written there; the
		// chubtest index directory must exist before loading.
		SystemProperties.getInstance().setPath(folder.getRoot().getPath());
		new File(folder.getRoot(), "search/dirs/chubtest").mkdirs();
		ChannelLoaderProcess process = new ChannelLoaderProcess();
		// Fallback preview images by resource type: the TrueTones element is expected to get
		// tone.gif and the untyped one default.gif, while the Wallpaper element gets a download
		// URL.
		process.initiate(TestServers.item("loader", "preview_image_unavailable_truetones", "tone.gif", "preview_image_unavailable_video",
				"video.gif", "preview_image_unavailable_game", "game.gif", "preview_image_unavailable_default", "default.gif"));
		// Only the id, 7, and the identifier are set; the identifier names the index directory
		// made above.
		Application application = new Application(null);
		application.setId(7L);
		application.setIdentifier("chubtest");
		assertTrue(process.loadChannels(application));

		ChannelElement tone = ChannelStorage.getInstance().get("Toques UPC").getElement("content_700");
		assertEquals("Música Clássica", tone.getProperty("name").getSimpleValue());
		assertEquals("TrueTones", tone.getProperty("resourceType").getSimpleValue());
		assertEquals("tone.gif", tone.getProperty("urlPreview").getSimpleValue());
		ChannelElement beach = ChannelStorage.getInstance().get("Fundos UPC").getElement("content_710");
		assertEquals("Wallpaper", beach.getProperty("resourceType").getSimpleValue());
		assertTrue(beach.getProperty("urlPreview").getSimpleValue().endsWith("/chub/download?id=710"));
		// A resource without a known type is expected to become Undefined and take the default
		// preview.
		ChannelElement untyped = ChannelStorage.getInstance().get("Outros UPC").getElement("content_730");
		assertEquals("Undefined", untyped.getProperty("resourceType").getSimpleValue());
		assertEquals("default.gif", untyped.getProperty("urlPreview").getSimpleValue());
		// The plain text 'classica' is expected to find the accented name of the tone element.
		assertEquals(Arrays.asList(tone), ChannelSearchEngine.getInstance().searchChannelElements("classica", "chubtest"));
	}

	@Test(timeout = 10000)
	public void anApplicationThatFailsIsLoadedInTheNextPass() throws Exception {
		final List<String> loads = new ArrayList<String>();
		ChannelLoaderProcess process = new ChannelLoaderProcess() {
			@Override
			protected boolean loadChannels(Application application) {
				loads.add(application.getIdentifier());
				// Fails only the first load of 'falha': on the second call loads holds it twice,
				// and the call returns true.
				return !"falha".equals(application.getIdentifier()) || Collections.frequency(loads, "falha") > 1;
			}
		};
		// "falha" fails its first load; a pass every 10 ms instead of every 10 s
		Field interval = ChannelLoaderProcess.class.getDeclaredField("interval");
		// The field is private, so it is opened with setAccessible and set on this instance only.
		interval.setAccessible(true);
		interval.set(process, 10L);
		// Both applications go into the shared ApplicationManager without an id; the overridden
		// loadChannels fetches nothing.
		for (String identifier : new String[] { "carrega", "falha" }) {
			Application application = new Application(null);
			application.setIdentifier(identifier);
			ApplicationManager.getInstance().addApplication(application);
		}
		// Expected to return once falha loads on its second pass; carrega, loaded on the first
		// pass, is not loaded again, as the counts 1 and 2 below show.
		process.runProcess();
		assertTrue(ApplicationManager.getInstance().getApplication("falha").isChannelsLoaded());
		assertEquals(Arrays.asList(1, 2), Arrays.asList(Collections.frequency(loads, "carrega"), Collections.frequency(loads, "falha")));
	}
}
