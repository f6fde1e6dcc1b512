package com.dorsavo.common.live;

import java.io.IOException;
import java.util.Map;

public interface HttpRequest {

	String getUri();

	HttpMethod getMethod();

	/**
	 * Holds the form fields too once parseBody has run.
	 */
	Map<String, String> getParams();

	Map<String, String> getHeaders();

	String getQueryString();

	void parseBody(Map<String, String> files) throws IOException;
}
