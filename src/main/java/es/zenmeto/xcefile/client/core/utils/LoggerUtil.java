/*
 * Appends timestamped lines to a log file whose name, directory, size limit and level come from a
 * properties resource under keys prefixed with a class name, and rotates the file once it reaches
 * that limit. The constructor configures and, if the file is absent, creates it with a header
 * line. Each write opens the file in append mode, rotating first when needed, then writes and
 * closes, so no handle stays open between calls. write and rotate are synchronized on the instance
 * and share pw as a scratch writer.
 */
package es.zenmeto.xcefile.client.core.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class LoggerUtil {

	private File logFile;
 
	private String logFName;

	private String logDName;

	private File logDir;

	private long logMaxSize;

	private PrintWriter pw;

	/**
	 * Threshold used by write(String, int): a message goes out when level >= its own level, so
	 * with INFO (2) the ERROR (1) and INFO (2) calls are written and DEBUG (3) is dropped; 0
	 * blocks every such call.
	 */
	private int level = 0;

	public static final int LOG_ERROR = 1;

	public static final int LOG_INFO = 2;

	public static final int LOG_DEBUG = 3;

	public static final int LOG_IGNORE = 4;

	private synchronized void configure(String props, String className) throws IOException {
		InputStream is = this.getClass().getResourceAsStream(props);
		Properties fileProps = new Properties();
		fileProps.load(is);

		logFName = fileProps.getProperty(className + ".logFileName");
		logDName = fileProps.getProperty(className + ".logDir");
		// A missing or non-numeric logMaxLength throws NumberFormatException out of the
		// constructor.
		logMaxSize = Long.parseLong(fileProps.getProperty(className + ".logMaxLength"));
		String nivel = fileProps.getProperty(className + ".logLevel");
		// Any value other than the five listed leaves level at 0, so write(String, int) logs
		// nothing.
		if (nivel.equals("ALL")) {
			level = LOG_IGNORE;
		} else if (nivel.equals("DEBUG")) {
			level = LOG_DEBUG;
		} else if (nivel.equals("INFO")) {
			level = LOG_INFO;
		} else if (nivel.equals("ERROR")) {
			level = LOG_ERROR;
		} else if (nivel.equals("NONE")) {
			level = 0;
		}
		is.close();
		is = null;
	}

	public LoggerUtil(String propsFile, String className) throws IOException {
		this.configure(propsFile, className);

		// Uses the names configure just read, so configure must run first; an existing file is
		// left untouched.
		logDir = new File(logDName);

		logFile = new File(logDir, logFName);

		try {
			if (!logFile.exists()) {

				pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));

				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
				pw.println(sdf.format(new Date()) + " Log creado");
				pw.flush();
				pw.close();
				pw = null;
			}
		} catch (IOException e) {
			System.out.println("****Error LoggerUtil(String propsFile, String className): " + e);
			throw new IOException("No se puede crear fichero log: " + logDir);
		} catch (Exception e) {
			System.out.println("****Error LoggerUtil(String propsFile, String className): " + e);
		}
	}

	public synchronized void write(String msg, int logLevel) throws IOException {
		try {

			if (level >= logLevel) {
				// The size is checked before appending, so the file can exceed logMaxSize by one
				// message.
				if (logFile.length() >= logMaxSize) {
					this.rotate();
				}
				pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
				pw.println(sdf.format(new Date()) + " " + msg);
				pw.flush();
				pw.close();
				pw = null;
			}

		} catch (IOException e) {
			System.out.println("****Error write(String msg,int logLevel): " + e);
			System.out.println("****Error write(String msg,int logLevel) TRAZA: " + msg);
			throw new IOException("Log Error");
		} catch (Exception e) {
			System.out.println("****Error write(String msg,int logLevel): " + e);
			System.out.println("****Error write(String msg,int logLevel) TRAZA: " + msg);
		}
	}

	/**
	 * Ignores the level threshold: every exception is written with its message, stack trace and a
	 * blank line.
	 */
	public synchronized void write(Exception e) throws IOException {

		try {

			if (logFile.length() >= logMaxSize) {
				this.rotate();
			}
			pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
			String msg = sdf.format(new Date()) + " *** Exception: " + e.getMessage();
			pw.println(msg);
			e.printStackTrace(pw);
			pw.println();
			pw.flush();
			pw.close();
			pw = null;

		} catch (IOException ioe) {
			System.out.println("****Error write(Exception e): " + ioe);
			System.out.println("****Error write(Exception e) TRAZA: " + e);
			throw new IOException("Log Error");
		} catch (Exception ex) {
			System.out.println("****Error write(Exception e): " + ex);
			System.out.println("****Error write(Exception e) TRAZA: " + e);
		}
	}

	public synchronized void rotate() throws IOException {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String fecha = sdf.format(new Date());
			// The backup sits next to the log as logFName.<yyyyMMddHHmmss>.rot; one made in the
			// same second as an earlier one replaces it.
			String backupLog = logFName + "." + fecha + ".rot";
			File oldLogFile = new File(logDir, backupLog);
			if (oldLogFile.exists()) {
				oldLogFile.delete();
			}
			boolean rotado = logFile.renameTo(oldLogFile);
			// After a successful rename the writer starts a new empty file; if the rename failed
			// it appends the header to the old file, which stays over the limit, so the next write
			// tries to rotate again.
			pw = new PrintWriter(new BufferedWriter(new FileWriter(logFile, !rotado)));

			sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
			pw.println(sdf.format(new Date()) + " Log creado");
			pw.flush();
			pw.close();
			pw = null;

		} catch (IOException e) {
			System.out.println("****Error rotate(): " + e);
			throw new IOException("Log Error");
		} catch (Exception ex) {
			System.out.println("****Error rotate(): " + ex);
		}
	}
}
