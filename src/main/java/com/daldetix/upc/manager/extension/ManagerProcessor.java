/*
 * Handles a management request by publishing the ApplicationManager singleton's application
 * collection as the "applications" request attribute. It then optionally runs a command from
 * parameter "c" against the application whose identifier is in parameter "i". The attribute is set
 * from the lookup made before any command runs. A request without a command ends in success. A
 * request with a command but no identifier ends in an error result.
 */
package com.daldetix.upc.manager.extension;

import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ErrorResult;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.processor.result.SuccessResult;
import com.daldetix.upc.bean.Application;
import com.daldetix.upc.configuration.ApplicationManager;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Processador de ações sobre as aplicações, como a recarga de uma aplicação.
 */
public class ManagerProcessor extends Processor {

   private static final String APPLICATIONS_ATTRIBUTE = "applications";
   /**
    * Only the value held in COMMAND_RELOAD triggers an action; any other value is accepted and
    * ignored.
    */
   private static final String COMMAND_PARAMETER = "c";
   /**
    * Required whenever the command parameter is present, even for commands that are ignored.
    */
   private static final String IDENTIFIER_PARAMETER = "i";
   private static final String COMMAND_RELOAD = "reload";

   /**
    * {@inheritDoc}
    */
	@Override
   public void initiate(Item item) { }

   /**
    * {@inheritDoc}
    *
    * Captura parametros de recarga e exibe aplicações.
    */
   @Override
   public ProcessorResult process(HttpServletRequest request,
		   HttpServletResponse response) throws ServletException, IOException {
	   
	   ApplicationManager applicationManager = ApplicationManager.getInstance();
	   
      // Busca aplicações
      Collection<Application> applications = applicationManager.getApplications();
      // A null collection stops before the attribute is set or any parameter is read; an empty
      // collection passes through normally.
      if (applications == null) {
         return new ErrorResult("[ManagerPopulatorProcessor] Applications not found");
      }
	   
      // exibe aplicações
      request.setAttribute(APPLICATIONS_ATTRIBUTE, applications);
		
      // busca eventual comando
      String cmd = request.getParameter(COMMAND_PARAMETER);
      // A request with no "c", such as a plain page view, returns success with only the attribute
      // set.
      if (cmd == null) {
         return new SuccessResult();
      }
      
      // busca identificador da aplicação
      String identifier = request.getParameter(IDENTIFIER_PARAMETER);
      // An empty value is treated like an absent one, so "?c=reload&i=" yields the error result.
      if (identifier == null || "".equals(identifier)) {
         return new ErrorResult("[ManagerProcessor] Identifier not found");
      }
      
      // trata commando
      if (COMMAND_RELOAD.equals(cmd)) {
    	  // Commands other than reload skip this block and still reach the success result below.
    	  applicationManager = ApplicationManager.getInstance();
    	  applicationManager.reload(identifier);
      }
      
      return new SuccessResult();
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void terminate() { }
}
