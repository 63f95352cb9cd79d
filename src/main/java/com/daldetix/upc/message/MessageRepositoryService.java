/*
 * Builds, in initiate, a map of message texts from a configuration Item and serves them
 * afterwards. The item's "used" attribute names a class. For each public method of that class
 * annotated with @Message, the item attribute named by the annotation is read. Each {name} in that
 * text is rewritten to {index}, where index is the name's position in the annotation's parameters.
 * The result is stored under the method's name. Every item attribute is also stored raw under the
 * "$WR$" prefix. get(String...) picks its text by the name of the method that called it; the other
 * two getters look up by key.
 */
package com.daldetix.upc.message;

import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Attribute;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.service.ServiceException;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class MessageRepositoryService extends MessageRepository {
	
	/**
	 * Keeps raw attribute entries apart from method-name keys in the same map.
	 */
	private static final String WITHOUT_ATTRIBUTE_ID = "$WR$";
	
	private final static String USE_CLASS_ATTRIBUTE = "used";
	
	/**
	 * Written only during initiate; a repeated key, such as two overloads with one name, keeps the
	 * last text put.
	 */
	protected Map<String, String> messages = new HashMap<String, String>();

	@Override
	protected void initiate(Item item) throws ServiceException {
		String itemName=item.getName();
		String clazzName = null;		
		Class<?> clazz = null;
		Attribute usedAttribute = null;
		try {
			
			usedAttribute = item.getAttribute(USE_CLASS_ATTRIBUTE);
			
			// Failing here, like any later failure, ends in the ServiceException thrown below, so
			// the service does not start.
			if (usedAttribute == null) {
				throw new Exception("Used class not found.");
			}
			
			clazzName = usedAttribute.getSimpleValue();
			
			clazz =  Class.forName(clazzName);			
			
			// getMethods covers public methods only, inherited ones included.
			for (Method method : clazz.getMethods()) {
	
				boolean isValid = true;
				if (method.getAnnotation(Message.class) != null) {					
					String messageName = method.getAnnotation(Message.class).name();
					String[] parameters = method.getAnnotation(Message.class).parameters();
					// If this yields null, the indexOf below throws and initiate fails.
					String message = item.getAttributeSimpleValue(messageName);										
					Logger.log("ultramobPortalCore.general", new Object[] { "[MessageRepositoryService] Validating message : "+messageName+" in: "+itemName });
					// troca cada {nome} pela posição do parâmetro na anotação
					int openBrace = -1;
					int closeBrace = 0;
					// With parameters {"user","count"}, "Hi {user}, {count}" becomes "Hi {0},
					// {count}" and then "Hi {0}, {1}". A name absent from parameters leaves
					// isValid false, which exits the loop. Text without braces breaks out still
					// valid.
					while (isValid) {
						if((openBrace= message.indexOf("{", openBrace + 1))!=-1) {
							isValid = false;
							closeBrace= message.indexOf("}", openBrace);
							String msgParameter = message.substring(openBrace + 1, closeBrace);								
							for (int i = 0; i < parameters.length; i++) {
								if(parameters[i].equals(msgParameter) && message.startsWith("{" + msgParameter + "}", openBrace)) {									
									// Scanning resumes at openBrace+1, which now lies inside the
									// inserted "{i}", so the loop goes on past it.
									message = message.substring(0, openBrace) + "{" + i + "}" + message.substring(closeBrace + 1);
									isValid = true;									
								}								
							}							
						}else {
							break;
						}
					}
					if(!isValid){
						throw new Exception(
								"Invalid message parameters "+messageName+ " used in "+clazzName+" please check annotation and message parameters.");
					}					
					messages.put(method.getName(), message);					
				}
			}
			// Includes "used" and the attributes already consumed above.
			for (Attribute attribute : item.getAttributes()) {
				messages.put(WITHOUT_ATTRIBUTE_ID + attribute.getName(), attribute.getSimpleValue());
			}
		}catch (Exception e) {
			throw new ServiceException("Fail on interpret class "+clazzName+" - Message : "+e.getMessage()+" in : "+itemName+" check if you have all needed messages");		
		}							
	}	

	@Override
	public String get(String... parameters) {
		// a mensagem é buscada pelo nome do método chamador
		StackTraceElement[] stacktrace = new Throwable().getStackTrace();
		// Index 1 is the direct caller of get, so get must be called from the method whose name is
		// the key.
		String methodName = stacktrace[1].getMethodName();

		try {
			if (parameters != null) {
				// An unknown method name gives a null pattern, which MessageFormat rejects; the
				// catch then returns "".
				return MessageFormat.format(messages.get(methodName), parameters);
			} else {
				// Only an explicit null array lands here; the text is returned with its {0}
				// markers unformatted.
				return messages.get(methodName);
			}

		} catch (Exception e) {
			Logger.log("ultramobPortalCore.general", new Object[] { "Erro getting message from method  " + methodName + " - Message : " + e.getMessage() });
			return "";
		}
	}

	@Override
	public void terminate() { }

	@Override
	public String getWithoutReflectionMessage(String key) {
		try {
			// Looks up the key with the "$WR$" prefix, under which initiate stores each attribute of the item.
			String msg = messages.get(WITHOUT_ATTRIBUTE_ID+key);
			// A missing key yields "" rather than null.
			if (msg == null) {
				return "";
			} else {
				return msg;
			}		

		} catch (Exception e) {
			Logger.log("ultramobPortalCore.general", new Object[] { "Erro getting message from key " + key + " - Message : " + e.getMessage() });
			return "";
		}

	}

	@Override
	public String get(String propertyName, String[] parameters) {
		try {
			// Stored "Total {0}" with {"5"} gives "Total 5"; apostrophes in stored text act as
			// MessageFormat quotes.
			return MessageFormat.format(messages.get(propertyName), parameters);

		} catch (Exception e) {
			Logger.log("ultramobPortalCore.general", new Object[] { "Erro getting message from key " + propertyName + " - Message : " + e.getMessage() });
			return "";
		}
	}

}
