package com.daldetix.upc.integration.atlas;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.util.WebUtil;
import com.movile.commons.phone.Phone;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * API to be used to send short messages, a.k.a SMS. Internally it is using the
 * REST API of Atlas to process requests.
 */
public class AtlasAPI
{
	/**
	 * URL to access the REST API of Atlas: WebServices.
	 */
	private static String urlAPI = IntegrationMessages.getAtlasRequestUrl() != null ? IntegrationMessages.getAtlasRequestUrl() : "http://messaging-gateway.example:9996";

	/**
	 * System Logger where the errors during access occurs.
	 */
	private static final Logger ATLAS_API_LOGGER = Logger.getLogger("system_util");

	/**
	 * Logger for the system itself, the StackTraces are here.
	 */
	private static final Logger EXCEPTION_LOGGER = Logger.getLogger("exception");

	/**
	 * Sets the default URL to access Atlas Web API.
	 *
	 * @param urlApi url
	 */
	public void setUrlApi(final String urlApi)
	{
		// Writes the static field, so every caller of send and getCarrierId, through any instance,
		// uses the new base URL from then on.
		AtlasAPI.urlAPI = urlApi;
	}

	/**
	 * Sends one message through ATLAS.
	 *
	 * @param applicationIdentifier application identifier
	 * @param source                source of the message (shortcode, mobile number, a number that reflects the application name)
	 * @param carrierId             carrier ID
	 * @param destination           destination's MSISDN; if country prefix is not present then the prefix configured as default will used
	 * @param messageText           message text to be sent to the destination
	 * @return {@link java.lang.String} response (ATLAS Code) from the processing of the request in ATLAS
	 */
	public static String send(final String applicationIdentifier, String source, final String carrierId, String destination, String messageText)
	{
		// Parsing the destination msisdn.
		destination = Phone.parse(destination, false).getPhoneAsString();

		// Using default value for source which equals to number 85872.
		if (StringUtils.isEmpty(source))
		{
			ATLAS_API_LOGGER.info(
					new StringBuilder("[AtlasAPI] Source NULL or EMPTY: ").append(source).append(" | Using default [85872]").toString());
			// A null or empty source is replaced before the URL is built, so the query never
			// carries an empty source parameter.
			source = "85872";
		}

		// Encoding message text as UTF-8 as it contains special characters.
		try
		{
			// Encoding keeps spaces, ampersands and equals signs in the text from splitting the
			// query string; "a b&c" becomes "a+b%26c". If it fails, the text is sent unencoded.
			messageText = URLEncoder.encode(messageText, "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			ExceptionFormatter.format(ex, ATLAS_API_LOGGER);
		}

		// Making the URL to access to Atlas Web Service.
		final StringBuilder url = new StringBuilder(128);
		url.append("/atlas/sendMessage/");
		url.append("?mechanics=INTERACTIVITY");
		// Only messageText is encoded; source, carrierId, destination and applicationIdentifier
		// are appended as they are.
		url.append("&source=").append(source);
		url.append("&carrierId=").append(carrierId);
		url.append("&destination=").append(destination);
		url.append("&messageText=").append(messageText);
		url.append("&applicationIdentifier=").append(applicationIdentifier);

		// Makes the HTTP GET call.
		String response = "";
		try
		{
			// Any exception is logged and swallowed, leaving the response empty instead of
			// propagating.
			response = WebUtil.doGet(urlAPI + url);
		}
		catch (Exception ex)
		{
			EXCEPTION_LOGGER.error("Error on send message", ex);
		}

		// In case of a null response.
		if (response == null)
		{
			response = "";
		}

		// A failed call or a null response both end as an empty string, so callers cannot tell a
		// transport error from an empty reply. Non-empty replies are trimmed and upper-cased, so "
		// ok\n" becomes "OK".
		return response.trim().toUpperCase();
	}

	/**
	 * Gets the carrierId for the phone number.
	 *
	 * @param phone phone number
	 * @return {@link java.lang.String} carrier id used by Atlas to identifies a carrier
	 */
	public static String getCarrierId(final String phone)
	{
		// Creates the URL to invoke the Atlas Web Service.
		String carrierId = null;
		// The msisdn is appended raw, without the Phone parsing used by send.
		final StringBuilder url = new StringBuilder(urlAPI);
		url.append("/atlas/getCarrier/");
		url.append("?msisdn=").append(phone);

		try
		{
			// Calls Atlas Web service.
			carrierId = WebUtil.doGet(url.toString());

			// Trims the response.
			if (StringUtils.isNotBlank(carrierId))
			{
				// The first char is the carrierId, remove the rest
				carrierId = carrierId.substring(0, 1);
			}
		}
		catch (Exception ex)
		{
			EXCEPTION_LOGGER.error("Error on get carrierId", ex);
		}

		// Null when the call fails or returns null; the blank text unchanged when the reply is
		// blank; otherwise only its first character, so "3 VIVO" yields "3".
		return carrierId;
	}

}
