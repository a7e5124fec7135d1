/*
 * Names the status codes the native layer returns and converts between names, 32-bit codes and
 * enum values. Name lookups ignore case, and anything not listed maps to CI_EUNKNOWN.
 */
package com.soldalio.cipl;

public enum CiplError {

	CI_SOK("CI_SOK", 0),
	CI_SFALSE("CI_SFALSE", 1),

	/**
	 * Hex literals above 0x7FFFFFFF are negative ints, so every error code from here on has the
	 * sign bit set.
	 */
	CI_EPENDING("CI_EPENDING", 0x8000000A),
	CI_ENOTIMPL("CI_ENOTIMPL", 0x80004001),
	CI_ENOINTERFACE("CI_ENOINTERFACE", 0x80004002),
	CI_EPOINTER("CI_EPOINTER", 0x80004003),
	CI_EABORT("CI_EABORT", 0x80004004),
	CI_EFAIL("CI_EFAIL", 0x80004005),
	CI_EHANDLE("CI_EHANDLE", 0x80004006),
	CI_EUNEXPECTED("CI_EUNEXPECTED", 0x8000FFFF),
	CI_EACCESSDENIED("CI_EACCESSDENIED", 0x80070005),
	CI_EOUTOFMEMORY("CI_EOUTOFMEMORY", 0x8007000E),
	CI_EINVALIDARG("CI_EINVALIDARG", 0x80070057),
	CI_EPROPSETUNSUPPORTED("CI_EPROPSETUNSUPPORTED", 0x80070492),
	CI_EPROPIDUNSUPPORTED("CI_EPROPIDUNSUPPORTED", 0x80070490),
	CI_ELICENSE("CI_ELICENSE", 0x80040FFF),
	CI_EINPBUFTOOSMALL("CI_EINPBUFTOOSMALL", 0x80041200),
	CI_EOUTBUFTOOSMALL("CI_EOUTBUFTOOSMALL", 0x80041201),
	CI_EMODENOTSUPPORTED("CI_EMODENOTSUPPORTED", 0x80041202),
	CI_EBITSTREAM("CI_EBITSTREAM", 0x80041203),

	CI_EUNKNOWN("CI_EUNKNOWN", -1);

	private final String errname;
	private final int errcode;

	private CiplError(String errname, int errcode) {
		this.errname = errname;
		this.errcode = errcode;
	}

	public int errcode() {
		return errcode;
	}

	public String errname() {
		return errname;
	}

	public boolean succeeded() {
		// Only the top bit decides: CI_SFALSE (1) succeeds, while CI_EUNKNOWN (-1) fails like
		// every code with that bit set.
		return ((errcode & 0x80000000) == 0);
	}

	public boolean failed() {
		return !succeeded();
	}

	static public int getCode(String errname) {
		for (CiplError e : values()) {
			if ( e.errname.equalsIgnoreCase(errname) ) {
				return e.errcode;
			}
		}
		return CI_EUNKNOWN.errcode();
	}
	
	static public String getName(int errcode) {
		for (CiplError e : values()) {
			if ( e.errcode == errcode ) {
				return e.errname;
			}
		}
		return CI_EUNKNOWN.errname();
	}

	static public CiplError getError(String errname) {
		// A null or empty name counts as success, matching command results whose first element is
		// empty.
		if ( (errname == null) || (errname.length() == 0) ) {
			return CI_SOK ;
		}

		for (CiplError e : values()) {
			if ( e.errname.equalsIgnoreCase(errname) ) {
				return e;
			}
		}
		return CI_EUNKNOWN;
	}

	static public CiplError getError(int errcode) {
		for (CiplError e : values()) {
			if ( e.errcode == errcode ) {
				return e;
			}
		}
		// An unlisted code gives CI_EUNKNOWN, so the number itself is not kept.
		return CI_EUNKNOWN;
	}

}
