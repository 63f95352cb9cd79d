/*
 * Keeps one in-memory Lucene index per identifier and searches it for channel elements.
 * addChannelElement, and addChannel, which loops over a channel's elements, build a document from
 * an element's simple property values and write it, opening, optimizing and closing a writer for
 * each document. searchChannelElements parses the criteria against the value field, can filter by
 * content type, and maps hits back to elements through ChannelProvider, dropping repeated names.
 * The shared instance holds the directory map and the createIndex flag used by both paths, so an
 * identifier must have been added to before it is searched.
 */
package com.daldetix.upc.content.search;

import com.daldetix.portal.channel.Channel;
import com.daldetix.portal.channel.ChannelElement;
import com.daldetix.portal.channel.ChannelProvider;
import com.daldetix.portal.property.Property;
import com.daldetix.portal.system.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

public class ChannelSearchEngine {
	public static final String INDEX_FIELD_CHANNEL = "channel";
	public static final String INDEX_FIELD_CHANNEL_ELEMENT = "element";
	public static final String INDEX_CONTENT_TYPE = "content";
	public static final String INDEX_FIELD_VALUE = "value";
	
	/* Singleton instance */
	private static final ChannelSearchEngine instance = new ChannelSearchEngine();
	public static ChannelSearchEngine getInstance() {
		return instance;
	}
	
	/* Index directories */
	private Map<String, Directory> directories;
	
	/**
	 * True means the next IndexWriter creates a fresh index, replacing what is in the directory;
	 * it is reset to false after every successful add.
	 */
	private boolean createIndex = true;
	
	private ChannelSearchEngine() {
		directories = new HashMap<String, Directory>();
	}
	
	/**
	 * Joins the simple property values with single spaces and skips the others, so the values Blue
	 * and Shirt give Blue Shirt.
	 */
	private String generateIndexedData(ChannelElement element) {
		StringBuffer indexedData = new StringBuffer();
		for (Property property : element.getPropertiesList())
			if (property.isSimple())
				indexedData.append((indexedData.length() > 0 ? " " : "")
				                   + property.getSimpleValue());
		return indexedData.toString();
	}

