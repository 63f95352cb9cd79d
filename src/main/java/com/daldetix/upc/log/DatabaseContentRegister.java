/*
 * Collects content-delivery details for each HTTP request in a map kept as a request attribute,
 * and appends such maps as text lines to buffer files under the configured system path.
 * insereRegistrosPadrao fills the map, but only while SystemProperties reports
 * isShowLoadedItemWarnings as true, and register checks the same flag before writing. The map
 * obtained with obterMapFromRequest is passed to register on the single instance from getInstance.
 * register moves to a freshly named buffer file once more than interval milliseconds have passed
 * since the last switch.
 */
package com.daldetix.upc.log;

import com.daldetix.portal.log.LogParameter;
import com.daldetix.portal.log.Logger;
import com.daldetix.portal.system.SystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DatabaseContentRegister {

	private static final String PHONE_PARAMETER = "phone";
	private static final String USER_AGENT_PARAMETER = "useragent";
	
	private static final String CARRIER_ID_PARAMETER = "carrier_id";
	private static final String APPLICATION_ID_PARAMETER = "application_id";	
	private static final String CHARGE_UNIT_PARAMETER = "charge_unit";
	private static final String CONTENT_URL_PARAMETER = "content_url";
	private static final String BILLING_ID_PARAMETER = "billing_id";
	private static final String DATE_TIME_PARAMETER = "date_time";
	private static final String EXTRA_INFO_PARAMETER = "extra_info";

	public static final String SEPARATOR = "$";
	public static final String VALUE_SEPARATOR = "=";
	
	/**
	 * Request attribute name that holds the per-request content map; both static map helpers use
	 * it.
	 */
	public static final String CONTENT_LOG_COMPLEMENT_MAP_ATTRIBUTE = "content_complement_map";
	
	/**
	 * Clock value in milliseconds of the last file switch; starting at 0 makes the first register
	 * call switch right after its write.
	 */
	private long lastTime = 0;
	private final String TABLE_NAME = "ContentLog";
	
	public String tempLogFile;
	/**
	 * Minimum gap in milliseconds between file switches, shared by the class and read on every
	 * register call.
	 */
	private static long interval = 5000;

	private static DatabaseContentRegister instance = null;
	
	private DatabaseContentRegister ( ) { }

	/**
	* Retorna a instancia de DatabaseContentRegister.
	* @return Instancia  da classe DatabaseContentRegister
	*/
	public static synchronized DatabaseContentRegister getInstance(){
		// Builds the one instance lazily under the class lock and gives it its first buffer file
		// name.
		if( instance == null ){
			try{
				instance = new DatabaseContentRegister();
				instance.tempLogFile = instance.getBufferFileName();
				System.out.println("File Name: " + instance.tempLogFile);
			}catch(Exception e){
				Logger.log("ultramobPortalCore.general", "[DatabaseContentLog] DatabaseLog initalization error: "+e.getMessage() );
			}
       	}
		return instance;
	}
	
	public static void init(Long interval) {
		// A null argument leaves the current value in place, which is 5000 ms by default.
		if(interval!=null)
			DatabaseContentRegister.interval = interval;
	}

	private String getBufferFileName() {
		// Called at clock value 1000, this yields ContentLog_6-2-1-1000.buffer.
		return TABLE_NAME +"_6-2-1-"+ System.currentTimeMillis() + ".buffer";
	}
	
	public synchronized void register( Map<String, Object> information ) {
		try{
			if( SystemProperties.getInstance().isShowLoadedItemWarnings() ) {
				// The line goes to the file that was current before the switch check below.
				createTempRegister( true, information );
				
				// switch to a new buffer file once the interval has elapsed
				if( System.currentTimeMillis() - lastTime > interval  ) {
					lastTime = System.currentTimeMillis();
					tempLogFile = getBufferFileName();
				}
			}
		}
		catch(Exception e){
			// Any failure, including an IOException from the final close in createTempRegister, is
			// logged and not passed on.
			Logger.log("ultramobPortalCore.general", "[DatabaseContentLog] DatabaseLog error. Message : " + e.getMessage() );
		}
	 }

	 private  void createTempRegister(boolean append, Map<String, Object> information ) throws IOException {
		// Builds one line of key=value pairs, each followed by $, in the map's iteration order,
		// ending with a newline; a null value becomes the text null.
		StringBuffer reg= new StringBuffer();
		
		for(String key : information.keySet()){			
			Object value = information.get(key);
			reg.append(key + VALUE_SEPARATOR + value + SEPARATOR);
		}
		
		reg.append( "\n" );
		
	    BufferedWriter output = null;
	    
	    try{
		 	output = getOutputFromFile( tempLogFile, append );
		 	if( output != null) {
		 		output.write( reg.toString() );
		 		output.flush();
		 		output.close();
		 	}
		 	else {
				Logger.log("ultramobPortalCore.general", "[DatabaseContentLog] TempFile not created" );
		 	}
	    }
	    catch (IOException e) {
	    	Logger.log("ultramobPortalCore.general", "[DatabaseContentLog] Error creating temp file. Message : " + e.getMessage() );
	    }finally{
	    	// A second close has no effect, so this close only matters when writing or flushing
	    	// failed first.
	    	if( output != null) output.close( );
	    }
	 }
	
	/**
	 * Operacoes necessarias para suspensao do DatabaseLog.
	 */
	public void terminate(){ }

	/**
	 * Retorna o valor de um determinado parametro.
	 * @param argument Nome do parametro
	 * @param parameters Lista de objetos LogParameter contendo o parametro a ser consultado.
	 * @return Valor do parametro
	 */
	public String getParameter(String argument, Collection<LogParameter> parameters) {
		// Returns the value of the first LogParameter whose argument equals the given name, or an
		// empty string when none matches.
		Iterator<LogParameter> iterator = parameters.iterator();
		while(iterator.hasNext()) {
			LogParameter parameter = iterator.next();
			if(parameter.getArgument().equals(argument)) {
				return parameter.getValue();
			}
		}
		return "";
	}
	
	
	private static BufferedWriter getOutputFromFile( String name, boolean append) throws FileNotFoundException {
		String path = SystemProperties.getInstance().getPath();
		// Opens the file in append mode with the platform default charset; an unopenable file
		// throws FileNotFoundException.
		FileOutputStream file = new FileOutputStream( path + File.separatorChar +name , append );
		return new BufferedWriter( new OutputStreamWriter( file ) );
	}

	public static void insereRegistrosPadrao(HttpServletRequest request, String phone, String useragent, Long carrier_id, Long application_id, 
			String charge_unit, Long billing_id, String content_url, String extra_info){
		
		// When the flag is false, nothing is added and the request attribute is left as it was.
		if( SystemProperties.getInstance().isShowLoadedItemWarnings() ) {
			addInformationToLog(request, PHONE_PARAMETER, phone );
			addInformationToLog(request, USER_AGENT_PARAMETER, useragent );
			addInformationToLog(request, CARRIER_ID_PARAMETER, carrier_id );
			addInformationToLog(request, APPLICATION_ID_PARAMETER, application_id );
			addInformationToLog(request, CHARGE_UNIT_PARAMETER, charge_unit );
			addInformationToLog(request, CONTENT_URL_PARAMETER, content_url );
			addInformationToLog(request, BILLING_ID_PARAMETER, billing_id );
			// The current time in Timestamp text form, yyyy-mm-dd hh:mm:ss.fffffffff.
			addInformationToLog(request, DATE_TIME_PARAMETER, new Timestamp(new Date().getTime()).toString() );		
			addInformationToLog(request, EXTRA_INFO_PARAMETER, extra_info);
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> obterMapFromRequest(HttpServletRequest request) {
		// Returns the request's map, or a new empty map that is not stored on the request.
		Map<String, Object> mapLog = (Map<String, Object>)request.getAttribute(CONTENT_LOG_COMPLEMENT_MAP_ATTRIBUTE);
		if(mapLog == null)
			mapLog = new HashMap<String, Object>();
		return mapLog;		
	}
	
	@SuppressWarnings("unchecked")
	public static void addInformationToLog(HttpServletRequest request, String chave, Object valor) {		
		// Unlike the other registers, this one always concatenates: with charge_unit already "a",
		// adding "b" stores "a,b", while a null value replaces the entry and an absent key is
		// stored as given.
		Map<String, Object> mapLog = (Map<String, Object>)request.getAttribute(CONTENT_LOG_COMPLEMENT_MAP_ATTRIBUTE);

		if(mapLog == null){
			mapLog = new HashMap<String, Object>();
			mapLog.put(chave, valor);
		}else if(!mapLog.containsKey(chave) || valor == null){
			mapLog.put(chave, valor);
		}else{
			String item  = String.valueOf(mapLog.get(chave));
			item += ","+valor;
			mapLog.put(chave, item);			
		}
		// Required when the map was just created; for an existing map this stores the same object
		// again.
		request.setAttribute(CONTENT_LOG_COMPLEMENT_MAP_ATTRIBUTE, mapLog);
	}
}
