package com.daldetix.upc.message;

import com.daldetix.portal.service.ServiceStorage;

/**
 * Factory para acessar os serviços de reposítorio de mensagens.
 */
public class MessageRepositoryFactory {

   /**
    * Repositório de serviços do portal.
    */
   protected static ServiceStorage serviceStorage = ServiceStorage.getInstance();

   /**
    * Obtém um reposítório de mensagens específico.
    * @param serviceName Nome do serviço.
    * @return objeto para obter mensagens.
    */
   public static MessageRepository getRepository(String serviceName) {
      // The cast throws ClassCastException if the named service is not a MessageRepository.
      return (MessageRepository) serviceStorage.get(serviceName);
   }
}
