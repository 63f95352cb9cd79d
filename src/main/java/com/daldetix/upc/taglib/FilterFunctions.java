package com.daldetix.upc.taglib;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.device.Device;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.tree.Tree;
import com.daldetix.upc.content.ContentFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Funções para as tags de filtro.
 */
public class FilterFunctions {

   /**
    * Identifica o device requisitante.
    * @param pageContext do sistema.
    * @return dispositivo requisitante.
    */
   private static Device getDevice(PageContext pageContext) {

      // Throws ClassCastException outside an HTTP request.
      HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

      // busca atributo
      Device device = (Device) request.getAttribute("device");
      
      // loga aviso de dispositivo não identificado
      if (device == null) {
         Logger.log("taglib.imageFunction", new Object[] { 
               "Device not identified" });	
         // Callers pass the null device on to ContentFilter unchanged.
         return null;
      }
      
      return device;
   }
   
   /**
    * Checa se um tipo de conteúdo é suportado pelo dispositivo requerente.
    * @param pageContext atual.
    * @param contentType tipo de conteúdo como definido pelo serviço de conteúdo.
    * @return true representa que o tipo é suportado.
    */
   public static boolean isContentTypeSupported(PageContext pageContext, String contentType) {
      
      Device device = getDevice(pageContext);
      
      return ContentFilter.getInstance().isContentTypeSupported(device, contentType);
   }
   
   /**
    * Checa se o dispositivo requerente possuí os recursos necessários para receber um canal.
    * @param pageContext atual.
    * @param channelProperty propriedade apontando para o canal.
    * @return true representa que dispositivo possuí todos os requerimentos do canal.
    */
   public static boolean isChannelSupported(PageContext pageContext, Property channelProperty) {
	   
      Device device = getDevice(pageContext);
	      
      return ContentFilter.getInstance().isChannelSupported(device, channelProperty);
   }
   
   /**
    * Checa se o dispositivo requerente possuí os recursos necessários para receber ao menos um canal de uma árvore.
    * @param pageContext atual.
    * @param tree a ser filtrada
    * @return true representa que ao menos um canal é suportado pelo dispositivo.
    */
   public static boolean isTreeChannelsSupported(PageContext pageContext, Tree tree) {
	   
      Device device = getDevice(pageContext);	      
      return ContentFilter.getInstance().isTreeChannelsSupported(device, tree);
   }
   
   /**
    * Filtra o canal a ser exibido pela deviceProperty baseando-se
    * nas anotações de filtro das propriedades customizadas do canal.
    * @param pageContext atual.
    * @param property propriedade apontando para o canal.
    * @return canal com propriedades filtradas.
    */
   public static Channel getFilteredChannel(PageContext pageContext, Property property) {
	   
      Device device = getDevice(pageContext);
      
      return ContentFilter.getInstance().getFilteredChannel(device, property);
   }
   
   /**
    * Keeps the elements whose channel name starts with the filter, in iteration order. Elements
    * without a channel are skipped. A null collection or filter throws.
    */
   public static Collection<ChannelElement> getFilterByChannelNameStartsWith(Collection<ChannelElement> toFilter, String filter) {
       
      List<ChannelElement> filtered = new ArrayList<ChannelElement>();

      // filtrando
      for (ChannelElement ce : toFilter) {
         
         // o elemento não possui canal associado? Então é ignorado.
         if (ce.getChannel() == null) {
            // Skipping here prevents a NullPointerException on getChannel().getName().
            continue;
         }
            
         // é o filtro desejado?
         if (ce.getChannel().getName().startsWith(filter)) {
            // adiciona.
            filtered.add(ce);
         }
      }
         
      return filtered;
   }
   
   /**
    * The device may be null, as with the other checks.
    */
   public static boolean isChannelElementSupported(PageContext pageContext, ChannelElement channelElement) {
	   
      Device device = getDevice(pageContext);
	      
      return ContentFilter.getInstance().isChannelElementSupported(device, channelElement);
   }
   
   /**
    * Filtra elementos eliminando os demais e identificando as posições pelo índice.
    * @param elements lista a ser filtrada.
    * @param numberOfElements número de elementos a ser restaurados.
    * @return elementos filtrados em lista randômica mas seguindo a ordem do índice.
    */
   public static Collection<Object> getRandomElements(Collection<Object> elements, Integer numberOfElements) {
      
	   // índices dos elementos a serem exibidos
      Map<Integer, Boolean> indexes = new HashMap<Integer, Boolean>();

      // resultado do filtro
      Collection<Object> filteredElements = new ArrayList<Object>();
      
      //insere dados se caso o tamanho dos elementos for igual ao numero de elementos.
      if (elements != null && elements.size() == numberOfElements) {
         // The input collection itself is returned, not a copy.
         filteredElements = elements;
      }else if (elements != null && elements.size() > numberOfElements) {
    	  
	      // seleciona aleatoriamente os índices a serem exibidos
	      while (indexes.size() < numberOfElements) {
	    	  // This assumes numberOfElements is less than or equal to size, which the branch
	    	  // guarantees. A null numberOfElements throws when unboxed. Every index from 0 to
	    	  // size - 1 is drawn with the same chance.
	    	  indexes.put((int)(Math.random() * elements.size()), true);
	      }
	
	      int index = 0;
	      Iterator<Object> iterator = elements.iterator();
	      // The chosen elements keep their original order, so only the selection is random.
	      while (index < elements.size()) {
	         Object element = iterator.next();
	         if (indexes.containsKey(index)) {
	        	 filteredElements.add(element);
	         }	 
	         index++;
	      }
      }
      
      // If there are fewer elements than requested, or elements is null, an empty list is
      // returned.
      return filteredElements;
   }
}
