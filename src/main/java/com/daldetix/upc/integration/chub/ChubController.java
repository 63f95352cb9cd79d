package com.daldetix.upc.integration.chub;

import com.daldetix.upc.configuration.exception.IntegrationException;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.integration.chub.to.CategoryList;
import com.daldetix.upc.integration.chub.to.CategoryTO;
import com.daldetix.upc.integration.chub.to.ResourceList;
import com.daldetix.upc.util.WebUtil;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

/**
 * This class will communicates with Chub server and recover categories and
 * resources.
 */

public final class ChubController
{

	private ChubController()
	{
	}

	/**
	 * Builds a source for the given XML whose parser does not resolve external
	 * entities or DTDs.
	 */
	private static SAXSource secureSource(final String xml) throws Exception
	{
		// A new factory per call, so changing these features never affects other parsers in the
		// process.
		final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		// With external general and parameter entities off and external DTD loading off, the
		// response XML cannot make the parser fetch files or URLs while unmarshalling.
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The XML is already decoded text, so it is read as characters and any encoding declared in
		// its prolog is not applied again.
		return new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(new StringReader(xml)));
	}

	/**
	 * Calls CHUB WS and recovers all categories that belong to an application.
	 *
	 * @param applicationId application that will be binded with CHUB category.
	 * @return {@link com.daldetix.upc.integration.chub.to.CategoryList} list of categories found.
	 * @throws com.daldetix.upc.configuration.exception.IntegrationException if occur any kind of error during the process.
	 */
	public static CategoryList getApplicationCategories(final Long applicationId) throws IntegrationException
	{
		CategoryList categories = null;
		String categoriesXML = "";
		try
		{
			categoriesXML = WebUtil.doGet(IntegrationMessages.getListCategoriesUrl(String.valueOf(applicationId)));

			// A JAXB context is built on every call; this costs time but keeps no shared state
			// between calls.
			final JAXBContext jaxbContext = JAXBContext.newInstance(CategoryList.class);
			final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			categories = (CategoryList) jaxbUnmarshaller.unmarshal(secureSource(categoriesXML));

		}
		catch (Exception e)
		{
			// TODO: implement LOGGER.
			e.printStackTrace();
			// Every failure, whether HTTP, XML or JAXB, is wrapped in one IntegrationException
			// carrying the application id.
			throw new IntegrationException("[CHUB] Categories load error - Message: " + e.getMessage() + " for " + applicationId, e);
		}

		return categories;
	}

	/**
	 * Calls CHUB WS and recovers all resources of a given category.
	 *
	 * @param category where the resources are recovered
	 * @return {@link com.daldetix.upc.integration.chub.to.ResourceList} list of resources found.
	 * @throws com.daldetix.upc.configuration.exception.IntegrationException if occur any kind of error during the process.
	 */
	public static ResourceList getResourcesofCategory(final CategoryTO category) throws IntegrationException
	{
		ResourceList resources = null;
		String resourcesXML = "";
		try
		{
			resourcesXML = WebUtil.doGet(IntegrationMessages.getListResourcesUrl(String.valueOf(category.getId())));

			final JAXBContext jaxbContext = JAXBContext.newInstance(ResourceList.class);
			final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			resources = (ResourceList) jaxbUnmarshaller.unmarshal(secureSource(resourcesXML));
		}
		catch (Exception e)
		{
			// TODO: implement LOGGER.
			e.printStackTrace();
			// Relies on CategoryTO.toString for the message; a null category already fails earlier
			// at getId and ends up here.
			throw new IntegrationException("[CHUB] Resources load error - Message: " + e.getMessage() + " category " + category, e);
		}

		return resources;
	}

	/**
	 * Checks in CHUB server if a given resource exists.
	 *
	 * @param resourceId identifies the resource whose existence will be checked.
	 * @param userAgent  user agent of the MSISDN, used by CHUB to identify the MIME
	 *                   type to be returned
	 * @return <b>true</b> if the resource exists in CHUB received via parameter.
	 * @throws com.daldetix.upc.configuration.exception.IntegrationException if occur any kind of error during the process.
	 */
	public static boolean existsContent(final String resourceId, final String userAgent) throws IntegrationException
	{
		try
		{
			final int responseCode = WebUtil.getHttpCode(IntegrationMessages.getDownloadURL(resourceId), userAgent);
			// Only exactly 200 counts as existing; redirects and any other status return false
			// rather than throwing.
			if (responseCode == 200)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			// TODO: implement LOGGER.
			e.printStackTrace();
			throw new IntegrationException("[CHUB] Error checking if resource " + resourceId + " exists", e);
		}
	}
}
