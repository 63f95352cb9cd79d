/*
 * Sends a list of SQL statement strings to the database as JDBC batches in one manual-commit
 * transaction per call, committing each batch as it runs and once more at the end. Its two static
 * fields are shared with the caller: quantInserts keeps adding up across calls until resetCount
 * runs, and semConexao tells the caller whether a call found no connection.
 */
package com.daldetix.upc.log.consumer;

import com.daldetix.portal.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

public class LogConsumerDAO {
	public static int quantInserts = 0;
	public static boolean semConexao = false;

	/**
	 * Returns the running total in quantInserts, not the count for this list. A batch runs when
	 * countInserts already equals limiteInserts after an add, so with a limit of 100 the 101st
	 * statement added triggers it.
	 */
	public int insereDados(List<String> insertLog) {
		int countInserts = 0;
		Connection con = LogConsumerDataBaseConnection.getInstance().getConexao();
		try {
			Statement stat = con.createStatement();
			con.setAutoCommit(false);
			for (String insert : insertLog) {
				stat.addBatch(insert);
				if (countInserts == LogConsumerProcessor.limiteInserts) {
					int[] numInserts = stat.executeBatch();
					con.commit();
					countInserts = 0;
					quantInserts++;
					Logger.log(LogConsumerProcessor.INSERT_LOG, "Numero de Inserts executados em Lote na tabela ultramob_CLARO.accessPortal_log: " + numInserts.length);
				} else {
					countInserts++;
					quantInserts++;
				} 
			}
			// Runs whatever is left below the limit, and the final commit covers it.
			stat.executeBatch();
			Logger.log(LogConsumerProcessor.INSERT_LOG, "Numero de Inserts executados na tabela ultramob_CLARO.accessPortal_log : " + quantInserts);
			con.commit();
		} catch (Exception e) {
			// Sem conexao nada foi inserido e o arquivo e lido de novo; um lote que falha com conexao e
			// descartado, pois ler o arquivo de novo repetiria os lotes ja gravados.
			semConexao = semConexao || con == null;
			Logger.log(LogConsumerProcessor.INSERT_LOG, e);
			Logger.log(LogConsumerProcessor.INSERT_LOG, "Problema ao executar batch: " + insertLog);
			e.printStackTrace();
		} finally {
			try {
				LogConsumerDataBaseConnection.getInstance().fechaConexao(con);
			} catch (SQLException e) {
				Logger.log(LogConsumerProcessor.INSERT_LOG, "N\ufffdo conseguiu fechar a conex\ufffdo: " + e.getMessage());
				e.printStackTrace();
			}
		} 
		return quantInserts;
	}
	
	public static void resetCount() {
		quantInserts = 0;
		semConexao = false;
	}
}
