/*
 * Collects the fields of a billing request and its response for each HTTP request in a map kept as
 * a request attribute, and appends such maps as text lines to buffer files under the configured
 * system path. insereRegistrosPadrao fills the map with req_ and res_ keys through
 * addInformationToLog. obterMapFromRequest reads the map back so it can be handed to register on
 * the instance from getInstance. register writes only when SystemProperties reports
 * isShowLoadedItemWarnings as true. It moves to a freshly named buffer file once more than
 * interval milliseconds have passed since the last switch.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DatabaseBillingRegister {

	/**
	 * Keys with the req_ prefix hold the billing request fields that insereRegistrosPadrao
	 * receives.
	 */
	private static final String REQUEST_PHONE_PARAMETER = "req_phone";
	private static final String REQUEST_CARRIER_ID_PARAMETER = "req_carrier_id";
	private static final String REQUEST_APPLICATION_ID_PARAMETER = "req_application_id";
	private static final String REQUEST_CHARGE_UNIT_PARAMETER = "req_charge_unit";
	private static final String REQUEST_PARTNER_PARAMETER = "req_partner";
	private static final String REQUEST_REFERENCE_ID_PARAMETER = "req_reference_id";
	private static final String REQUEST_ORIGINATING_INTERFACE_PARAMETER = "req_originating_interface";
	private static final String REQUEST_PREVERIFIED_CREDIT_PARAMETER = "req_preverified_credit";
	private static final String REQUEST_BILLING_DATE_PARAMETER = "req_billing_date";
	private static final String REQUEST_EXTRA_INFO_PARAMETER = "req_extra_info";
	
	/**
	 * Keys with the res_ prefix hold the fields of the billing response.
	 */
	private static final String RESPONSE_BILLING_ID_PARAMETER = "res_billing_id";
	private static final String RESPONSE_BILLING_DATE_PARAMETER = "res_billing_date";
	private static final String RESPONSE_SUFFICIENT_CREDIT_PARAMETER = "res_sufficient_credit";
	private static final String RESPONSE_CONFIRMATION_CODE_PARAMETER = "res_confirmation_code";
	private static final String RESPONSE_ERROR_MESSAGE_PARAMETER = "res_error_message";
	
	public static final String SEPARATOR = "$";
	public static final String VALUE_SEPARATOR = "=";
	
	/**
	 * Request attribute name that holds the per-request billing map; every static helper below
	 * reads and writes this one attribute.
	 */
	public static final String BILLING_LOG_COMPLEMENT_MAP_ATTRIBUTE = "billing_complement_map";
	
	/**
	 * Clock value in milliseconds of the last file switch; because it starts at 0, the first
	 * register call always switches right after its write, as long as the clock reads more than
	 * interval.
	 */
	private long lastTime = 0;
	private final String TABLE_NAME = "BillingLog";
	
	/**
	 * Name, relative to the system path, of the buffer file that the next write appends to.
	 */
	public String tempLogFile;
	/**
	 * Minimum gap in milliseconds between file switches, shared by the class and read on every
	 * register call.
	 */
	private static long interval = 5000;

	private static DatabaseBillingRegister instance = null;
	
	private DatabaseBillingRegister ( ) { }

	/**
	* Retorna a instancia de DatabaseBillingRegister.
	* @return Instancia  da classe DatabaseBillingRegister
	*/
	public static DatabaseBillingRegister getInstance(){
		// Creates the instance on the first call and gives it its first buffer file name; later
		// calls return the stored object.
		if( instance == null ){
			try{
				instance = new DatabaseBillingRegister();
				instance.tempLogFile = instance.getBufferFileName();
				System.out.println("File Name: " + instance.tempLogFile);
			}catch(Exception e){
				Logger.log("ultramobPortalCore.general", "[DatabaseBillingLog] DatabaseLog initalization error: "+e.getMessage() );
			}
       	}
		return instance;
	}
	
	public static void init(Long interval) {
		// A null argument leaves the current value in place, which is 5000 ms by default.
		if(interval!=null)
			DatabaseBillingRegister.interval = interval;
	}

	private String getBufferFileName() {
		// Called at clock value 1000, this yields BillingLog_6-2-1-1000.buffer; calls in the same
		// millisecond get the same name.
		return TABLE_NAME +"_6-2-1-" + System.currentTimeMillis() + ".buffer";
	}
	
	public void register( Map<String, Object> information ) {
		try{
			if( SystemProperties.getInstance().isShowLoadedItemWarnings() ) {
				// The line is written before the switch check, so it lands in the file that was
				// current when this call began.
				createTempRegister( true, information );
				
				// switch to a new buffer file once the interval has elapsed
				if( System.currentTimeMillis() - lastTime > interval  ) {
					lastTime = System.currentTimeMillis();
					tempLogFile = getBufferFileName();
				}
			}
		}
		catch(Exception e){
			// Any failure, including an IOException thrown by the final close in
			// createTempRegister, is logged here and not passed on.
			Logger.log("ultramobPortalCore.general", "[DatabaseBillingLog] DatabaseLog error. Message : " + e.getMessage() );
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
		 	// The file is opened, written and closed within this call, so no handle stays open
		 	// between calls.
		 	output = getOutputFromFile( tempLogFile, append );
		 	if( output != null) {
		 		output.write( reg.toString() );
		 		output.flush();
		 		output.close();
		 	}
		 	else {
				Logger.log("ultramobPortalCore.general", "[DatabaseBillingLog] TempFile not created" );
		 	}
	    }
	    catch (IOException e) {
	    	Logger.log("ultramobPortalCore.general", "[DatabaseBillingLog] Error creating temp file. Message : " + e.getMessage() );
	    }finally{
	    	// A second close of the writer has no effect, so this close only matters when writing
	    	// or flushing failed first.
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
	
	public static void insereRegistrosPadrao(HttpServletRequest request, String req_phone, Long req_carrier_id, 
			Long req_application_id, String req_charge_unit, String req_partner, String req_reference_id, 
			String req_originating_interface, Boolean req_preverified_credit, Long req_billing_date, 
			String req_extra_info, Long res_billing_id, Long res_billing_date, Boolean res_sufficient_credit, 
			String res_confirmation_code, String res_error_message) {
		
		// Plain adds: a key already present keeps its earlier value as text unless the new value
		// is null.
		addInformationToLog(request, REQUEST_PHONE_PARAMETER, req_phone);
		addInformationToLog(request, REQUEST_CARRIER_ID_PARAMETER, req_carrier_id);
		addInformationToLog(request, REQUEST_APPLICATION_ID_PARAMETER, req_application_id);
		addInformationToLog(request, REQUEST_CHARGE_UNIT_PARAMETER, req_charge_unit);
		addInformationToLog(request, REQUEST_PARTNER_PARAMETER, req_partner);
		addInformationToLog(request, REQUEST_REFERENCE_ID_PARAMETER, req_reference_id);
		addInformationToLog(request, REQUEST_ORIGINATING_INTERFACE_PARAMETER, req_originating_interface);
		// req_preverified_credit is unboxed here, so it must be non-null; true is stored as 1 and
		// false as 0.
		addInformationToLog(request, REQUEST_PREVERIFIED_CREDIT_PARAMETER, (req_preverified_credit?1:0));
		// req_billing_date is unboxed into a Timestamp and must be non-null; 0 becomes the epoch
		// in the JVM's time zone, in yyyy-mm-dd hh:mm:ss.fffffffff form.
		addInformationToLog(request, REQUEST_BILLING_DATE_PARAMETER, new Timestamp(req_billing_date).toString() );
		addInformationToLog(request, REQUEST_EXTRA_INFO_PARAMETER, req_extra_info);
		
		addInformationToLog(request, RESPONSE_BILLING_ID_PARAMETER, res_billing_id);
		// res_billing_date is unboxed in the same way and must be non-null as well.
		addInformationToLog(request, RESPONSE_BILLING_DATE_PARAMETER, new Timestamp(res_billing_date).toString() );
		// A null res_sufficient_credit counts as sufficient: null gives 1, TRUE gives 1 and FALSE
		// gives 0.
		addInformationToLog(request, RESPONSE_SUFFICIENT_CREDIT_PARAMETER, ((res_sufficient_credit==null || res_sufficient_credit)?1:0));
		addInformationToLog(request, RESPONSE_CONFIRMATION_CODE_PARAMETER, res_confirmation_code);
		addInformationToLog(request, RESPONSE_ERROR_MESSAGE_PARAMETER, res_error_message);
		
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> obterMapFromRequest(HttpServletRequest request) {
		// Returns the request's map, or a new empty map that is not stored on the request.
		Map<String, Object> mapLog = (Map<String, Object>)request.getAttribute(BILLING_LOG_COMPLEMENT_MAP_ATTRIBUTE);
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
		// Trace: with res_billing_id already 3, a plain add of 4 stores "3" and a concatenating
		// add stores "3,4"; a null value always replaces the entry, and an absent key is stored as
		// given.
		Map<String, Object> mapLog = (Map<String, Object>)request.getAttribute(BILLING_LOG_COMPLEMENT_MAP_ATTRIBUTE);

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
		request.setAttribute(BILLING_LOG_COMPLEMENT_MAP_ATTRIBUTE, mapLog);
	}
}
