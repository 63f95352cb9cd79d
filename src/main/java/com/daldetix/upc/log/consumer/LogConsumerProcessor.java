/*
 * Runs a background job that, during a set window of hours, loads yesterday's request log into the
 * accessportal_log table. initiate reads the connection and batch settings from the configuration
 * item and starts a thread that calls processConsumer about once a minute. Each run reads the log
 * line by line, turns the part after '@' into an INSERT for the renamed table and columns, drops
 * duplicates through insertsHash, and moves them into logsColecao in groups that go to
 * LogConsumerDAO. A .processed marker beside the log lets later runs skip the file, and the shared
 * static collections and counters are cleared at the end of each run.
 */
package com.daldetix.upc.log.consumer;

import com.daldetix.portal.log.Logger;
import com.daldetix.portal.parser.bean.Item;
import com.daldetix.portal.processor.Processor;
import com.daldetix.portal.processor.result.ProcessorResult;
import com.daldetix.portal.system.SystemProperties;
import com.daldetix.upc.util.PortalUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogConsumerProcessor extends Processor {

	public static int quantLinhas = 0;
	public static int limiteInserts = 100;
	static int quantInsertsExecutados = 0;
	static List<String> logsColecao = new ArrayList<String>();
	/**
	 * Keys are the rewritten statements, so identical lines are inserted once within each window
	 * of limiteInserts distinct statements.
	 */
	static HashMap<String,Boolean> insertsHash = new HashMap<String,Boolean>();
	public static String INSERT_LOG = "accessPortalInsertProcessing";
	private static final String DRIVER_ATTRIBUTE = "driver";
	private static final String DRIVER_CLASS_NAME_ATTRIBUTE = "driver_class_name";
	private static final String USUARIO_ATTRIBUTE = "usuario";
	private static final String SENHA_ATTRIBUTE = "senha";
	private static final String BATCH_SIZE_ATTRIBUTE = "batch_size";
	public static String driver = "";
	public static String driverClassName = "";
	public static String usuario = "";
	public static String senha = "";
	private static String constante_nome_log = "";
	public static String batch_size = "";
	/**
	 * Sleep between loop passes, in milliseconds. timeBegin and timeEnd bound the hour of day in
	 * which runs happen, the first inclusive and the second exclusive.
	 */
	private static Long processInterval = 60000l;
	private static Long timeBegin = 1l;
	private static Long timeEnd = 6l;
	private static boolean initialized = false;

	@Override
	public void initiate(Item item) {
		try {

			Logger.log(INSERT_LOG, "Inicializando Consumidor de Log ");

			driver = PortalUtil.getAttributeSimpleValue(item, DRIVER_ATTRIBUTE);
			driverClassName = PortalUtil.getAttributeSimpleValue(item, DRIVER_CLASS_NAME_ATTRIBUTE);
			usuario = PortalUtil.getAttributeSimpleValue(item, USUARIO_ATTRIBUTE);
			senha = PortalUtil.getAttributeSimpleValue(item, SENHA_ATTRIBUTE);
			batch_size = PortalUtil.getAttributeSimpleValue(item, BATCH_SIZE_ATTRIBUTE);

			initialized = true;
			initConsumerProcess();

			Logger.log(INSERT_LOG, "Consumidor de Log inicializado");

		} catch (Exception e) {
			Logger.log(INSERT_LOG, "[LandPageProcessor] Fail on startup configuration. Message : "
					+ e.getMessage());
		}
	}

	public ProcessorResult process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		return null;
	}

	private static void processConsumer() {
		String nomeArq = processarLog();
		File nomeLog = new File(nomeArq);
		Logger.log(INSERT_LOG,
				"Incio: Novo log para ser inserido na tabela accessPortal:"
						+ nomeLog);
		//Chama a classe de conexão e armazena em var.
		LogConsumerDAO conexao = new LogConsumerDAO();
		//Verifica se existe arquivo processed
		boolean LogProcessado = verificaArquivo(nomeArq);
		if (!LogProcessado) {
			// Transforma em arquivo
			FileReader file = null;
			try {
				file = new FileReader(nomeLog);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
	
			Scanner sc = new Scanner(file);
			String log = null;
			while (sc.hasNextLine()) {
				log = sc.nextLine();
				// Only lines with exactly one '@' (two parts) yield a statement, and every line
				// still passes through the flush checks below.
				String logs[] = log.split("[@]");
	
				String insert = "";
				if (logs.length == 2) {
					//Monta o insert para a tabela accessportal_log.
					String logInsert = logs[1];
					logInsert = logInsert.replace("into accessportal ",
							"into accessportal_log ");
					logInsert = logInsert.replace("(date,", "(log_date,");
					logInsert = logInsert.replace(",product,", ",application_name,");
					logInsert = logInsert.replace(",phone,", ",msisdn,");
					logInsert = logInsert.replaceAll("[\\\\\n]", "");
	
					if (logInsert.contains(";\"")) {
						insert = logInsert.replace(";\"", ";");
					} else {
						insert = logInsert;
					}
					
					// Closes a statement that was cut short, so "values ('a','b" becomes "values
					// ('a','b');".
					if (!insert.endsWith("');")) {
						insert = insert + "');";
					}
					insertsHash.put(insert, true);
				}
				// At limiteInserts distinct statements the keys move in HashMap iteration order,
				// not file order, and the hash empties, so a later repeat of a moved statement is
				// kept again.
				if (insertsHash.size() >= limiteInserts) {
					for(String insertHash: insertsHash.keySet()){
						logsColecao.add(insertHash);
					}
					insertsHash.clear();
				}
				if (logsColecao.size() >= limiteInserts) {
					quantInsertsExecutados = conexao.insereDados(logsColecao);
					logsColecao.clear();
				}
			}
			sc.close();
		} else {
			Logger.log(INSERT_LOG,
					"Arquivo j\ufffd foi processado: " + nomeLog);
		}

		//Avalia se existe alguma coisa pendente no Hash.
		for(String insertHash: insertsHash.keySet()){
			logsColecao.add(insertHash);
		}
		

		//Avalia se existe alguma coisa para inserir na base da conexão final
		if (!logsColecao.isEmpty()) {
			quantInsertsExecutados = conexao.insereDados(logsColecao);
			logsColecao.clear();
		}
		//Marca o arquivo como processado só se a base foi alcançada; senão ele é lido de novo na próxima vez.
		if (!LogProcessado && !LogConsumerDAO.semConexao) {
			geraArquivoProcessado(nomeArq);
		}
		Logger.log(INSERT_LOG, "T\ufffdrmino: arquivo processado: "
				+ nomeLog);
		insertsHash.clear();
		LogConsumerDAO.resetCount();
	}

	/**
	 * Swaps .log for .processed, the same rename verificaArquivo checks. A failed write is only
	 * logged, so the file is read again on the next run.
	 */
	private static void geraArquivoProcessado(String nomeArq) {
		FileOutputStream saida;
		PrintStream fileSaida;
		String arqProcessed = "";
		try {
			arqProcessed = nomeArq;
			arqProcessed = arqProcessed.replace(".log", ".processed");
			saida = new FileOutputStream(arqProcessed);
			fileSaida = new PrintStream(saida);
			fileSaida.print("Arquivo " + nomeArq + " processado com sucesso.");
			fileSaida.close();

		} catch (Exception e) {
			Logger.log(INSERT_LOG, "Problema ao criar arquivo: " + arqProcessed);
		}

	}

	/**
	 * Builds the path SystemProperties path + logs + constante_nome_log + yyyy_MM_dd + .log for
	 * the previous day; Calendar.add rolls the month and year back on the first day. It also
	 * reloads limiteInserts from batch_size, which must parse as an integer or Integer.parseInt
	 * throws NumberFormatException out of processConsumer.
	 */
	private static String processarLog() {
		Calendar gc = new GregorianCalendar();
		gc.setTime(new Date());

		gc.add(Calendar.DAY_OF_MONTH, -1);
		SimpleDateFormat formato = new SimpleDateFormat("yyyy_MM_dd");
		String dataLog = formato.format(gc.getTime());

		String diretorioLog = null;
		String nomeLog = null;

		diretorioLog = SystemProperties.getInstance().getPath() + File.separatorChar
				+ "logs" + File.separatorChar;
		nomeLog = constante_nome_log;
		nomeLog = nomeLog + dataLog + ".log";

		limiteInserts = Integer.parseInt(batch_size);

		return diretorioLog + nomeLog;
	}

	/**
	 * Returns false only when a name is given and its marker does not exist; a null name counts as
	 * processed.
	 */
	public static boolean verificaArquivo(String nomeArq) {
		boolean result = true;
		if (nomeArq != null) {
			File processedLog = new File(nomeArq.replace(".log",".processed"));
			if (!processedLog.exists()) {
				return false;
			}
		}
		return result;
	}
	
	/**
	 * The loop never exits. Both time branches sleep processInterval, so inside the window a run
	 * starts about once a minute. The 5-second wait applies only while initialized is false.
	 */
	public static void initConsumerProcess() {
		new Thread() {
			public void run() {
				while (true) {
					if (initialized) {
						if (isValidTime()) {
							processConsumer();
							//pauser process
							try {
								Thread.sleep(processInterval);
							} catch (InterruptedException e) {
								Logger.log(INSERT_LOG, e.getMessage());
							}
						} else {
							//pauser process
							try {
								Thread.sleep(processInterval);
							} catch (InterruptedException e) {
								Logger.log(INSERT_LOG, e.getMessage());
							}
						}
					} else {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							Logger.log(INSERT_LOG, "Consumer not started yet.");							
						}
					}
				}
			}
		}.start();		
	}
	
	/**
	 * With timeBegin 1 and timeEnd 6, hours 1 through 5 are valid, so 05:59 passes and 06:00 does
	 * not.
	 */
	public static Boolean isValidTime(){
		Date date = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		if (hour >= timeBegin && hour < timeEnd){
			return true;
		}
		return false;
	}

	@Override
	public void terminate() {
	}
}