	public void addChannelElement(ChannelElement element, String identifier) {
		try {
			Directory directory = directories.get(identifier);
			if (directory == null) {
				// For a new directory the flag is set, so the first writer creates its index
				// rather than opening an existing one.
				directory = new RAMDirectory(SystemProperties.getInstance().getPath() + 
                    File.separatorChar + "search" + File.separatorChar + "dirs" + File.separatorChar + identifier);
				directories.put(identifier, directory);
				createIndex = true;
			}
			String indexedData = generateIndexedData(element);
			Document document = new Document();
			// Channel key and element name are stored untokenized, so search results can look the
			// element up again by exact value.
			document.add(new Field(INDEX_FIELD_CHANNEL, String.valueOf(element.getChannel().getKey()), Field.Store.YES, Field.Index.UN_TOKENIZED));
			document.add(new Field(INDEX_FIELD_CHANNEL_ELEMENT, String.valueOf(element.getName()), Field.Store.YES, Field.Index.UN_TOKENIZED));
			// The joined text is tokenized for matching but not stored, so it cannot be read back
			// from a hit.
			document.add(new Field(INDEX_FIELD_VALUE, indexedData, Field.Store.NO, Field.Index.TOKENIZED));
			Property contentType = element.getProperty("contentTypeId");
			// Elements without contentTypeId are indexed with the content type none, so a filter
			// for none matches them.
			if (contentType == null)
				document.add(new Field(INDEX_CONTENT_TYPE, "none", Field.Store.YES, Field.Index.UN_TOKENIZED));
			else
				document.add(new Field(INDEX_CONTENT_TYPE, String.valueOf(contentType.getSimpleValue()), Field.Store.YES, Field.Index.UN_TOKENIZED));
			IndexWriter writer = null;
			try {
				// Both indexing and query parsing use PortugueseAnalyzer, so indexed terms and
				// query terms are reduced the same way.
				writer = new IndexWriter(directory, new PortugueseAnalyzer(), createIndex);
				writer.addDocument(document);			
				writer.optimize();
			}
			finally {
				if (writer != null)
					writer.close();
			}
			// Only after a successful add, so after a failed one the next add still creates the index.
			createIndex = false;
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public void addChannel(Channel channel, String identifier) {
		for (ChannelElement element : channel.getElements())
			addChannelElement(element, identifier);
	}
	
	// Remove os caracteres especiais da sintaxe de consultas do Lucene
	private String removeSpecialCharacters(String criteria) {
		// Each replaceAll removes every occurrence of one query operator character, so c++ (new)
		// becomes c new and e-mail becomes email.
		String resultCriteria = criteria;
		resultCriteria = resultCriteria.replaceAll("\\+", "");
		resultCriteria = resultCriteria.replaceAll("\\-", "");
		resultCriteria = resultCriteria.replaceAll("\\&", "");
		resultCriteria = resultCriteria.replaceAll("\\|", "");
		resultCriteria = resultCriteria.replaceAll("\\!", "");
		resultCriteria = resultCriteria.replaceAll("\\(", "");
		resultCriteria = resultCriteria.replaceAll("\\)", "");
		resultCriteria = resultCriteria.replaceAll("\\{", "");
		resultCriteria = resultCriteria.replaceAll("\\}", "");
		resultCriteria = resultCriteria.replaceAll("\\[", "");
		resultCriteria = resultCriteria.replaceAll("\\]", "");
		resultCriteria = resultCriteria.replaceAll("\\^", "");
		resultCriteria = resultCriteria.replaceAll("\\\"", "");
		resultCriteria = resultCriteria.replaceAll("\\~", "");
		resultCriteria = resultCriteria.replaceAll("\\*", "");
		resultCriteria = resultCriteria.replaceAll("\\?", "");
		resultCriteria = resultCriteria.replaceAll("\\:", "");
		resultCriteria = resultCriteria.replaceAll("\\\\", "");
		return resultCriteria;
	}
		
	public Collection<ChannelElement> searchChannelElements(String criteria, String identifier) {
		return searchChannelElements(criteria, null, identifier);
	}

	public Collection<ChannelElement> searchChannelElements(String criteria, String contentType, String identifier) {
		// Get the index directory
		Directory directory = directories.get(identifier);
		Collection<ChannelElement> result = new ArrayList<ChannelElement>();
		// Null or empty criteria return an empty list without touching the index.
		if ("".equals(criteria) || criteria == null)
			return result;
		IndexSearcher searcher = null;
		try {
			searcher = new IndexSearcher(directory);
			Query query = new QueryParser(INDEX_FIELD_VALUE, new PortugueseAnalyzer()).parse(criteria);
			ChannelProvider provider = ChannelProvider.getInstance();
			Hits hits = null;
			if (contentType != null && contentType.length() > 0) {
				// A content type list such as a|b becomes a b, which QueryParser's default OR
				// operator turns into a filter matching either type.
				Query queryRule = new QueryParser(INDEX_CONTENT_TYPE, new PortugueseAnalyzer()).parse(contentType.replaceAll("\\|", " "));			
				QueryWrapperFilter queryFilter = new QueryWrapperFilter(queryRule);
				hits = searcher.search(query, queryFilter);
			}
			else
				hits = searcher.search(query);
			if (hits != null) {
				// Tracks element names already returned. Hits come in score order, so only the
				// best-scoring document for each name is kept, even when another channel has an
				// element with the same name.
				HashMap<String, Boolean> elements = new HashMap<String, Boolean>();
				for (int i=0; i < hits.length(); i++) {
					Document doc = hits.doc(i);
					String elementName = doc.get(INDEX_FIELD_CHANNEL_ELEMENT);
					if (elements.get(elementName) == null) {
						// The stored channel key resolves the current Channel object, so the
						// result holds provider elements rather than index data.
						Channel channel = provider.getChannel(doc.get(INDEX_FIELD_CHANNEL));
						result.add(channel.getElement(elementName));
						elements.put(elementName, true);
					}
				}
			}
			else
	            return result;
		}
		catch (ParseException pe) {
			// Retries with operators removed; when stripping removes nothing (a lone AND, or a
			// content type that does not parse) the same error would repeat, so the result stays empty.
			String strippedCriteria = removeSpecialCharacters(criteria);
			// The stripped text contains no operator characters, so stripping it again changes
			// nothing and the recursion goes at most one level deep.
			if (!strippedCriteria.equals(criteria))
				return searchChannelElements(strippedCriteria, contentType, identifier);
		}
		catch (Exception e) { e.printStackTrace(); }
		finally {
			try { if (searcher != null) searcher.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		return result;
	}
	
}
