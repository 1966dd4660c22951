package com.galdevio.interceptor;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An NFC Forum text record: a status byte (bit 7 set for UTF-16, bits 0 to 5 the language code's length),
 * the language code, then the text.
 */
public class TextRecord {
	private final String text;
	
	private TextRecord(String text) {
		this.text = text;
	}
	
	public static boolean isText(NdefRecord record) {
		return record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
	}
	
	public static TextRecord parse(NdefRecord record) {
		byte[] payload = record.getPayload();
		Charset encoding = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
		int languageLength = payload[0] & 0x3F;
		return new TextRecord(new String(payload, 1 + languageLength, payload.length - 1 - languageLength, encoding));
	}
	
	public String getText() {
		return text;
	}
}
