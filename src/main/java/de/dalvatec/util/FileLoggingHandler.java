package de.dalvatec.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Logging handler that appends each record to a log file, one formatted record per line, and
 * writes it through at once so the file is complete even if the program ends abruptly.
 */
public class FileLoggingHandler extends Handler {

	private Writer writer;

	/**
	 * @param logFile path of the log file; it is created or appended to
	 * @param formatter formatter for the records
	 * @throws IOException if the file cannot be opened
	 */
	public FileLoggingHandler(String logFile, Formatter formatter) throws IOException {
		// Opened in append mode, so earlier runs stay in the file. UTF-8 fixes the encoding
		// independently of the platform default.
		writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8);
		setFormatter(formatter);
	}

	@Override
	public synchronized void publish(LogRecord record) {
		// writer is null after close, so records published later are dropped without notice.
		if (writer == null || !isLoggable(record)) {
			return;
		}
		try {
			String text = getFormatter().format(record);
			writer.write(text);
			// Utils.createFormatter ends a record without a line break
			if (!text.endsWith("\n")) {
				writer.write(System.lineSeparator());
			}
			writer.flush();
		} catch (IOException e) {
			// publish declares no IOException, so failures go to the handler's ErrorManager
			// instead.
			reportError(null, e, ErrorManager.WRITE_FAILURE);
		}
	}

	@Override
	public synchronized void flush() {
		if (writer == null) {
			return;
		}
		try {
			writer.flush();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.FLUSH_FAILURE);
		}
	}

	@Override
	public synchronized void close() {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
		} catch (IOException e) {
			reportError(null, e, ErrorManager.CLOSE_FAILURE);
		}
		// Set to null even if closing failed, so the handler does nothing afterwards.
		writer = null;
	}
}
