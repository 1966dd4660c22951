package com.galdevio.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen, and tags read with the vendor's server out of reach. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
	private static final byte[] UID = {0x04, 0x5a, (byte) 0xc1, 0x22, 0x31, 0x70, (byte) 0x80};
	private static final String URI = "https://www.tagvendor.example/t/ab12cd";
	private static final String OTIS = "{\"character\":\"otis\"}";

	@Test
	public void homeScreenShowsTheHeadingAndContinueCloses() throws Exception {
		Launcher launcher = Phone.open(new Intent(Intent.ACTION_MAIN));
		assertTrue(Phone.visible(launcher, R.id.dialog_heading));
		assertFalse(Phone.visible(launcher, R.id.interstitial_body));
		launcher.findViewById(R.id.continueBtn).performClick();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void theTagsOwnRecordShowsItsCharacter() throws Exception {
		byte[] salt = {UID[0], UID[1], UID[2], UID[3], UID[0], UID[1], UID[2], UID[3]};
		Launcher encrypted = Phone.open(Phone.tag(UID, URI, Phone.encrypt(OTIS, salt)));
		assertTrue(Phone.visible(encrypted, R.id.interstitial_body));
		assertFalse(Phone.visible(encrypted, R.id.dialog_heading));
		assertEquals("otis", Phone.picture(encrypted));

		assertEquals("otis", Phone.picture(Phone.open(Phone.tag(UID, URI, OTIS))));

		Launcher bare = Phone.open(Phone.tag(UID, URI, null));
		assertTrue(Phone.visible(bare, R.id.dialog_heading));
		assertFalse(Phone.visible(bare, R.id.interstitial_body));
	}

	@Test
	public void serverAdapterGivesNullOrAnEmptyListWhenTheRequestFails() {
		ServerAdapter server = new ServerAdapter(RuntimeEnvironment.getApplication(), "device-offline");
		assertNull(server.getTagFromAPI("otis01"));
		assertTrue(server.getProductsFromAPI("52,53").isEmpty());
	}
}
