/* Stand-in for the portal framework's ContentProvider: the portal's source of contents. The library
   only checks that one is registered (ResourceFunctions); this stand-in always has one. */
package com.daldetix.portal.content;

public class ContentProvider {

	private static final ContentProvider instance = new ContentProvider();

	private ContentProvider() {
	}

	public static ContentProvider getInstance() {
		return instance;
	}
}
