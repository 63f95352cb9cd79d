/*
 * Portal processor that skips a listing step when only one item would be shown. It reads the
 * "contents" property of the current tree node and has ContentFilter keep only the elements that
 * the request's device supports. When exactly one element remains, it returns a redirect to that
 * element's URL. Otherwise it returns success so the page renders normally.
 */
package com.daldetix.upc.content;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.device.Device;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.RedirectResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.taglib.ChannelFunctions;
import com.daldetix.portal.tree.Tree;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AutoRedirectProcessor extends Processor {

    public static final String CONTENT_PARAMETER = "content";
    public static final String CANCEL_PARAMETER = "cancel";

    public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) throws IOException {
    	Tree tree = (Tree) request.getAttribute("node");
        Property property = tree.getProperty("contents");
        Device device = (Device) request.getAttribute("device");
        // A request that carries a "cp" parameter is never redirected. A node without a contents
        // property, or a request without a device, also falls through to SuccessResult.
        if (property != null && device != null && request.getParameter("cp") == null) {
            Channel channel = ContentFilter.getInstance().getFilteredChannel(device, property);
            // A filtered channel with zero elements, or with two or more, is not redirected.
            if (channel != null && channel.getElements() != null && channel.getElements().size() == 1) {
                // encodeURL lets the servlet container add the session id to the URL when cookies
                // are not in use.
                return new RedirectResult(response.encodeURL(ChannelFunctions.getChannelElementURL(property, channel.getElements().iterator().next())));
            }
        }
        
        return new SuccessResult();
    }

    public void initiate(Item item) {

    }

    public void terminate() {

    }

}
