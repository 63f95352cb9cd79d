/* Stand-in for the portal framework's TemplateProperty: a property naming a template (the JSP the
   host renders). */
package com.daldetix.portal.property;

public class TemplateProperty extends Property {

	private final String templateId;

	public TemplateProperty(String name, String templateId) {
		super(name);
		this.templateId = templateId;
	}

	public String getTemplateId() {
		return templateId;
	}

	@Override
	public String getSimpleValue() {
		return templateId;
	}
}
