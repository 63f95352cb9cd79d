/*
 * Regex-based extraction of one element's text, or one attribute's value, from an XML string held
 * by the instance.
 */
package com.daldetix.upc.util;

import java.util.regex.Pattern;

public class XMLParser {

    private String xml;

    public XMLParser(String xml) {
        this.xml = xml;
    }

    public String getPropertyText(String propertyName) {
        String prop = null;
        if(xml.contains(propertyName)) {
            // The greedy patterns make the last matching element win. If the tag is unmatched,
            // replaceAll returns the whole xml unchanged.
            prop = Pattern.compile(".*<" + propertyName + ".*?>(.*)</" + propertyName + ">.*", Pattern.DOTALL).matcher(xml).replaceAll("$1");
        }
        return prop;
    }

    public String getAttributeText(String propertyName, String attributeName) {
        return Pattern.compile(".*<" + propertyName + ".*?" + attributeName + ".*?=.*?\"(.*?)\".*?>.*", Pattern.DOTALL).matcher(xml).replaceAll("$1");
    }

}
