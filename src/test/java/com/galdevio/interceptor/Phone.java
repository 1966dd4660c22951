package com.galdevio.interceptor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the phone around Launcher, for the tests and the start: the intent of a tag, the vendor's
 * replacement, and waiting until Launcher's tasks have shown their result.
 */
final class Phone {
	private Phone() {}

	/** Starts stubs/TagVendorServer.java in its own JVM, passing on what it prints, and waits until it takes connections. */
	static Process startVendor() throws Exception {
		Process vendor = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/TagVendorServer.java").redirectErrorStream(true).start();
		Thread echo = new Thread(() -> {
			try {
				vendor.getInputStream().transferTo(System.out);
			} catch (IOException closed) {
			}
		});
		echo.setDaemon(true);
		echo.start();
		for (int i = 0; i < 600 && vendor.isAlive(); i++) {
			try (Socket probe = new Socket("127.0.0.1", 443)) {
				return vendor;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		vendor.destroy();
		throw new IllegalStateException("the vendor's replacement did not start on port 443");
	}

	/** The intent of a tag with this UID, a URI record and, unless text is null, a text record. */
	static Intent tag(byte[] uid, String uri, String text) {
		NdefRecord link = NdefRecord.createUri(uri);
		NdefMessage message = text == null ? new NdefMessage(link) : new NdefMessage(link, NdefRecord.createTextRecord("en", text));
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(uri));
		intent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(uid, new int[0], new Bundle[0], 0));
		intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
		return intent;
	}

	/** Starts Launcher with the intent and returns once its tasks have shown their result. */
	static Launcher open(Intent intent) throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
		settle();
		return launcher;
	}

	/** Waits until Launcher's tasks (at most two, one after the other) have shown their result. */
	static void settle() throws InterruptedException {
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(60, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static boolean visible(Launcher launcher, int id) {
		return launcher.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The name of the drawable that the picture holds, or "none". */
	static String picture(Launcher launcher) {
		Drawable drawable = ((ImageView) launcher.findViewById(R.id.interstitial_image)).getDrawable();
		return drawable == null ? "none" : launcher.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	/** Encrypts a payload as a tag's text record holds it: DesEncrypter's algorithm, passphrase and iterations. */
	static String encrypt(String text, byte[] salt) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(
				new PBEKeySpec(GlobalData.PAYLOAD_PASSPHRASE.toCharArray())), new PBEParameterSpec(salt, 19));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
