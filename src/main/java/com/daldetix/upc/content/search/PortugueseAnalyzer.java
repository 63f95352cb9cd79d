package com.daldetix.upc.content.search;

import java.io.Reader;

import org.apache.lucene.analysis.ASCIIFoldingFilter;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Splits the text in words, lower cases them and folds the accents, so "Música" is found by
 * "musica". No stemming: the content type filter matches its values as written.
 */
public class PortugueseAnalyzer extends Analyzer {

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		// Tokens are lower cased, then folded, so "Clássica" is indexed as "classica", the word
		// the loader test searches for.
		TokenStream result = new StandardTokenizer(Version.LUCENE_29, reader);
		result = new StandardFilter(result);
		result = new LowerCaseFilter(result);
		// Folding comes after lower casing, so both "Á" and "á" end as "a".
		return new ASCIIFoldingFilter(result);
	}
}
