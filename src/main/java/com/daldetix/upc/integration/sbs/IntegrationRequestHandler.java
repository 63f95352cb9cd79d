/*
 * Fetches a URL with an HTTP GET and unmarshals the XML reply with JAXB into an object of the
 * runtime class of the given template.
 */
package com.daldetix.upc.integration.sbs;

import com.daldetix.commons.exception.ExceptionFormatter;
import com.daldetix.upc.util.WebUtil;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class IntegrationRequestHandler {

	private static Logger logExceptions = Logger.getLogger("exceptions");

	public static Object getObjectResponse(String address, Object genericResponse) throws Exception {
		try {
			String response = WebUtil.doGet(address);
			StringReader reader = new StringReader(response);
			
			// The passed object supplies only its class, and the unmarshalled result replaces it
			// as the return value.
			JAXBContext jaxbContext = JAXBContext.newInstance(genericResponse.getClass());
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			// External entities are turned off before the stream reader is created, so the reply
			// cannot pull in outside content.
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(reader);
			genericResponse = unmarshaller.unmarshal(xmlReader);
	
			reader.close();
		} catch(Exception e) {
			ExceptionFormatter.format(e, logExceptions);
			// Any failure is logged and then rethrown unchanged to the caller.
			throw e;
		}

		return genericResponse;
	}
}
