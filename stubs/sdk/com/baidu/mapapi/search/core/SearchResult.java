package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK (not the real library): the outcome of a search. The stand-in
 * offers no search; these types exist for the code that reads a result.
 */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error;
}
