package com.daldetix.upc.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca os métodos de uma classe que representam mensagens do sistema.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Message {
	
   /**
    * Nome da mensagem no item de configuração.
    * @return Nome da mensagem.
    */
   String name();
   
   /**
    * Nomes dos parâmetros da mensagem.
    * @return Parâmetros.
    */
   String[] parameters() default {};
}
