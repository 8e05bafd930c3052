// Stand-in for the security framework's uploaded file: one file part of a multipart request, saved to a temporary file.
package com.adventnet.iam.security;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Part;

public class UploadedFileItem {

	private final Part part;
	private final File uploadedFile;
	private final String detectedContentType;

	UploadedFileItem(Part part) throws IOException {
		this.part = part;
		uploadedFile = File.createTempFile("upload", ".tmp");
		uploadedFile.deleteOnExit();
		try (InputStream in = part.getInputStream()) {
			Files.copy(in, uploadedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try (InputStream in = new BufferedInputStream(Files.newInputStream(uploadedFile.toPath()))) {
			detectedContentType = URLConnection.guessContentTypeFromStream(in);
		}
	}

	public File getUploadedFile() {
		return uploadedFile;
	}

	public String getFileName() {
		return part.getSubmittedFileName();
	}

	public long getFileSize() {
		return part.getSize();
	}

	public String getFieldName() {
		return part.getName();
	}

	/** The content type that the request declared for the part. */
	public String getRequestContentType() {
		return part.getContentType();
	}

	/** The content type that the JDK detects from the bytes, or null where it knows none. */
	public String getDetectedContentType() {
		return detectedContentType;
	}

	public Map<String, String> getHeaderFields() {
		Map<String, String> headers = new HashMap<>();
		for (String name : part.getHeaderNames()) {
			headers.put(name, part.getHeader(name));
		}
		return headers;
	}
}
