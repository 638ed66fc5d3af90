/*
 * Stand-in for the carrier's central server, which can't be had here: the SOAP service in front of SQL Server
 * (port 80, /wsjson/serviciotablets.asmx, Consulta1/Consulta2 with the SQL in Parametro, answering the DataSet XML).
 * The database is H2 in SQL Server mode, one in memory per start, made from central.sql beside this file.
 * The SQL is run as the app sends it; what H2 lacks of SQL Server is bridged in traducir() and ejecutarLote().
 * It also stands in for the mail service (/wsjson/serviciojson.asmx/EnviarEmail...): the mail is composed from the
 * database and written to the folder correo/ under its data folder; and for the photo service (port 8082,
 * /servinformacion/rest/tufotoreceptor/receive): the posted image is saved under fotos/ at its path and name.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorCentral {

	private static final String NS = "http://WSA/2GENERAGUIA8/";
	private static final AtomicInteger bases = new AtomicInteger();
	private static final DateTimeFormatter FECHA_NET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private static final DateTimeFormatter FECHA_NET_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

	final Connection db;
	final File carpeta;
	private final HttpServer http, fotos;
	/** Tipo de cada nombre de columna (en minúsculas), para dar a ISNULL y CASE los tipos de SQL Server. */
	private final Map<String, String> tipos = new HashMap<String, String>();

	public ServidorCentral(String host, int puerto, File carpeta) throws Exception {
		this.carpeta = carpeta;
		db = new org.h2.Driver().connect("jdbc:h2:mem:central" + bases.incrementAndGet()
				+ ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new Properties());
		try (InputStream in = ServidorCentral.class.getResourceAsStream("central.sql");
				Statement st = db.createStatement()) {
			for (String sentencia : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sentencia.isBlank()) {
					st.execute(sentencia);
				}
			}
			st.execute("set schema central");
			try (ResultSet rs = st.executeQuery("select lower(column_name), data_type from INFORMATION_SCHEMA.COLUMNS")) {
				while (rs.next()) {
					tipos.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress(host, puerto), 0);
		http.createContext("/wsjson/serviciotablets.asmx", this::atenderSoap);
		http.createContext("/wsjson/serviciojson.asmx/", this::atenderCorreo);
		http.start();
		fotos = HttpServer.create(new InetSocketAddress(host, 8082), 0);
		fotos.createContext("/servinformacion/rest/tufotoreceptor/receive", this::atenderFoto);
		fotos.start();
	}

	public void detener() {
		http.stop(0);
		fotos.stop(0);
		try {
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		new ServidorCentral(host, 80, new File(args.length > 1 ? args[1] : "servidor-datos"));
		System.out.println("Servidor central en " + host + ":80");
	}

	/* ---------- SOAP ---------- */

	private void atenderSoap(HttpExchange ex) throws IOException {
		String operacion = "Consulta2";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element body = (Element) dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
					.getElementsByTagNameNS("*", "Body").item(0);
			Element metodo = primerElemento(body);
			operacion = metodo.getLocalName();
			String sql = metodo.getElementsByTagNameNS("*", "Parametro").item(0).getTextContent();
			String resultado = ejecutarLote(sql);
			responder(ex, 200, "<" + operacion + "Response xmlns=\"" + NS + "\"><" + operacion + "Result>" + escapar(resultado)
					+ "</" + operacion + "Result></" + operacion + "Response>");
		} catch (Exception e) {
			responder(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escapar(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>");
		}
	}

	private static void responder(HttpExchange ex, int codigo, String cuerpo) throws IOException {
		enviar(ex, codigo, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ cuerpo + "</soap:Body></soap:Envelope>");
	}

	private static void enviar(HttpExchange ex, int codigo, String tipo, String cuerpo) throws IOException {
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
		ex.sendResponseHeaders(codigo, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element primerElemento(Node padre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Petición SOAP sin método");
	}

	static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/* ---------- Fotos ---------- */

	/** {"parameters": {id, proceso, subproceso, name, img (base64), path (folders split by \\)}}: saves the image, answers img and message. */
	private void atenderFoto(HttpExchange ex) throws IOException {
		String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String ruta = textoJson(cuerpo, "path").replace('\\', '/') + "/" + textoJson(cuerpo, "name");
		File archivo = new File(new File(carpeta, "fotos"), ruta);
		archivo.getParentFile().mkdirs();
		Files.write(archivo.toPath(), Base64.getMimeDecoder().decode(textoJson(cuerpo, "img")));
		enviar(ex, 200, "application/json", "{\"img\":\"" + ruta + "\",\"message\":\"Foto recibida (" + archivo.length() + " bytes)\"}");
	}

	/** The value of a JSON string member (the escapes JSON allows resolved). */
	private static String textoJson(String json, String clave) {
		Matcher m = Pattern.compile("\"" + clave + "\"\\s*:\\s*\"((?:[^\"\\\\]++|\\\\.)*+)\"").matcher(json);
		if (!m.find()) {
			throw new IllegalArgumentException("Falta " + clave);
		}
		return Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1)).replaceAll(r -> {
			String e = r.group(1);
			if (e.length() > 1) {
				return Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(e.substring(1), 16)));
			}
			int control = "nrtbf".indexOf(e.charAt(0));
			return Matcher.quoteReplacement(String.valueOf(control >= 0 ? "\n\r\t\b\f".charAt(control) : e.charAt(0)));
		});
	}

	/* ---------- Correo ---------- */

	/** EnviarEmailActualizar23 (usuario, email): the guías the user loaded today; EnviarEmailResumen (codigo, email): today's documents read in batch.
	 * Answers 00 when the mail is written, 01 when the email is not an address. */
	private synchronized void atenderCorreo(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String par : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
			String[] kv = par.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String metodo = ex.getRequestURI().getPath().replaceFirst(".*/", "");
		String asunto, sql, clave;
		if (metodo.equals("EnviarEmailActualizar23")) {
			asunto = "Guias cargadas hoy por " + q.get("usuario");
			sql = "select a.Id, a.Cod_Regional, a.Cod_FormaPago, a.Cons_GuiasU, a.Num_Unidades, b.Nom_Destinatario from T0400223 a"
					+ " left join T0400029 b on a.Cod_Regional = b.Cod_Regional and a.Cod_FormaPago = b.Cod_FormaPago and a.Cons_GuiasU = b.Cons_GuiasU"
					+ " where a.Cod_Usr_Mod = ? and a.Fec_Captura = CAST(CURRENT_DATE AS TIMESTAMP) order by a.Id, a.Hora";
			clave = q.get("usuario");
		} else if (metodo.equals("EnviarEmailResumen")) {
			asunto = "Resumen de unidades leidas hoy por " + q.get("codigo");
			sql = "select Num_Documento, Num_Unidades from T0400311 where Cod_Nomina_Mod = ? and Fec_Modifica = CAST(CURRENT_DATE AS TIMESTAMP) order by 1";
			clave = q.get("codigo");
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		if (!String.valueOf(q.get("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			responderCorreo(ex, "01");
			return;
		}
		StringBuilder correo = new StringBuilder("Para: " + q.get("email") + "\nAsunto: " + asunto + "\n\n");
		try (PreparedStatement ps = preparar(db, sql, clave); ResultSet rs = ps.executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int c = 1; c <= n; c++) {
					correo.append(c > 1 ? " | " : "").append(rs.getString(c));
				}
				correo.append('\n');
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
		File buzon = new File(carpeta, "correo");
		buzon.mkdirs();
		Files.writeString(new File(buzon, metodo + "-" + System.nanoTime() + ".txt").toPath(), correo);
		responderCorreo(ex, "00");
	}

	/** The mail service's answer: a .NET string holding its code. */
	private static void responderCorreo(HttpExchange ex, String codigo) throws IOException {
		enviar(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + codigo + "</string>");
	}

	/* ---------- Lote de T-SQL ---------- */

	/** Runs a T-SQL batch and answers its result sets as a .NET DataSet (Table, Table1, ...). */
	synchronized String ejecutarLote(String lote) throws SQLException {
		List<String> tablas = new ArrayList<String>();
		ejecutarBloque(traducir(lote), tablas);
		String filas = String.join("", tablas);
		return filas.isEmpty() ? "<NewDataSet />" : "<NewDataSet>" + filas + "</NewDataSet>";
	}

	private static final Pattern PALABRA = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/** Executes the statements of a block: IF [NOT] EXISTS (...) BEGIN ... END [ELSE ...], EXEC and plain statements. */
	private void ejecutarBloque(String sql, List<String> tablas) throws SQLException {
		int i = 0;
		while ((i = saltarEspacios(sql, i)) < sql.length()) {
			String palabra = palabraEn(sql, i);
			if (palabra.equalsIgnoreCase("if")) {
				int j = saltarEspacios(sql, i + 2);
				boolean negado = palabraEn(sql, j).equalsIgnoreCase("not");
				if (negado) {
					j = saltarEspacios(sql, j + 3);
				}
				j = saltarEspacios(sql, j + "exists".length());
				int fin = cierre(sql, j);
				boolean existe;
				try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql.substring(j + 1, fin))) {
					existe = rs.next();
				}
				int[] entonces = bloque(sql, fin + 1);
				int siguiente = saltarEspacios(sql, entonces[2]);
				int[] sino = null;
				if (palabraEn(sql, siguiente).equalsIgnoreCase("else")) {
					sino = bloque(sql, siguiente + 4);
					siguiente = sino[2];
				}
				if (existe != negado) {
					ejecutarBloque(sql.substring(entonces[0], entonces[1]), tablas);
				} else if (sino != null) {
					ejecutarBloque(sql.substring(sino[0], sino[1]), tablas);
				}
				i = siguiente;
			} else if (palabra.equalsIgnoreCase("begin")) {
				int[] b = bloque(sql, i);
				ejecutarBloque(sql.substring(b[0], b[1]), tablas);
				i = b[2];
			} else {
				int fin = finSentencia(sql, i);
				ejecutarSentencia(sql.substring(i, fin).trim(), tablas);
				i = fin;
			}
		}
	}

	/** A block from position i: BEGIN ... END or one statement; {start, end, next position}. */
	private int[] bloque(String sql, int i) {
		i = saltarEspacios(sql, i);
		if (palabraEn(sql, i).equalsIgnoreCase("begin")) {
			int nivel = 0;
			for (int j = i; j < sql.length(); ) {
				char c = sql.charAt(j);
				if (c == '\'') {
					j = finLiteral(sql, j);
					continue;
				}
				String p = palabraSuelta(sql, j);
				if (!p.isEmpty()) {
					if (p.equalsIgnoreCase("begin") || p.equalsIgnoreCase("case")) {
						nivel++;
					} else if (p.equalsIgnoreCase("end") && --nivel == 0) {
						return new int[] { i + 5, j, j + 3 };
					}
					j += p.length();
				} else {
					j++;
				}
			}
			throw new IllegalArgumentException("BEGIN sin END");
		}
		int fin = finSentencia(sql, i);
		return new int[] { i, fin, fin };
	}

	/** End of the statement that starts at i: the next top-level statement keyword (T-SQL needs no ';'). */
	private int finSentencia(String sql, int i) {
		int nivel = 0, casos = 0;
		boolean insertSinValues = palabraEn(sql, i).equalsIgnoreCase("insert");
		String anterior = "";
		for (int j = i + palabraEn(sql, i).length(); j < sql.length(); ) {
			char c = sql.charAt(j);
			if (c == '\'') {
				j = finLiteral(sql, j);
				continue;
			}
			if (c == '(') {
				nivel++;
			} else if (c == ')') {
				nivel--;
			} else if (c == ';' && nivel == 0) {
				return j + 1;
			}
			String p = palabraSuelta(sql, j);
			if (!p.isEmpty()) {
				String w = p.toLowerCase(Locale.ROOT);
				if (w.equals("case")) {
					casos++;
				} else if (w.equals("end") && casos > 0) {
					casos--;
					w = "";
				}
				if (nivel == 0 && casos == 0) {
					if (w.equals("values")) {
						insertSinValues = false;
					}
					boolean inicio = w.matches("insert|update|delete|exec|execute|if|begin|end|else")
							|| w.equals("select") && !insertSinValues && !anterior.matches("union|all|except|intersect");
					if (inicio) {
						return j;
					}
					anterior = w;
				}
				j += p.length();
			} else {
				j++;
			}
		}
		return sql.length();
	}

	private static final Pattern EXEC = Pattern.compile("(?is)exec(?:ute)?\\s+(?:\\w+\\.)*(\\w+)\\s*(.*)");

	private void ejecutarSentencia(String sql, List<String> tablas) throws SQLException {
		if (sql.isEmpty() || sql.equals(";")) {
			return;
		}
		Matcher exec = EXEC.matcher(sql);
		if (exec.matches()) {
			Procedimientos.ejecutar(db, exec.group(1), exec.group(2).trim().split("\\s*,\\s*"));
			return;
		}
		try (Statement st = db.createStatement()) {
			if (st.execute(sql)) {
				try (ResultSet rs = st.getResultSet()) {
					tablas.add(tablaXml(rs, nombresEscritos(sql), tablas.isEmpty() ? "Table" : "Table" + tablas.size()));
				}
			}
		}
	}

	/** The result set as DataSet rows; a null column has no element, dates as .NET writes them. */
	private static String tablaXml(ResultSet rs, List<String> escritos, String nombre) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		String[] etiquetas = new String[n];
		for (int c = 1; c <= n; c++) {
			String e = md.getColumnLabel(c);
			if (escritos != null && escritos.size() == n && escritos.get(c - 1) != null) {
				e = escritos.get(c - 1);
			}
			etiquetas[c - 1] = e == null || e.isEmpty() ? "Column" + c : e;
		}
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			sb.append('<').append(nombre).append('>');
			for (int c = 1; c <= n; c++) {
				Object v = rs.getObject(c);
				if (v == null) {
					continue;
				}
				String texto;
				if (v instanceof Timestamp) {
					Timestamp t = (Timestamp) v;
					texto = t.toLocalDateTime().atZone(ZoneId.systemDefault()).format(t.getNanos() == 0 ? FECHA_NET : FECHA_NET_MS);
				} else if (v instanceof BigDecimal) {
					texto = ((BigDecimal) v).toPlainString();
				} else {
					texto = v.toString();
				}
				sb.append('<').append(etiquetas[c - 1]).append('>').append(escapar(texto)).append("</").append(etiquetas[c - 1]).append('>');
			}
			sb.append("</").append(nombre).append('>');
		}
		return sb.toString();
	}

	private static final Pattern COLUMNA = Pattern.compile("(?:\\w+\\.)?(\\w+)");

	/** SQL Server names a bare column as it is typed in the query; H2 by its definition. Null where not a bare column. */
	static List<String> nombresEscritos(String sql) {
		Matcher m = Pattern.compile("(?is)^\\s*select\\s+(?:distinct\\s+)?(?:top\\s+\\d+\\s+)?").matcher(sql);
		if (!m.find()) {
			return null;
		}
		List<String> nombres = new ArrayList<String>();
		int nivel = 0, inicio = m.end();
		for (int j = inicio; j <= sql.length(); j++) {
			char c = j < sql.length() ? sql.charAt(j) : ',';
			if (c == '\'') {
				j = finLiteral(sql, j) - 1;
				continue;
			}
			boolean from = nivel == 0 && j < sql.length() && palabraEn(sql, j).equalsIgnoreCase("from")
					&& Character.isWhitespace(sql.charAt(j - 1));
			if (c == '(') {
				nivel++;
			} else if (c == ')') {
				nivel--;
			} else if (nivel == 0 && (c == ',' || from || j == sql.length())) {
				String item = sql.substring(inicio, j).trim();
				if (item.contains("*")) {
					return null;
				}
				Matcher col = COLUMNA.matcher(item);
				nombres.add(col.matches() ? col.group(1) : null);
				inicio = j + 1;
				if (from || j == sql.length()) {
					return nombres;
				}
			}
		}
		return nombres;
	}

	/* ---------- Puente T-SQL -> H2 ---------- */

	private static final Pattern ISNULL = Pattern.compile("(?i)isnull\\s*\\(\\s*((?:\\w+\\.)?(\\w+))\\s*,\\s*('[^']*'|-?\\d+(?:\\.\\d+)?)\\s*\\)");

	/** SQL Server's value of '' as a datetime. */
	private static final String FECHA_VACIA = "TIMESTAMP '1900-01-01 00:00:00'";

	private static final Pattern CASE_VACIO = Pattern.compile("(?i)then\\s+''\\s+else\\s+((?:\\w+\\.)?(\\w+))\\s+end");

	/** What H2 lacks of SQL Server, bridged: the app's SQL stays as it is sent. */
	String traducir(String sql) {
		String s = Pattern.compile("(?i)\\b(central|recursoshumanos)\\.dbo\\.").matcher(sql).replaceAll(r -> r.group(1).toLowerCase(Locale.ROOT) + ".");
		// fecha dd/mm/yyyy (estilo 103): comparada o guardada como datetime, es el día a medianoche
		s = Pattern.compile("(?i)convert\\s*\\(\\s*n?varchar\\s*\\(\\s*\\d+\\s*\\)\\s*,\\s*getdate\\(\\)\\s*(?:-\\s*(\\d+)\\s*)?,\\s*103\\s*\\)").matcher(s)
				.replaceAll(r -> "CAST(DATEADD(DAY, -" + (r.group(1) == null ? "0" : r.group(1)) + ", CURRENT_DATE) AS TIMESTAMP)");
		s = s.replaceAll("(?i)convert\\s*\\(\\s*n?varchar\\s*\\(\\s*\\d+\\s*\\)\\s*,\\s*getdate\\(\\)\\s*,\\s*108\\s*\\)", "FORMATDATETIME(LOCALTIMESTAMP, 'HH:mm:ss')");
		s = s.replaceAll("(?i)convert\\s*\\(\\s*smalldatetime\\s*,", "CONVERT(DATETIME,");
		s = s.replaceAll("(?i)getdate\\s*\\(\\s*\\)", "LOCALTIMESTAMP");
		s = s.replaceAll("(?i)\\bstuff\\s*\\(", "INSERT(");
		s = s.replaceAll("(?i)\\bas\\s+char\\s*\\)", "AS VARCHAR(30))");
		s = s.replaceAll("(\\w+)\\s*\\+=\\s*", "$1 = $1 + ");
		s = Pattern.compile("'(\\d{1,2})/(\\d{1,2})/(\\d{4})\\s*'").matcher(s)
				.replaceAll(r -> String.format("'%s-%02d-%02d'", r.group(3), Integer.parseInt(r.group(2)), Integer.parseInt(r.group(1))));
		s = s.replaceAll("(?i)\\bdelete\\s+(?!from\\b)", "DELETE FROM ");
		// un '' frente a una fecha es 1900-01-01, en CASE como en ISNULL (que toma el tipo de su primer argumento)
		s = CASE_VACIO.matcher(s).replaceAll(r -> Matcher.quoteReplacement(tipo(r.group(2)).startsWith("TIMESTAMP")
				? "then " + FECHA_VACIA + " else " + r.group(1) + " end" : r.group()));
		return ISNULL.matcher(s).replaceAll(r -> {
			String tipo = tipo(r.group(2));
			String valor = r.group(3);
			if (tipo.contains("CHAR") && !valor.startsWith("'")) {
				valor = "'" + valor + "'";
			} else if (tipo.startsWith("TIMESTAMP") && valor.equals("''")) {
				valor = FECHA_VACIA;
			}
			return Matcher.quoteReplacement("COALESCE(" + r.group(1) + ", " + valor + ")");
		});
	}

	/** The SQL type of a column name of the schema, "" when unknown. */
	private String tipo(String columna) {
		return tipos.getOrDefault(columna.toLowerCase(Locale.ROOT), "");
	}

	/* ---------- utilidades de texto SQL ---------- */

	private static int saltarEspacios(String s, int i) {
		while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ';')) {
			i++;
		}
		return i;
	}

	private static String palabraEn(String s, int i) {
		Matcher m = PALABRA.matcher(s);
		return i < s.length() && m.find(i) && m.start() == i ? m.group() : "";
	}

	/** The word that starts at i, "" when i is inside a word or a qualified name. */
	private static String palabraSuelta(String s, int i) {
		char antes = i == 0 ? ' ' : s.charAt(i - 1);
		return Character.isLetterOrDigit(antes) || antes == '_' || antes == '.' ? "" : palabraEn(s, i);
	}

	private static int finLiteral(String s, int i) {
		for (int j = i + 1; j < s.length(); j++) {
			if (s.charAt(j) == '\'') {
				if (j + 1 < s.length() && s.charAt(j + 1) == '\'') {
					j++;
				} else {
					return j + 1;
				}
			}
		}
		return s.length();
	}

	/** Position of the ')' that closes the '(' at i. */
	private static int cierre(String s, int i) {
		int nivel = 0;
		for (int j = i; j < s.length(); j++) {
			char c = s.charAt(j);
			if (c == '\'') {
				j = finLiteral(s, j) - 1;
			} else if (c == '(') {
				nivel++;
			} else if (c == ')' && --nivel == 0) {
				return j;
			}
		}
		throw new IllegalArgumentException("Paréntesis sin cerrar");
	}

	/** A query with parameters, for the stand-in's own SQL. */
	static PreparedStatement preparar(Connection db, String sql, Object... valores) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < valores.length; i++) {
			ps.setObject(i + 1, valores[i]);
		}
		return ps;
	}
}
