package com.galdevio.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tags that the vendor's server knows, through its replacement (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
	private static Process vendor;

	@BeforeClass
	public static void startVendor() throws Exception {
		vendor = Phone.startVendor();
	}

	@AfterClass
	public static void stopVendor() throws InterruptedException {
		vendor.destroy();
		vendor.waitFor();
	}

	private static Intent tagIntent(String code) {
		return Phone.tag(UID, "https://www.tagvendor.example/t/" + code, null);
	}

	private static Launcher tap(String code) throws InterruptedException {
		return Phone.open(tagIntent(code));
	}

	@Test
	public void characterTagShowsItsCharacterAndBecomesTheCurrentTag() throws Exception {
		Launcher otis = tap("otis01");
		assertTrue(Phone.visible(otis, R.id.interstitial_body));
		assertEquals("otis", Phone.picture(otis));
		assertEquals("otis01", GlobalData.getInstance().getCurrentTag().getUnique_chars());
		assertEquals("joker", Phone.picture(tap("joker01")));
	}

	@Test
	public void marketTagShowsOwnCharacterOrOpensTheMarket() throws Exception {
		assertEquals("sunflower", Phone.picture(tap("market01")));
		assertEquals("bluefuzz", Phone.picture(tap("market02")));
		ActivityController<Launcher> other = Robolectric.buildActivity(Launcher.class, tagIntent("market03")).setup();
		Phone.settle();
		assertFalse(Phone.visible(other.get(), R.id.interstitial_body));
		Intent market = shadowOf(other.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.other", market.getDataString());
		// back from the market page: the tag is not handled again
		other.pause().stop().restart().start().resume();
		Phone.settle();
		assertNull(shadowOf(other.get()).getNextStartedActivity());
	}

	@Test
	public void pieceShowsTheCollectionOnceTheOtherTwoWereTapped() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
		assertEquals("nut", Phone.picture(tap("nut01")));
		assertEquals("sunshroom", Phone.picture(tap("sunshroom01")));
		assertEquals("bluefuzz_collection", Phone.picture(tap("fuzz01")));
		assertEquals("nut_collection", Phone.picture(tap("nut01")));
		assertEquals("sunshroom_collection", Phone.picture(tap("sunshroom01")));
	}

	@Test
	public void otherActionShowsNothingAndStaysOpen() throws Exception {
		Launcher url = tap("url01");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Phone.visible(url, R.id.dialog_heading));
		assertFalse(Phone.visible(url, R.id.interstitial_body));
		assertFalse(url.isFinishing());
	}

	@Test
	public void serverAdapterSkipsIncompleteEntriesAndRefusesUnknownCodes() {
		ServerAdapter server = new ServerAdapter(RuntimeEnvironment.getApplication(), "device-rules");
		ServerTag url = server.getTagFromAPI("url01");
		assertEquals("https://www.tagvendor.example/", url.getTitle());
		assertEquals("", url.getValue(GlobalData.ACTION_URL, "title"));
		assertNull(server.getTagFromAPI("nosuchtag"));
	}
}
