package com.daldetix.upc.taglib;

import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.content.ContentProvider;
import com.daldetix.portal.device.Device;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.property.SimpleProperty;
import com.daldetix.portal.taglib.ChannelFunctions;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.content.ContentProcessor;
import com.daldetix.upc.integration.IntegrationMessages;
import com.daldetix.upc.util.WebUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ResourceFunctions {

   /**
    * Faz a interpretação de uma string númerica. Esta deve ser fixa ou em
    * formato percentual.
    * @param displayValue valor a ser interpretado.
    * @param base valor que servirá de referência.
    * @return valor entregue pela 'fórmula' ou em caso de erro 0.
    */
   protected static int interpretValue(String displayValue, int base) {
      
      // Any null, empty or unparseable value gives 0.
      if (displayValue == null) {
         return 0;
      }

      // Digits are gathered up to the first '%'. Other characters are skipped, so "1a2" becomes
      // 12.
      String filtered = "";
      boolean isPercent = false;

      // filtra os valores a serem usados
      for (int index = 0; index < displayValue.length(); index++) {

         char caracter = displayValue.charAt(index);

         if (caracter >= '0' && caracter <= '9') {
            filtered += displayValue.charAt(index);
         } else if (caracter == '%') {
            isPercent = true;
            // Digits after '%' are ignored. For example, "50%5" reads as 50%.
            break;
         }
      }

      // calcula
      try {

         // Numbers past the int range fail to parse and give 0.
         int result = Integer.parseInt(filtered);

         if (isPercent) {
            // The percentage is taken of the base and truncated. For example, 33% of 240 gives 79.
            result = (int) ((double) base * result / 100);
         }

         return result;

      } catch (Exception e) {
         return 0;
      }
   }   
   
   /**
    * Obtém a URL da imagem de tamanho reduzido do resource indicado
    * presente na property informada.
    * @param pageContext com as informações de contexto da página.
    * @param resourceProperty propriedade que indica o resource a ser convertido.
    * Esta será aplicada diretamente as informações devem ser relevantes para a
    * implementação do content provider.
    * @param displayValue valor percentual, numérico inteiro com o tamanho desejado.
    * Neste momento deve ser indicado como inteiro como os valores a serem usados 
    * para altura e largura.
    * @return Url de acesso ao imagem solicitada ou String vazia se não possível.
    */
   public static String getPreviewImage(
         PageContext pageContext, 
         Property resourceProperty, 
         String displayValue) {
      
      HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
      
      // identifica a aplicação correntemente em execução
      Application application = WebUtil.getApplication(request);
      
      // não conseguiu identificar a aplicação?
      if (application == null) {
         // Every failed precondition returns an empty string. Only the provider, content and
         // device failures are logged.
         return "";
      }
      
      // senão é o tipo esperado?
      if (resourceProperty == null ||
            !(resourceProperty instanceof SimpleProperty)) {
         return "";
      }
      
      // busca content provider - que disponibiliza conteúdo.
      ContentProvider contentProvider = ContentProvider.getInstance();
      // The provider is only checked for presence and is not used afterwards.
      if (contentProvider == null) {
         Logger.log("taglib.imageFunction", new Object[] { 
               "Content provider not registered" });
         return "";
      }
      
      // busca o conteúdo indicado pela propriedade
      String contentId = ((SimpleProperty) resourceProperty).getValue();
      if (contentId == null || "".equals(contentId)) {
         Logger.log("taglib.imageFunction_contentProblem", new Object[] {
               request.getAttribute("url"), contentId,
               "Content invalid or not found" });
         return "";
      }
      
      // busca device na requisição
      Device device = (Device) request.getAttribute("device");
      if (device == null) {
         Logger.log("taglib.imageFunction", new Object[] { 
               "Device not identified" });
         return "";
      }
      
      // tamanhos
      if (displayValue == null || "".equals(displayValue)) {
         return "";
      }
      
      // A percentage is taken of the device width. The same size is used for both width and
      // height, so the preview is square.
      int displaySize = ResourceFunctions.interpretValue(displayValue, device.getWidth());
      
      // identifica a url da imagem
      String identifier = application.getIdentifier();
      String coverURL = IntegrationMessages.getPreviewURL(
            contentId, displaySize, displaySize, identifier);

      return coverURL;
   }
   
   /**
    * Same checks and sizing as getPreviewImage. The tag value is passed through to the
    * personalised preview URL.
    */
   public static String getPreviewImagePersonalizada(
           PageContext pageContext, 
           Property resourceProperty, 
           String displayValue, String tagValue) {
        
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        
        // identifica a aplicação correntemente em execução
        Application application = WebUtil.getApplication(request);
        
        // não conseguiu identificar a aplicação?
        if (application == null) {
           return "";
        }
        
        // senão é o tipo esperado?
        if (resourceProperty == null ||
              !(resourceProperty instanceof SimpleProperty)) {
           return "";
        }
        
        // busca content provider - que disponibiliza conteúdo.
        ContentProvider contentProvider = ContentProvider.getInstance();
        if (contentProvider == null) {
           Logger.log("taglib.imageFunction", new Object[] { 
                 "Content provider not registered" });
           return "";
        }
        
        // busca o conteúdo indicado pela propriedade
        String contentId = ((SimpleProperty) resourceProperty).getValue();
        if (contentId == null || "".equals(contentId)) {
           Logger.log("taglib.imageFunction_contentProblem", new Object[] {
                 request.getAttribute("url"), contentId,
                 "Content invalid or not found" });
           return "";
        }
        
        // busca device na requisição
        Device device = (Device) request.getAttribute("device");
        if (device == null) {
           Logger.log("taglib.imageFunction", new Object[] { 
                 "Device not identified" });
           return "";
        }
        
        // tamanhos
        if (displayValue == null || "".equals(displayValue)) {
           return "";
        }
        
        int displaySize = ResourceFunctions.interpretValue(displayValue, device.getWidth());
        
        // identifica a url da imagem
        String identifier = application.getIdentifier();
        // tagValue is not checked, so null is passed through as is.
        String coverURL = IntegrationMessages.getPreviewPersonalizadaURL(
              contentId, displaySize, displaySize, identifier, tagValue);

        return coverURL;
     }
   
   /**
    * Obtém a URL de acesso ao conteúdo de um elemento de canal.
    * @param channelElement elemento a obter o conteúdo.
    * @return URL que é referência ao conteúdo do elemento.
    */
   public static String getContentURL(ChannelElement channelElement) {
	   
	   String urlToContent = "";
	   
	   // busca url do slide
	   urlToContent = 
         ChannelFunctions.getChannelElementURL(channelElement) + 
         "&" + ContentProcessor.CONTENT_PARAMETER;
	   
	   // The result always ends with "&content", even if the element URL has no query string.
	   return urlToContent;
   }
}
