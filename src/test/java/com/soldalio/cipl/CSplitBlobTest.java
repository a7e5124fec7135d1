/*
 * Exercises CSplitBlob, which splits text into rows on newlines and columns on tabs, optionally
 * undoing escapes, and CiplError's lookups between names, codes and success states.
 */
package com.soldalio.cipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine's reply format: rows, columns, escapes, and the error names beside it. */
public class CSplitBlobTest {

	@Test
	public void rowsAndColumnsKeepEmptyTrailingColumnsButNotTheLastNewline() {
		// The rows are "a\tb\t" and "c". The trailing tab gives an empty third column, and the
		// final newline adds no row. Cells and rows past the end give null, and columns for a
		// missing row give 0.
		CSplitBlob blob = new CSplitBlob("a\tb\t\nc\n");
		assertTrue(blob.isArray());
		assertEquals(2, blob.getNumberRows());
		assertEquals(3, blob.getNumberCols(0));
		assertEquals("", blob.getItem(0, 2));
		assertEquals("c", blob.getItem(1, 0));
		assertNull(blob.getItem(1, 1));
		assertNull(blob.getRow(2));
		assertEquals(0, blob.getNumberCols(5));

		// isArray is true for the two-row blob above and false for this single row.
		CSplitBlob single = new CSplitBlob("x\ty");
		assertFalse(single.isArray());
		assertEquals(1, single.getNumberRows());
		assertEquals("y", single.getItem(0, 1));
	}

	@Test
	public void escapesAreUndoneOnceOnlyWithAnEscapeCharacter() {
		// The escaped tab inside the first cell does not split it; only the unescaped tab
		// separates the two columns.
		CSplitBlob blob = new CSplitBlob("a\\tb\t\\\\n\\n", '\\');
		assertEquals(2, blob.getNumberCols(0));
		assertEquals("a\tb", blob.getItem(0, 0));
		assertEquals("\\n\n", blob.getItem(0, 1)); // an escaped escape character, then n
		// Without an escape character, backslash sequences stay as they are.
		assertEquals("a\\tb", new CSplitBlob("a\\tb").getItem(0, 0));
		assertEquals("1\t2", CSplitBlob.unescapeString("1%t2", '%'));
		assertEquals("1%t2%\n%%", CSplitBlob.unescapeString("1%%t2%%%n%%%%", '%'));
		// The character 0 turns unescaping off.
		assertEquals("1%t2", CSplitBlob.unescapeString("1%t2", (char) 0));
	}

	@Test
	public void aNullBlobHasNoRows() {
		CSplitBlob blob = new CSplitBlob(null);
		assertEquals(0, blob.getNumberRows());
		assertFalse(blob.isArray());
		assertEquals(0, blob.getNumberCols(0));
	}

	@Test
	public void errorNamesAndCodesMapBothWays() {
		// Name lookup ignores case. Empty and null names give CI_SOK, and unknown names give
		// CI_EUNKNOWN.
		assertEquals(CiplError.CI_SOK, CiplError.getError(""));
		assertEquals(CiplError.CI_SOK, CiplError.getError((String) null));
		assertEquals(CiplError.CI_ELICENSE, CiplError.getError("ci_elicense"));
		assertEquals(CiplError.CI_EUNKNOWN, CiplError.getError("CI_NOPE"));
		assertEquals(CiplError.CI_EFAIL, CiplError.getError(0x80004005));
		assertEquals("CI_EINVALIDARG", CiplError.getName(0x80070057));
		assertEquals("CI_EUNKNOWN", CiplError.getName(12345));
		// An unknown name gives -1 from getCode, while an unknown code gives the name
		// "CI_EUNKNOWN" from getName.
		assertEquals(0x80040FFF, CiplError.getCode("CI_ELICENSE"));
		assertEquals(-1, CiplError.getCode("nothing"));
		// CI_SFALSE counts as succeeded; CI_EPENDING counts as failed.
		assertTrue(CiplError.CI_SFALSE.succeeded());
		assertTrue(CiplError.CI_EUNKNOWN.failed());
		assertTrue(CiplError.CI_EPENDING.failed());
	}
}
