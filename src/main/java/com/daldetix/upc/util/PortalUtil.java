/*
 * Static lookups of an item's named attribute that return its simple value or throw when the
 * attribute is absent.
 */
package com.daldetix.upc.util;

import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.process.ProcessException;

public class PortalUtil {

    private PortalUtil(){}

    public static String getProcessAttributeSimpleValue(Item item, String attributeName) throws ProcessException{
        Attribute attribute = item.getAttribute(attributeName);
        if (attribute == null) throw new ProcessException(attributeName+" not found");
        return attribute.getSimpleValue();
    }

    /**
     * Same lookup as the method above, except that a missing attribute raises a plain Exception
     * rather than ProcessException.
     */
    public static String getAttributeSimpleValue(Item item, String attributeName) throws Exception{
        Attribute attribute = item.getAttribute(attributeName);
        if (attribute == null) throw new Exception(attributeName + " not found");
        return attribute.getSimpleValue();
    }

}
