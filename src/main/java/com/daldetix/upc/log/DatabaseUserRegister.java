/*
 * Collects user log fields for a request in a map stored as a request attribute and appends each
 * map as one line to a buffer file under the system path. Static helpers add values to the
 * request's map, either plainly or by comma concatenation, and insereRegistrosPadrao fills the
 * standard fields. register on the shared singleton then writes the map out and, once the interval
 * has passed, switches to a new time-stamped buffer file name. Nothing is written unless
 * SystemProperties reports isShowLoadedItemWarnings as true.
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

public class DatabaseUserRegister {

	public static final String PHONE_PARAMETER			= "phone";
	public static final String USERAGENT_PARAMETER	= "useragent";
	public static final String URL_PARAMETER				= "url";
	public static final String DATETIME_PARAMETER		= "date_time";
	public static final String APPLICATION_ID_PARAMETER		= "application_id";
	public static final String CARRIER_ID_PARAMETER			= "carrier_id";
	public static final String EXTRA_INFO_PARAMETER				= "extra_info";
	public static final String IP_PARAMETER			= "ip";
	
	/**
	 * Each entry is written as key, VALUE_SEPARATOR, value, SEPARATOR, so an entry phone with
	 * value 123 becomes "phone=123$".
	 */
	public static final String SEPARATOR = "$";
	public static final String VALUE_SEPARATOR = "=";
	/**
	 * Request attribute holding the Map<String, Object> that the add methods build and register
	 * writes.
	 */
	public static final String USER_LOG_COMPLEMENT_MAP_ATTRIBUTE = "user_complement_map";
	
	/**
	 * Time of the last file-name switch in milliseconds; starting at 0 makes the first register
	 * call switch at once, because the current time minus 0 exceeds the interval.
	 */
	private long lastTime = 0;

	private final String TABLE_NAME				= "UserLog";

	/**
	 * Name of the file currently appended to, relative to SystemProperties.getPath; register
	 * replaces it when the interval passes.
	 */
	public String tempLogFile;

	/**
	 * Milliseconds between buffer-file switches, shared by every caller and changed only through
	 * init.
	 */
	private static long interval = 5000;

	private static DatabaseUserRegister instance = null;

	// singleton
	private DatabaseUserRegister () {
	}

	/**
	 * Creates the instance on first use and gives it a first buffer name; an exception during that
	 * setup is logged rather than thrown.
	 */
	public static DatabaseUserRegister getInstance() {

		if (instance == null) {
			try {

				instance = new DatabaseUserRegister();
				instance.tempLogFile = instance.getBufferFileName();

				System.out.println("File Name: " + instance.tempLogFile);

			} catch (Exception e) {
				Logger.log ("ultramobPortalCore.general", "[DatabaseUserLog] DatabaseLog initalization error: " + e.getMessage());
			}

			return instance;

		} else {
			return instance;
		}

	}

	/**
	 * A null argument keeps the current interval, which starts at 5000.
	 */
	public static void init (Long interval) {
		if (interval != null) {
			DatabaseUserRegister.interval = interval;
		}
	}

	/**
	 * The millisecond timestamp keeps names distinct between switches that are more than a
	 * millisecond apart.
	 */
	private String getBufferFileName() {
		return "UserLog_6-2-1-" + System.currentTimeMillis() + ".buffer";
	}
	
	/**
	 * Writes first and checks the interval afterwards, so the line that triggers a switch still
	 * goes to the old file. With interval 5000, a call 12000 ms after the last switch writes to
	 * the old file, then sets lastTime to now and picks a new name. Failures are logged, not
	 * thrown.
	 */
	public void register (Map<String, Object> information) {

		try {
			SystemProperties properties = SystemProperties.getInstance();

			if (properties.isShowLoadedItemWarnings()) {

				createTempRegister (true, information);

				// start a new buffer file once the interval has passed
				if ((System.currentTimeMillis () - lastTime) > interval) {

					lastTime = System.currentTimeMillis ();
					tempLogFile = getBufferFileName();
				}
			}
			
		} catch (Exception e) {
			Logger.log ("ultramobPortalCore.general", "[DatabaseUserLog] DatabaseLog error. Message : " + e.getMessage());
		}

	}

	/**
	 * Builds one line from every entry in the map's iteration order, which a HashMap does not fix,
	 * so field order can differ between lines; a null value is written as the text null.
	 */
	private void createTempRegister(boolean append, Map<String, Object> information) throws IOException {
		
		StringBuffer reg = new StringBuffer();
		
		for (String key : information.keySet()) {
			Object value  = information.get(key);
			
			reg.append(key + VALUE_SEPARATOR + value + SEPARATOR);
		}
		
		// The newline keeps one request per line in the buffer file.
		reg.append("\n");

		BufferedWriter output = null;

		try {
			// With append true the file is opened for appending, so earlier lines are kept.
			output = getOutputFromFile(tempLogFile, append);

			if (output != null) {

				output.write(reg.toString());

				output.flush();

				output.close ();

			} else {
				Logger.log ("ultramobPortalCore.general", "[DatabaseUserLog] TempFile not created");
			}

		} catch (IOException e) {
			Logger.log ("ultramobPortalCore.general", "[DatabaseUserLog] Error creating temp file. Message : " + e.getMessage());

		} finally {
			if (output != null)
				output.close();
		}
	}

	public void terminate () {
	}

	/**
	 * Returns the value of the first parameter whose argument equals the given one, or an empty
	 * string when none matches.
	 */
	public String getParameter (String argument, Collection<LogParameter> parameters) {

		Iterator<LogParameter> iterator = parameters.iterator();

		while (iterator.hasNext ()) {
			LogParameter parameter = iterator.next ();

			if (parameter.getArgument ().equals (argument)) {
				return parameter.getValue ();
			}
		}

		return "";
	}

	/**
	 * Joins the configured path and the file name with the platform separator; the writer uses the
	 * platform default charset.
	 */
	private static BufferedWriter getOutputFromFile (String fileName, boolean append) throws FileNotFoundException {

		SystemProperties properties = SystemProperties.getInstance();

		String path = properties.getPath ();

		FileOutputStream file = new FileOutputStream (path + File.separatorChar + fileName, append);

		return new BufferedWriter (new OutputStreamWriter (file));
	}

	/**
	 * Adds the eight standard fields through the plain add; date_time is Timestamp.toString of the
	 * current time, in the form yyyy-mm-dd hh:mm:ss.fffffffff.
	 */
	public static void insereRegistrosPadrao(HttpServletRequest request, String phone, String userAgent, String url, Long applicationId, Long carrierId, String extraInfo, String ip) {
		SystemProperties properties = SystemProperties.getInstance();

		if (properties.isShowLoadedItemWarnings()) {
			
			addInformationToLog(request, PHONE_PARAMETER, phone);
			addInformationToLog(request, USERAGENT_PARAMETER, userAgent);
			addInformationToLog(request, URL_PARAMETER, url);
			addInformationToLog(request, DATETIME_PARAMETER, new Timestamp(new Date().getTime()).toString());
			addInformationToLog(request, APPLICATION_ID_PARAMETER, applicationId);
			addInformationToLog(request, CARRIER_ID_PARAMETER, carrierId);
			addInformationToLog(request, EXTRA_INFO_PARAMETER, extraInfo);
			addInformationToLog(request, IP_PARAMETER, ip);
			
		}
		
	}
	
	/**
	 * Returns the request's log map, or a new empty map that is not stored on the request, so adds
	 * made later do not reach it.
	 */
	public static Map<String, Object> obterMapFromRequest (HttpServletRequest request) {
		
		Map<String, Object> mapLog  = (Map<String, Object>) request.getAttribute(USER_LOG_COMPLEMENT_MAP_ATTRIBUTE);
		
		if (mapLog == null) {
			mapLog = new HashMap<String, Object>();
		}
		
		return mapLog;
	}

	public static void addInformationToLog(HttpServletRequest request, String chave, Object valor) {
		addInformationToLog (request, chave, valor, false);
	}
	
	public static void addConcatInformationToLog(HttpServletRequest request, String chave, Object valor) {
		addInformationToLog (request, chave, valor, true);
	}
	
	/**
	 * With no map yet, a new map is created holding this entry. If the key exists and the value is
	 * non-null, the stored value is turned into a string; only when concat is set are a comma and
	 * the new value appended ("a" plus "b" gives "a,b"), otherwise the existing value stays. Any
	 * other case puts the value directly, so a null overwrites. The map is always set back on the
	 * request.
	 */
	private static void addInformationToLog(HttpServletRequest request, String chave, Object valor, boolean concat) {
		Map<String, Object> mapLog  = (Map<String, Object>) request.getAttribute(USER_LOG_COMPLEMENT_MAP_ATTRIBUTE);
		
		if (mapLog == null) {
			mapLog = new HashMap<String, Object>();
			mapLog.put(chave, valor);
			
		} else if (mapLog.containsKey(chave) && valor != null) {
			
			String item = null;
			Object obj = mapLog.get(chave);
			
			if (obj instanceof String) {
				item = (String) obj;

			} else {
				item = String.valueOf(obj);
			}
			
			if (concat) {
				item += "," + valor;
			}
			
			mapLog.put(chave, item);
			
		} else {
			mapLog.put(chave, valor);
		}
		
		request.setAttribute(USER_LOG_COMPLEMENT_MAP_ATTRIBUTE, mapLog);
	}
	
}
