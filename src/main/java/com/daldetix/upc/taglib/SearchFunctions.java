package com.daldetix.upc.taglib;

import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.property.Property;
import com.daldetix.upc.content.search.ChannelSearchEngine;
import com.daldetix.upc.content.search.SearchProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * Funções de acesso à pesquisa para serem usadas em tags.
 */
public class SearchFunctions {
	
	/**
	 * Seleciona objetos canais baseado na pesquisa do usuário.
	 * @param search String com o argumento de pesquisa fornecido pelo usuário.
	 * @param identifier identificador repassado ao mecanismo de pesquisa.
	 * @return coleção com os elementos filtrados.
	 */
	public static Collection<ChannelElement> searchChannelElements(
			String search, String identifier) {
		
		// efetua pesquisa no canal de busca.
		Collection<ChannelElement> channelElements = 
			ChannelSearchEngine.getInstance().searchChannelElements(
					search, identifier);
		
		// The result is returned unchanged, including null.
		return channelElements;
	}
	
	/**
	 * Obtém uma url de pesquisa.
	 * @param searchURLProperty documento da propriedade contendo a URL da pesquisa.
	 * @param search termos de pesquisa.
	 * @param identifier identificador da aplicação.
	 * @return String com URL pronta para a pesquisa. String vazia caso não seja 
	 * possível obter a URL.
	 */
	public static String getSearchURL(Property searchURLProperty, String search, String identifier) {
		
		String searchURL = "";
		
		if (searchURLProperty != null) {
			try {
				// Form is identifier/value?s=encodedSearch. A null identifier appears as "null".
				searchURL = identifier + "/" +
                  searchURLProperty.getSimpleValue() +
                  "?" + 
                  SearchProcessor.SEARCH_PARAMETER +
                  "=" +
                  URLEncoder.encode(search, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) { }
		}
		
		// Empty when the property is null or ISO-8859-1 is unsupported.
		return searchURL;
	}
}
