/*
 * Splits a text blob into rows on newlines and columns on tabs, and unescapes fields when an
 * escape character is given. The constructor does all the parsing through split. The accessors and
 * print only read the arrays that split fills, and a null blob leaves no rows.
 */
package com.soldalio.cipl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSplitBlob {
	private String m_rows[] = null;
	private String m_cols[][] = null;
	
	private int m_numberRows = 0;	
	private boolean m_isArray = false;

	private String m_blob = null;
	private char m_escape = 0;
	
	public CSplitBlob(String blob, char escape) {
		split(blob, escape);
	}

	public CSplitBlob(String blob) {
		this(blob, (char)0);
	}

	public boolean isArray() {
		return m_isArray;
	}

	public int getNumberRows() {
		return m_numberRows;
	}

	public int getNumberCols(int row) {
		if ((m_cols != null) && (row < m_numberRows)) {
			return m_cols[row].length;
		};
		return 0;
	}

	public String getRow(int row) {		
		if (row >= m_numberRows) {
			return null;
		}
		return m_rows[row];
	}

	public String getItem(int row, int col) {
		// A row past the end gives null, and so does a null blob, because m_numberRows is then 0.
		if ( (row >= m_numberRows) || (col >= m_cols[row].length) ) {
			return null;
		}
		return m_cols[row][col];
	}
	
	public void print() {
		if (m_rows == null)
			return;
		for (int i=0; i<m_numberRows; i++) {
			if (m_isArray) {
				System.out.print("["+i+"] ");
			}
			
			for (int j=0; j<m_cols[i].length; j++) {
				if (j != 0) {
					System.out.print(" ");
				}
				System.out.print("\""+m_cols[i][j]+"\"");
			}
			System.out.print("\n");
		}
	}
	
	public static String unescapeString(String text, char escape) {
		if ( (escape != 0) && (text.indexOf(escape) >= 0) ) {		
			String escapePattern = String.format("\\u%04x", (int)escape);
			// One pass from the left undoes each escape once: escape+t, escape+n and a doubled
			// escape character give a tab, a newline and the escape character.
			Matcher m = Pattern.compile(escapePattern+"([tn]|"+escapePattern+")").matcher(text);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String c = m.group(1);
				// quoteReplacement stops a backslash or dollar escape character from being read as
				// a group reference.
				m.appendReplacement(sb, Matcher.quoteReplacement(c.equals("t") ? "\t" : c.equals("n") ? "\n" : c));
			}
			m.appendTail(sb);
			text = sb.toString();
		}
		return text;
	}
	
	private int split(String blob, char escape) {		
		int rows = 0;

		m_blob = blob;
		m_escape = escape;
		
		if (blob == null) {
			m_rows = null;
			m_cols = null;
			m_isArray = false;
			return rows;
		}
		
		m_isArray = (blob.indexOf('\n') >= 0);
		// A positive limit keeps trailing empty strings, so a final newline leaves an empty last
		// element.
		m_rows = blob.split("\n", 65535);
		m_numberRows = m_rows.length;
		// "a\tb\nc\n" splits into three elements, and dropping the empty last one gives two rows.
		// "" still gives one row with one empty column.
		if (blob.length() > 0 && blob.charAt(blob.length()-1) == '\n') {
			m_numberRows--;
		}

		m_cols = new String[m_numberRows][];
		
		for (int row=0; row<m_numberRows; row++) {
			m_cols[row] = m_rows[row].split("\t", 65535);

			// Unescaping runs after the tab split, so an escaped tab stays inside its field
			// instead of starting a new column.
			if ( (escape != 0) && (m_rows[row].indexOf(escape) >= 0) ) {
				for (int col=0; col<m_cols[row].length; col++) {
					if ( m_cols[row][col].indexOf(escape) >= 0) {
						m_cols[row][col] = unescapeString(m_cols[row][col], escape);
					}
				}
			}
		}

		rows = m_numberRows;
		
		return rows;
	}
}
