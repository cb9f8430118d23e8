/*
 * Reads the rows of a CSV file through a CSV JDBC driver on the folder and can turn them into the
 * current question's answer options. loaddb checks that the file exists, builds a SELECT with the
 * where clause appended as given, and copies every column of every row as a string. loadans feeds
 * those rows to the question.
 */
package ims.script;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import cms.server.content.RequestContent;
import cms.server.objects.WebUserAdmin;
import ims.objects.WebQuestion;
import ims.structs.IMSAnswer;

/**
 * A CSV table, &lt;db&gt;.csv in the project's folder, read with the script's where clause as given.
 */
public class CSVDbImpl {
	private final File folder;
	private final String db;

	public CSVDbImpl(File folder, String db) {
		this.folder = folder;
		this.db = db;
	}

	public String[][] loaddb(String where, WebUserAdmin user, ScriptJavaCall sjc) throws ScriptRunException {
		if (!new File(folder, db + ".csv").isFile())
			throw new ScriptRunException(sjc, sjc.getRq().RES.get("ims.script.CSVDbImpl.notable", db));
		// A null or blank where selects every row, so db "brands" gives SELECT * FROM brands.
		String sql = "SELECT * FROM " + db + (where == null || where.trim().length() == 0 ? "" : " WHERE " + where);
		try (Connection c = DriverManager.getConnection("jdbc:relique:csv:" + folder.getPath());
				Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			List<String[]> rows = new ArrayList<>();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[columns];
				// JDBC numbers columns from 1, hence i + 1.
				for (int i = 0; i < columns; i++) row[i] = rs.getString(i + 1);
				rows.add(row);
			}
			return rows.toArray(new String[0][]);
		} catch (SQLException e) {
			throw new ScriptRunException(sjc, sjc.getRq().RES.get("ims.script.CSVDbImpl.query", sql, e.getMessage()));
		}
	}

	/** The rows (code, text) become the current question's answer options. */
	public void loadans(RequestContent rq, String where, ScriptJavaCall sjc) throws ScriptRunException {
		String[][] rows = loaddb(where, rq.getUser(), sjc);
		WebQuestion q = sjc.getQuestion();
		q.answers.clear();
		// The first column, trimmed, must parse as an int code, or NumberFormatException is
		// thrown; a row with one column gets empty text.
		for (String[] row : rows) q.answers.add(new IMSAnswer(Integer.parseInt(row[0].trim()), row.length > 1 ? row[1] : ""));
	}
}
