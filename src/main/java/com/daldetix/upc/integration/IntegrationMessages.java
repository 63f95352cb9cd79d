/*
 * Static accessors for the URLs and settings kept in the message repository named "integration".
 * Each method carries a @Message annotation naming its entry and parameters, and passes its
 * arguments, turned into strings in declaration order, to that repository's get. Methods without
 * parameters call get with no arguments. Only the billing port is converted further, into an
 * Integer.
 */
package com.daldetix.upc.integration;

import com.daldetix.portal.log.Logger;
import com.daldetix.upc.message.Message;
import com.daldetix.upc.message.MessageRepositoryFactory;

public class IntegrationMessages {
	
	/**
	 * Every method fetches the same repository through MessageRepositoryFactory by this name.
	 */
	private static String REPOSITORY_NAME = "integration";

	@Message(name = "list_categories", parameters = {"applicationId"})
	public static String getListCategoriesUrl(final String applicationId) {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(applicationId);
	}

	@Message(name = "list_resources", parameters = {"categoryId"})
	public static String getListResourcesUrl(final String categoryId) {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(categoryId);
	}
	
	@Message(name = "download_url", parameters = {"id"})
	public static String getDownloadURL(final String id) {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(id);
	}
	
	@Message(name = "preview_url", parameters = {"idr", "w", "h", "u"})
	public static String getPreviewURL(final String idr, final Integer w, final Integer h, final String u) {
		// The Integer sizes go through String.valueOf, so 120 becomes "120" and a null becomes the
		// text "null".
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(idr, String.valueOf(w), String.valueOf(h), u);
	}

	@Message(name = "preview_personalizada_url", parameters = {"idr", "w", "h", "u", "extra"})
	public static String getPreviewPersonalizadaURL(final String idr, final Integer w, final Integer h, final String u, final String extra) {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(idr, String.valueOf(w), String.valueOf(h), u, extra);
	}
	
	@Message(name = "billing_host")
	public static String getBillingHost() {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get();
	}
	
	@Message(name = "billing_port")
	public static Integer getBillingPort() {
		try {
			// The fetched text is parsed as an int; on failure the problem is logged and null is
			// returned, so callers must allow for null.
			return Integer.valueOf(MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get());
		}catch (NumberFormatException e) {
			Logger.log("ultramobPortalCore.general", new Object[]{"Invalid billing port number in repository " + REPOSITORY_NAME});
			return null;
		}
	}
	
	@Message(name = "billing_prices_url", parameters = {"ida"})
	public static String getBillingPricesUrl(final Long ida) {
		// The Long id is passed as text: 7 becomes "7".
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(String.valueOf(ida));
	}

	@Message(name = "tim_user_request_url", parameters = {"url"})
	public static String getTimUserRequestUrl(final String urlBase) {
		// The base URL is passed on unchanged as the single argument.
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(urlBase);
	}

	@Message(name = "vivo_user_request_url", parameters = {"url"})
	public static String getVivoUserRequestUrl(final String urlBase) {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get(urlBase);
	}
	
	@Message(name = "sbs_url")
	public static String getSbsRequestUrl() {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get();
	}
	
	@Message(name = "atlas_url")
	public static String getAtlasRequestUrl() {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get();
	}
	
	@Message(name = "requester_url")
	public static String getRequesterUrl() {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get();
	}
	
	@Message(name = "claro_auth_url")
	public static String getClaroAuthUrl() {
		return MessageRepositoryFactory.getRepository(REPOSITORY_NAME).get();
	}
}
