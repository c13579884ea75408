/*
 * Parses compact yyyyMMdd'T'HHmmss timestamps: values ending in Z are read as UTC, and all others
 * in the default time zone.
 */
package com.renroro.filecontrolmanager.bt.connect.parser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BtDateFormatter extends SimpleDateFormat {
	private static final long serialVersionUID = 4078107457930075852L;

	private DateFormat isoFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
	private DateFormat utcFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");

	public BtDateFormatter() {
		utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public Date parse(String source) throws ParseException {
		// Null or blank input gives null instead of a ParseException.
		if (source==null || "".equals(source.trim())) return null;

		if(source.endsWith("Z")) {
			// Every Z is replaced with "UTC" so the zone-suffixed pattern can read the trailing
			// zone.
			source = source.replaceAll("Z", "UTC");
			return (Date) (utcFormatter.parseObject(source));
		}
		else {
			return (Date) (isoFormatter.parseObject(source));
		}
	}
}
