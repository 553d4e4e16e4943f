/*
 * Stand-in for the Dropbox API calls that the program makes through the Dropbox core SDK
 * (web/DropboxInfo, DropboxFileList, DropboxDownload, DropboxUpload).
 *
 * A local HTTP server whose <folder> is the Dropbox root: "/<user>/export.csv" is
 * <folder>/<user>/export.csv. It answers, as the API v2 does:
 *     POST /2/users/get_space_usage        the bytes stored in the folder, of a 2 GiB allocation
 *     POST /2/files/list_folder            {"path":...}: the folder's entries by name, 10 to a page
 *     POST /2/files/list_folder/continue   {"cursor":...}: the next page
 *     POST /2/files/download               Dropbox-API-Arg {"path":...}: the file as the body, its
 *                                          metadata in the header Dropbox-API-Result
 *     POST /2/files/upload                 Dropbox-API-Arg {"path":...}: stores the body (always
 *                                          overwriting, creating the folders), answers its metadata
 * Paths are matched without regard to case, as by Dropbox. A missing path gives 409 path/not_found,
 * a request without a bearer token 401. Any token is taken: tokens come from Dropbox's own
 * authorization step, which this server does not stand in for.
 *
 * Start:  java stubs/DropboxServer.java <port> <folder>      (e.g. 8093 /tmp/dropbox)
 * Use:    write <data dir>/dropbox.auth as
 *         {"access_token":"local","host":{"api":"localhost:8093","content":"localhost:8093","web":"localhost:8093","notify":"localhost:8093"}}
 *         and type any text into the code field of the Dropbox dialog (it enables the buttons; its OK
 *         button would ask Dropbox for a token and rewrite dropbox.auth).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropboxServer {
	private static final int PAGE = 10;
	private static final long ALLOCATED = 2L * 1024 * 1024 * 1024;
	private static final String NOT_FOUND = "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}";

	private static File folder;

	/** an answer: status, JSON or file body, and the download's metadata */
	private static class Answer {
		int status;
		byte[] body;
		String result;

		Answer(int status, String json) {
			this.status = status;
			this.body = json.getBytes(StandardCharsets.UTF_8);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		folder = new File(args[1]).getCanonicalFile();
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", DropboxServer::handle);
		server.start();
		System.out.println("DropboxServer: http://localhost:" + port + "/2/... serves " + folder);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] request = exchange.getRequestBody().readAllBytes();
		String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		Answer answer;
		try {
			if (auth == null || auth.trim().equals("Bearer")) {
				answer = new Answer(401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
			}
			else if (path.equals("/2/users/get_space_usage")) {
				answer = new Answer(200, "{\"used\":" + used(folder) + ",\"allocation\":{\".tag\":\"individual\",\"allocated\":" + ALLOCATED + "}}");
			}
			else if (path.equals("/2/files/list_folder")) {
				answer = page(field(new String(request, StandardCharsets.UTF_8), "path"), 0);
			}
			else if (path.equals("/2/files/list_folder/continue")) {
				String[] cursor = new String(Base64.getUrlDecoder().decode(field(new String(request, StandardCharsets.UTF_8), "cursor")), StandardCharsets.UTF_8).split("\n");
				answer = page(cursor[0], Integer.parseInt(cursor[1]));
			}
			else if (path.equals("/2/files/download")) {
				File file = resolve(field(arg, "path"));
				if (file.isFile()) {
					answer = new Answer(200, "");
					answer.body = Files.readAllBytes(file.toPath());
					answer.result = metadata(file);
				}
				else {
					answer = new Answer(409, NOT_FOUND);
				}
			}
			else if (path.equals("/2/files/upload")) {
				File file = resolve(field(arg, "path"));
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), request);
				answer = new Answer(200, metadata(file));
			}
			else {
				answer = new Answer(404, "{\"error_summary\":\"unknown endpoint\"}");
			}
		}
		catch (IOException | RuntimeException e) {
			answer = new Answer(400, "Error in call: " + e.getMessage());
		}
		System.out.println(path + " " + (arg != null ? arg : new String(request, StandardCharsets.UTF_8)) + " -> " + answer.status);
		if (answer.result != null) {
			exchange.getResponseHeaders().set("Dropbox-API-Result", answer.result);
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		}
		else {
			exchange.getResponseHeaders().set("Content-Type", answer.status == 400 ? "text/plain" : "application/json");
		}
		exchange.sendResponseHeaders(answer.status, answer.body.length > 0 ? answer.body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(answer.body);
		out.close();
	}

	/** one page of a folder's entries, from the entry start on */
	private static Answer page(String path, int start) throws IOException {
		File dir = resolve(path);
		if (!dir.isDirectory()) {
			return new Answer(409, dir.exists() ? NOT_FOUND.replace("not_found", "not_folder") : NOT_FOUND);
		}
		File[] files = dir.listFiles();
		Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		int end = Math.min(files.length, start + PAGE);
		StringBuilder entries = new StringBuilder();
		for (int i = start; i < end; i++) {
			entries.append(i > start ? "," : "").append(metadata(files[i]));
		}
		String cursor = Base64.getUrlEncoder().encodeToString((path + "\n" + end).getBytes(StandardCharsets.UTF_8));
		return new Answer(200, "{\"entries\":[" + entries + "],\"cursor\":\"" + cursor + "\",\"has_more\":" + (end < files.length) + "}");
	}

	/** the file for a Dropbox path, each name matched without regard to case */
	private static File resolve(String path) throws IOException {
		File file = folder;
		for (String name : path.split("/")) {
			if (name.equals(".") || name.equals("..")) {
				throw new IOException("path is invalid: " + path);
			}
			if (name.isEmpty()) {
				continue;
			}
			File match = new File(file, name);
			String[] names = file.list();
			for (int i = 0; names != null && i < names.length; i++) {
				if (names[i].equalsIgnoreCase(name)) {
					match = new File(file, names[i]);
				}
			}
			file = match;
		}
		return file;
	}

	/** the metadata of a file or folder as the API gives it */
	private static String metadata(File file) {
		String display = folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
		display = "/" + display;
		String common = "\"name\":" + json(file.getName()) + ",\"id\":" + json("id:" + Integer.toHexString(display.toLowerCase().hashCode()))
				+ ",\"path_lower\":" + json(display.toLowerCase()) + ",\"path_display\":" + json(display);
		if (file.isDirectory()) {
			return "{\".tag\":\"folder\"," + common + "}";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String modified = format.format(new Date(file.lastModified()));
		return "{\".tag\":\"file\"," + common + ",\"client_modified\":\"" + modified + "\",\"server_modified\":\"" + modified
				+ "\",\"rev\":\"" + String.format("%016x", file.lastModified()) + "\",\"size\":" + file.length() + "}";
	}

	private static long used(File dir) {
		long bytes = 0;
		for (File file : dir.listFiles()) {
			bytes += file.isDirectory() ? used(file) : file.length();
		}
		return bytes;
	}

	/** the string value of a field of a flat JSON object */
	private static String field(String json, String name) throws IOException {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
		if (!m.find()) {
			throw new IOException("no " + name + " given");
		}
		StringBuilder value = new StringBuilder();
		String s = m.group(1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				}
				else if (c == 'n' || c == 't' || c == 'r' || c == 'b' || c == 'f') {
					c = "\n\t\r\b\f".charAt("ntrbf".indexOf(c));
				}
			}
			value.append(c);
		}
		return value.toString();
	}

	/** a JSON string, with everything beyond ASCII escaped so that it may go into a header */
	private static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			}
			else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			}
			else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
