/*
 * Gates a portal element behind a disclaimer page. When the node's disclaimer property is on, the
 * request passes if the current URL starts with one the session has already accepted, or if it
 * carries e=yes, which records the URL in the session list. Otherwise it sets the request template
 * to disclaimer, so that page is rendered instead. The processor returns success in every branch
 * except the two error cases.
 */
package com.daldetix.upc.content;

import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.InternalErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.tree.Tree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisclaimerProcessor extends Processor {
    private static final String ENTER_PARAMETER = "e";
    private static final String DISCLAIMERED_ATTRIBUTE = "disclaimered";
    private static final String DISCLAIMER_PROPERTY = "disclaimer";
    public static final String IDENTIFIER_PROPERTY = "identifier";

    @Override
	public void initiate(Item parameters) { }

    @Override
	@SuppressWarnings("unchecked")
    public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Get the node for this portal element
        Tree node = (Tree) request.getAttribute("node");
        if (node == null)
            return new InternalErrorResult("[PricesStep] Node not found");
        // A missing property or the value off, in any case, disables the check; values other than
        // on and off pass, but only after the identifier check below.
        Property disclaimer = node.getProperty(DISCLAIMER_PROPERTY);
        // Check if the disclaimer is enabled for this portal element
        if (disclaimer == null || "off".equalsIgnoreCase(disclaimer.getSimpleValue()))
            return new SuccessResult();
        else {
            Property identifierProperty = node.getProperty(IDENTIFIER_PROPERTY);
            // The identifier is required whenever the disclaimer property is set and not off, even
            // though its value is not read here.
            if (identifierProperty == null)
                return new InternalErrorResult("[DisclaimerProcessor] Tree identifier not found");
            // Get the current URI
            String url = (String) request.getAttribute("url");
            // If the disclaimer is on, get the list of enabled URIs from the session
            if ("on".equalsIgnoreCase(disclaimer.getSimpleValue())) {
                Collection<String> actives = (Collection<String>) request.getSession().getAttribute(DISCLAIMERED_ATTRIBUTE);
                if (actives != null) {
                    // Prefix match: once /products is accepted, /products/list is admitted too.
                    for (String active : actives)
                        if (url.startsWith(active))
                            return new SuccessResult();
                }
                // If the current URI isn't present, get if the user has entered
                String enter = request.getParameter(ENTER_PARAMETER);
                if (enter != null && "yes".equals(enter)) {
                    // The same collection object is changed in place and then stored again, so the
                    // session attribute always holds the updated list.
                    if (actives == null)
                        actives = new ArrayList<String>();
                    actives.add(url);
                    request.getSession().setAttribute(DISCLAIMERED_ATTRIBUTE, actives);
                    return new SuccessResult();
                }
                else
                    request.setAttribute("template", "disclaimer");
            }
        }
        return new SuccessResult();
    }

    @Override
	public void terminate() { }

}
