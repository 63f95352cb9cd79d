/*
 * Reads the content rows linked to a set of channel names, filtered by active flag and,
 * optionally, by a minimum modification date. getContents builds a parameterised SQL query, runs
 * it on a connection obtained by database name, and maps each row through fillContent into a
 * FeedLegacyContent. Results come ordered by channel id, then modification date.
 */
package com.daldetix.upc.feed.dao;

import com.daldetix.databaseManagement.Conexao;
import com.daldetix.databaseManagement.ControladorBanco;
import com.daldetix.upc.bean.FeedLegacyContent;
import com.daldetix.upc.exception.DataBaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ContentDAO {

	/**
	 * A null date selects the query without the date filter; active is sent as 1 or 0 to compare
	 * with co.ativo.
	 */
	public List<FeedLegacyContent> getContents(Collection<String> channels, String database, Date date, boolean active) throws DataBaseException{
		Conexao _conexao = null;
		List<FeedLegacyContent> result = new ArrayList<FeedLegacyContent>();
		try{
			_conexao = ControladorBanco.obtemConexao(database);
			ResultSet rs = null;
			// one placeholder per channel name for the IN clause
			StringBuffer placeholders = new StringBuffer();
			// One placeholder per channel name, comma-separated: three names give "?, ?, ?".
			for (int cont = 0; cont < channels.size(); cont++) {
				placeholders.append("?");
				if (cont != channels.size() - 1) {
					placeholders.append(", ");
				}
			}
			if(date != null){
				String sql = "SELECT co.ativo AS 'ativo', ca.id_canal AS 'channelId', ca.nome AS 'channelName', co.id_conteudo AS 'contentId', co.nome AS 'contentName', co.valor AS 'value', co.data_modificacao AS 'date'"+
			                 " FROM "+
							 "\t\t\tCanal_X_Conteudo cxc INNER JOIN Canal ca ON ca.id_canal = cxc.id_canal "+
						     "\t\t\t\tINNER JOIN conteudo co ON co.id_conteudo = cxc.id_conteudo "+
							 "\t\t\t\tWHERE ca.nome IN (" + placeholders.toString() + ") AND co.data_modificacao > ? AND co.ativo = ?  ORDER BY ca.id_canal, co.data_modificacao";
				// Parameter order matches the placeholders: channel names, then the timestamp,
				// then the active flag.
				Collection<Object> valores = new ArrayList<Object>();
				valores.addAll(channels);
				valores.add(new Timestamp(date.getTime()));
				valores.add(active?1:0);
				// The comparison is strict, so rows dated exactly at the watermark are not
				// returned again.
				rs = _conexao.executarConsulta(sql, valores.toArray());
			}else{
				String sql = "SELECT co.ativo AS 'ativo', ca.id_canal AS 'channelId', ca.nome AS 'channelName', co.id_conteudo AS 'contentId', co.nome AS 'contentName', co.valor AS 'value', co.data_modificacao AS 'date'"+ 
					         " FROM "+
                             "\t\t\tCanal_X_Conteudo cxc INNER JOIN Canal ca ON ca.id_canal = cxc.id_canal "+
						     "\t\t\t\tINNER JOIN conteudo co ON co.id_conteudo = cxc.id_conteudo "+
                             "\t\t\t\tWHERE ca.nome  IN (" + placeholders.toString() + ") AND co.ativo = ? ORDER BY ca.id_canal, co.data_modificacao";
				Collection<Object> valores = new ArrayList<Object>();
				valores.addAll(channels);
				valores.add(active?1:0);
				rs = _conexao.executarConsulta(sql, valores.toArray());
			}
			while(rs.next()){
				result.add(this.fillContent(rs));
			}
		}catch (Exception e) {
			// Any failure, SQL or otherwise, is rewrapped as DataBaseException with only its
			// message, and no partial list is returned.
			throw new DataBaseException("[DataBase] Fail on load legacy channels - Message : "+e.getMessage());
		}finally{
			try{
				// The connection is closed on every path; errors while closing are ignored so they
				// do not replace the query's result or exception.
				if (_conexao!=null) _conexao.fechar();
			} catch (Exception ee){}
		}
		return result;
	}
	
	/**
	 * Reads columns by the aliases given in the SELECT; a nonzero ativo maps to true, and the
	 * timestamp becomes a Date.
	 */
	private FeedLegacyContent fillContent(ResultSet rs) throws SQLException{
		FeedLegacyContent content = new FeedLegacyContent();
		content.setChannelId(rs.getLong("channelId"));
		content.setChannelName(rs.getString("channelName"));
		content.setContentId(rs.getLong("contentId"));
		content.setContentName(rs.getString("contentName"));
		content.setDate(new Date(rs.getTimestamp("date").getTime()));
		content.setValue(rs.getString("value"));
		content.setActive(rs.getInt("ativo") != 0);
		return content;
	}
	
}
