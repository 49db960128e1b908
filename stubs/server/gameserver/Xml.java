package gameserver;

import java.util.List;
import java.util.Map;

/**
 * Part of the game server stand-in: compact XML replies (no whitespace between elements, as
 * XDataRow and XDataTable need).
 */
public class Xml {

	/** A reply with only a status: code, then the extra key/value pairs. */
	public static String status(String code, String... extra) {
		return "<r>" + statusElement(code, extra) + "</r>";
	}

	/** A one-row reply: status, then the columns in result_data. */
	public static String row(String code, Map<String, String> columns, String... extra) {
		return "<r>" + statusElement(code, extra) + "<result_data>" + columns(columns) + "</result_data></r>";
	}

	/** A table reply: status, then one result_row per row. */
	public static String table(String code, List<? extends Map<String, String>> rows, String... extra) {
		StringBuilder b = new StringBuilder("<r>").append(statusElement(code, extra));
		for (Map<String, String> row : rows) {
			b.append("<result_row>").append(columns(row)).append("</result_row>");
		}
		return b.append("</r>").toString();
	}

	private static String statusElement(String code, String... extra) {
		StringBuilder b = new StringBuilder("<result_status><code>").append(escape(code)).append("</code>");
		for (int i = 0; i + 1 < extra.length; i += 2) {
			b.append('<').append(extra[i]).append('>').append(escape(extra[i + 1])).append("</").append(extra[i]).append('>');
		}
		return b.append("</result_status>").toString();
	}

	private static String columns(Map<String, String> row) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> c : row.entrySet()) {
			b.append('<').append(c.getKey()).append('>').append(escape(c.getValue())).append("</").append(c.getKey()).append('>');
		}
		return b.toString();
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
