/*
 * Runs a channel search for the current request and chooses the template that shows the results.
 * When present, the s parameter is searched in the index of the request's identifier, optionally
 * filtered by the c content type parameter, and the list is put in the searchResult attribute.
 * When the request also has an element attribute, the node's result_template property, if there is
 * one, replaces the template.
 */
package com.daldetix.upc.content.search;

import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.InternalErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.portal.property.TemplateProperty;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.util.WebUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * Elementos de canal podem ter indexados as propriedades simples presentes no ChannelElement
 * e o nome do elemento de canal. 
 * 
 * Após a adição dos elementos de canal, o arquivo de índices deve ser optimizado.
 *
 */
public class SearchProcessor extends Processor {
    public static final String GENERAL_LOG = "standard";
    public static final String SEARCH_PARAMETER = "s";
    public static final String CONTENT_TYPE_SEARCH_PARAMETER = "c";
    public static final String SEARCH_RESULT_ATTRIBUTE = "searchResult";
    public static final String SEARCH_RESULT_TEMPLATE_PROPERTY = "result_template";

    @Override
	public void initiate(Item parameters) { }

    @Override
	public ProcessorResult process(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String identifier = WebUtil.getIdentifier(request);
        // Without an identifier there is no index to search, so the request passes unchanged.
        if (identifier == null)
            return new SuccessResult();

        String contentTypeParameter = request.getParameter(CONTENT_TYPE_SEARCH_PARAMETER);
        String parameter = request.getParameter(SEARCH_PARAMETER);
        // An empty s still sets the attribute, to an empty list, because the engine returns early
        // for empty criteria.
        if (parameter != null)
            request.setAttribute(SEARCH_RESULT_ATTRIBUTE, ChannelSearchEngine.getInstance().searchChannelElements(parameter, contentTypeParameter, identifier));
        if (request.getAttribute("element") != null) {
            Tree node = (Tree) request.getAttribute("node");
            if (node == null) {
                Logger.log(GENERAL_LOG, new Object[]{request.getAttribute("url"), "Tree node not found"});
                return new InternalErrorResult("Tree node not found");
            }

            // The cast assumes result_template is a TemplateProperty; a missing property leaves
            // the template as it was.
            TemplateProperty search_result_template = (TemplateProperty) node.getProperty(SEARCH_RESULT_TEMPLATE_PROPERTY);
            if (search_result_template != null)
                request.setAttribute("template", search_result_template.getTemplateId());
        }

        return new SuccessResult();
    }

    @Override
	public void terminate() { }

}
