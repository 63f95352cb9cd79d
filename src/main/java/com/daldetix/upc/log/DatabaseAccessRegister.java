/*
 * Collects access details for each HTTP request in a map kept as a request attribute, and appends
 * such maps as text lines to buffer files under the configured system path. Callers fill the map
 * through insereRegistrosPadrao and the addInformationToLog variants, read it back with
 * obterMapFromRequest, and pass it to register on the single instance from getInstance. register
 * writes only when SystemProperties reports isShowLoadedItemWarnings as true. It moves to a
 * freshly named buffer file once more than interval milliseconds have passed since the last
 * switch, so the file name, lastTime and the static interval carry state from one call to the
 * next.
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

public class DatabaseAccessRegister {

	public static final String PHONE_PARAMETER = "phone";
	public static final String USERAGENT_PARAMETER = "useragent";
	public static final String URL_PARAMETER = "url";
	public static final String DATETIME_PARAMETER = "date_time";
	public static final String APPLICATION_ID_PARAMETER = "application_id";
	public static final String CARRIER_ID_PARAMETER = "carrier_id";
	public static final String EXTRA_INFO_PARAMETER = "extra_info";
	public static final String IP_PARAMETER = "ip";
	public static final String SEPARATOR = "$";
	public static final String VALUE_SEPARATOR = "=";
	
	/**
	 * Request attribute name that holds the per-request map; every static helper below reads and
	 * writes this one attribute.
	 */
	public static final String ACCESS_LOG_COMPLEMENT_MAP_ATTRIBUTE = "access_complement_map";
	
	/**
	 * Clock value in milliseconds of the last file switch; because it starts at 0, the first
	 * register call always switches right after its write, as long as the clock reads more than
	 * interval.
	 */
	private long lastTime = 0;
	private final String TABLE_NAME = "AccessLog";
	
	/**
	 * Name, relative to the system path, of the buffer file that the next write appends to.
	 */
	public String tempLogFile;
	/**
	 * Minimum gap in milliseconds between file switches, shared by the class and read on every
	 * register call, so init takes effect whenever it is called.
	 */
	private static long interval = 5000;

	private static DatabaseAccessRegister instance = null;
	
	private DatabaseAccessRegister ( ) { }

	/**
	* Retorna a instancia de DatabaseAccessRegister.
	* @return Instancia  da classe DatabaseAccessRegister
	*/
	public static synchronized DatabaseAccessRegister getInstance(){
		// Builds the one instance lazily under the class lock and gives it its first buffer file
		// name; later calls return the same object.
		if( instance == null ){
			try{
				instance = new DatabaseAccessRegister();
				instance.tempLogFile = instance.getBufferFileName();
				System.out.println("File Name: " + instance.tempLogFile);
			}catch(Exception e){
				Logger.log("ultramobPortalCore.general", "[DatabaseAccessLog] DatabaseLog initalization error: "+e.getMessage() );
			}
       	}
		return instance;
	}
	
	public static void init(Long interval) {
		// A null argument leaves the current value in place, which is 5000 ms by default.
		if(interval!=null)
			DatabaseAccessRegister.interval = interval;
	}

	private String getBufferFileName() {
		// Called at clock value 1000, this yields AccessLog_6-2-1-1000.buffer; two calls in the
		// same millisecond get the same name and so share a file.
		return TABLE_NAME +"_6-2-1-"+ System.currentTimeMillis() + ".buffer";
	}
	
	public synchronized void register( Map<String, Object> information ) {
		try{
			if( SystemProperties.getInstance().isShowLoadedItemWarnings() ) {
				// The line is written before the switch check, so it lands in the file that was
				// current when this call began.
				createTempRegister( true, information );
				
				// switch to a new buffer file once the interval has elapsed
				if( System.currentTimeMillis() - lastTime > interval  ) {
					// With an interval of 0 or less, a new name is made on every call that writes.
					lastTime = System.currentTimeMillis();
					tempLogFile = getBufferFileName();
				}
			}
		}
		catch(Exception e){
			// Any failure, including an IOException thrown by the final close in
			// createTempRegister, is logged here and not passed on to the caller.
			Logger.log("ultramobPortalCore.general", "[DatabaseAccessLog] DatabaseLog error. Message : " + e.getMessage() );
		}
	 }

	
	private  void createTempRegister(boolean append, Map<String, Object> information ) throws IOException {
		// Builds one line of key=value pairs, each followed by $, in the map's iteration order; a
		// null value becomes the text null. For example, a map holding phone=5 and ip=x may give
		// phone=5$ip=x$ followed by a newline.
		StringBuffer reg= new StringBuffer();
		
		for(String key : information.keySet()){			
			Object value = information.get(key);
			reg.append(key + VALUE_SEPARATOR + value + SEPARATOR);
		}
		
		reg.append( "\n" );
		
	    BufferedWriter output = null;
	    
	    try{
		 	// The file is opened, written and closed within this call, so no handle stays open
		 	// between calls.
		 	output = getOutputFromFile( tempLogFile, append );
		 	if( output != null) {
		 		output.write( reg.toString() );
		 		output.flush();
		 		output.close();
		 	}
		 	else {
		 		Logger.log("ultramobPortalCore.general", "[DatabaseAccessLog] TempFile not created" );
		 	}
	    }
	    catch (IOException e) {
	    	Logger.log("ultramobPortalCore.general", "[DatabaseAccessLog] Error creating temp file. Message : " + e.getMessage() );
	    }finally{
	    	// Closing an already closed writer has no effect, so this close only matters when
	    	// writing or flushing failed before the close above.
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
		// empty string when none matches or the collection is empty.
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
		// The append flag keeps earlier lines in the file, and OutputStreamWriter uses the
		// platform default charset; a file that cannot be opened throws FileNotFoundException
		// rather than returning null.
		FileOutputStream file = new FileOutputStream( path + File.separatorChar +name , append );
		return new BufferedWriter( new OutputStreamWriter( file ) );
	}
	
	public static void insereRegistrosPadrao(HttpServletRequest request, String phone, String useragent, 
			String url, Long application_id, Long carrier_id, String extra_info, String ip) {
		
		// These calls use the plain form, so a key already in the map keeps its earlier value,
		// turned into text, unless the new value is null.
		addInformationToLog(request, PHONE_PARAMETER, phone);
		addInformationToLog(request, USERAGENT_PARAMETER, useragent);
		addInformationToLog(request, URL_PARAMETER, url);
		// The current time in Timestamp text form, yyyy-mm-dd hh:mm:ss.fffffffff.
		addInformationToLog(request, DATETIME_PARAMETER, new Timestamp(new Date().getTime()).toString() );
		addInformationToLog(request, APPLICATION_ID_PARAMETER, application_id);
		addInformationToLog(request, CARRIER_ID_PARAMETER, carrier_id);
		addInformationToLog(request, EXTRA_INFO_PARAMETER, extra_info);
		addInformationToLog(request, IP_PARAMETER, ip );
	}
	
	/**
	 * Returns the request's map, or a new empty map that is not stored on the request, so changes
	 * made to that empty map are lost.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> obterMapFromRequest(HttpServletRequest request) {
		Map<String, Object> mapLog = (Map<String, Object>)request.getAttribute(ACCESS_LOG_COMPLEMENT_MAP_ATTRIBUTE);
		if(mapLog == null)
			mapLog = new HashMap<String, Object>();
		return mapLog;		
	}
	
	public static void addInformationToLog(HttpServletRequest request, String chave, Object valor){
		addInformationToLog(request, chave, valor, false);
	}
	
	/**
	 * Joins the new value onto an existing entry with a comma instead of keeping the old value
	 * alone.
	 */
	public static void addConcatInformationToLog(HttpServletRequest request, String chave, Object valor){
		addInformationToLog(request, chave, valor, true);
	}
	
	@SuppressWarnings("unchecked")
	private static void addInformationToLog(HttpServletRequest request, String chave, Object valor, boolean concat) {		
		// Trace: with carrier_id already 7, a plain add of 9 stores the string "7" and a
		// concatenating add stores "7,9"; a null value always replaces the entry, and an absent
		// key is stored as given.
		Map<String, Object> mapLog = (Map<String, Object>)request.getAttribute(ACCESS_LOG_COMPLEMENT_MAP_ATTRIBUTE);

		if(mapLog == null){
			mapLog = new HashMap<String, Object>();
			mapLog.put(chave, valor);
		}else if(!mapLog.containsKey(chave) || valor == null){
			mapLog.put(chave, valor);
		}else{
			Object obj = mapLog.get(chave);
			String item = null;
			if(obj instanceof String) {
				item = (String)obj;
			}else {
				item = String.valueOf(obj);
			}			
			if(concat)
				item += ","+valor;
			mapLog.put(chave, item);			
		}
		// Required when the map was just created; for an existing map this stores the same object
		// again.
		request.setAttribute(ACCESS_LOG_COMPLEMENT_MAP_ATTRIBUTE, mapLog);
	}
}
