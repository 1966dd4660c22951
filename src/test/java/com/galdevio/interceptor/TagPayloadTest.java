package com.galdevio.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefRecord;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that a tag's records rest on: text encodings, URI prefixes, the payload's salt. */
@RunWith(RobolectricTestRunner.class)
public class TagPayloadTest {

	private static NdefRecord wellKnown(byte[] type, byte[] head, byte[] body) {
		byte[] payload = new byte[head.length + body.length];
		System.arraycopy(head, 0, payload, 0, head.length);
		System.arraycopy(body, 0, payload, head.length, body.length);
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, type, new byte[0], payload);
	}

	@Test
	public void textRecordIsDecodedAsItsStatusByteSays() {
		NdefRecord utf8 = wellKnown(NdefRecord.RTD_TEXT, new byte[] {0x05, 'f', 'r', '-', 'C', 'A'}, "ça va".getBytes(StandardCharsets.UTF_8));
		NdefRecord utf16 = wellKnown(NdefRecord.RTD_TEXT, new byte[] {(byte) 0x82, 'e', 'n'}, "otis".getBytes(StandardCharsets.UTF_16BE));
		assertTrue(TextRecord.isText(utf8));
		assertEquals("ça va", TextRecord.parse(utf8).getText());
		assertEquals("otis", TextRecord.parse(utf16).getText());
		assertFalse(TextRecord.isText(NdefRecord.createUri("https://www.tagvendor.example/t/otis01")));
	}

	@Test
	public void uriRecordExpandsItsPrefixAndReadsAbsoluteUris() {
		NdefRecord prefixed = wellKnown(NdefRecord.RTD_URI, new byte[] {0x02}, "tagvendor.example/t/otis01".getBytes(StandardCharsets.UTF_8));
		NdefRecord absolute = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "https://www.tagvendor.example/t/joker01".getBytes(StandardCharsets.UTF_8), new byte[0], new byte[0]);
		assertTrue(UriRecord.isUri(prefixed));
		assertEquals("https://www.tagvendor.example/t/otis01", UriRecord.parse(prefixed).getUri().toString());
		assertTrue(UriRecord.isUri(absolute));
		assertEquals("joker01", UriRecord.parse(absolute).getUri().getLastPathSegment());
		assertFalse(UriRecord.isUri(NdefRecord.createTextRecord("en", "otis01")));
	}

	@Test
	public void payloadDecryptsOnlyOnceItsSaltIsSet() throws Exception {
		byte[] salt = {0x04, 0x5a, 0x1c, 0x22, 0x04, 0x5a, 0x1c, 0x22};
		String payload = Phone.encrypt("{\"character\":\"otis\"}", salt);
		DesEncrypter encrypter = new DesEncrypter(GlobalData.PAYLOAD_PASSPHRASE);
		assertThrows(Exception.class, () -> encrypter.decrypt(payload));
		encrypter.setSalt(salt);
		assertEquals("{\"character\":\"otis\"}", encrypter.decrypt(payload));
	}
}
