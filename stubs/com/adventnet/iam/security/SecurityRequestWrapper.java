// Stand-in for the security framework's request wrapper: tells a multipart request and hands on its uploaded files.
package com.adventnet.iam.security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

public class SecurityRequestWrapper extends HttpServletRequestWrapper {

	private SecurityRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
		return request instanceof SecurityRequestWrapper ? (SecurityRequestWrapper) request : new SecurityRequestWrapper(request);
	}

	public boolean isMultipartRequest() {
		String contentType = getContentType();
		return contentType != null && contentType.toLowerCase().startsWith("multipart/");
	}

	/** The parts that carry a file, each saved to a temporary file. */
	public List<UploadedFileItem> getMultipartFiles() throws IOException, ServletException {
		List<UploadedFileItem> files = new ArrayList<>();
		for (Part part : getParts()) {
			if (part.getSubmittedFileName() != null) {
				files.add(new UploadedFileItem(part));
			}
		}
		return files;
	}
}
