package com.daldetix.upc.taglib;

import com.daldetix.upc.message.MessageRepository;
import com.daldetix.upc.message.MessageRepositoryFactory;

/**
 * Funções de acesso à mensagens para serem usadas em tags.
 */
public class MessageFunctions {

   /**
    * Obtém o texto da mensagem indicada pelo serviço de mensagem.
    * 
    * @param messageProperty chave da mensagem no reposítorio de mensagens.
    * 
    * @param messageServiceName nome do serviço a ser usado.
    * 
    * @param parameters parâmetros da mensagem.
    * 
    * @return Texto finalizado.
    */
   public static String getFormatedMessage(
         String messageProperty,
         String messageServiceName,
         String[] parameters) {

      // busca o reposítório de mensagens
      MessageRepository messageRepository =
         MessageRepositoryFactory.getRepository(messageServiceName);
      
      // An unknown service name gives null here, causing a NullPointerException.
      return messageRepository.get(messageProperty, parameters);
   }
   
   /**
    * Obtém o texto da mensagem indicada pelo serviço de mensagem.
    * 
    * @param messageProperty valor repassado como parâmetro ao reposítorio de mensagens.
    * 
    * @param messageServiceName nome do serviço a ser usado.
    * 
    * @return Texto finalizado.
    */
   public static String getMessage(String messageProperty,
         String messageServiceName) {

      // busca o reposítório de mensagens
      MessageRepository messageRepository =
         MessageRepositoryFactory.getRepository(messageServiceName);
      
      return messageRepository.get(messageProperty, new String[0]);
   }
   
   /**
    * Compared case-insensitively. Any other name, or null, is returned unchanged.
    */
   public static String getResourceTypeName(String resourceName){
	   
	   if(resourceName!=null){
		   if("wallpaper".equals(resourceName.toLowerCase())){
			   return "Papel de Parede";
		   }else if("animadas".equals(resourceName.toLowerCase())){
			   return "Protetor de Tela";
		   }
	   }
	   
	   return resourceName;
   }
}
