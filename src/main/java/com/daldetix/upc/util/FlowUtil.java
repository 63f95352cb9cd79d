/*
 * Static helper that stores a template suffix in the request's template attribute; a null suffix
 * leaves any existing value.
 */
package com.daldetix.upc.util;

import javax.servlet.http.HttpServletRequest;

public final class  FlowUtil {
    private FlowUtil() {
        super();
    }

    public static void changeTemplate(HttpServletRequest request, String templateSufix) {
        if (templateSufix != null) {
            request.setAttribute("template", templateSufix);
        }
    }
}
