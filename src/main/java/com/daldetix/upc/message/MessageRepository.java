package com.daldetix.upc.message;

import com.daldetix.portal.service.Service;

/**
 * Serviço base para acesso à mensagens customizada.
 * 
 * Deve ser implementado a forma de obter texto para o parâmetro 
 * passando o nome do método ou outro indicador qualquer.
 */
public abstract class MessageRepository extends Service {

   /**
    * Obtém o texto associado ao indicador determinado pela implementação.
    *
    * @param parameters paramentros da mensagem. Os parâmetros e sua ordem 
    * são de acordo com os parâmetros da anotação seguindo o paradigma: 
    * {nome} vira {0}.
    *
    * @return Texto final com os parâmetros substituídos.
    * [Se impementado te jeito errado ou informado um undicador errado retorna vazio]
    */
   public abstract String get(String... parameters);

   /**
   	* Obtém o texto associado ao parâmetro String.
   	*
   	* @param propertyName nome do método ou neste caso a key.
   	*
   	* @return Texto final com os parâmetros substituídos.
   	* [Se impementado te jeito errado ou informado um undicador errado retorna vazio]
   	*/
   public abstract String getWithoutReflectionMessage(String propertyName);
   
   /**
    * Obtém o texto associado ao parâmetro e recebe um array de string insted of TralingParmameters.
    *
    * @param propertyName nome do método ou outro indicador qualquer.
    * O tipo de busca pelo texto a ser usado deve ser determinado 
    * pela implementação.
    *
    * @param parameters paramentros da mensagem. Os parâmetros e sua ordem 
    * são de acordo com os parâmetros da anotação seguindo o paradigma: 
    * {nome} vira {0}.
    *
    * @return Texto final com os parâmetros substituídos.
    * [Se impementado te jeito errado ou informado um undicador errado retorna vazio]
    */
   public abstract String get(String propertyName, String[] parameters);
   
}
