/*
 * Robolectric tests for DekaMojiMainActivity and AssetsUtil. Most tests start the activity with
 * the font already unpacked into the app's files directory, so no unpacking or dialog gets in the
 * way. Each test then drives one behaviour and checks what results: the text, its size and its
 * font after input, the keyboard after a resume, the menu items, and the unpacking itself. The
 * first-start test deletes the font first and waits on the dialog while the background extraction
 * runs.
 */
package com.velterel.dekamoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DekaMojiMainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The path where extraction writes the font. Tests delete it to force the first-start path.
	 */
	private final File font = new File(context.getFilesDir(), "ipaexm.ttf");

	/**
	 * Reads an entry straight from the asset zip, relative to the module root, to give the bytes
	 * that unpacking must reproduce.
	 */
	private static byte[] assetEntry(String name) throws Exception {
		try (ZipFile zip = new ZipFile("src/main/assets/ipaexm.zip")) {
			return zip.getInputStream(zip.getEntry(name)).readAllBytes();
		}
	}

	/** A later start: the font is unpacked already, so no extraction thread runs. */
	private ActivityController<DekaMojiMainActivity> laterStart() {
		// Unpacks synchronously before setup, so the activity finds the font file and uses it at
		// once.
		assertTrue(AssetsUtil.extractZipFiles(context.getFilesDir().getAbsolutePath(), "ipaexm.zip", context));
		return Robolectric.buildActivity(DekaMojiMainActivity.class).setup();
	}

	/**
	 * Robolectric's shadow typeface records the font's family name, which the assertions expect to
	 * be the file name.
	 */
	private static String fontOf(TextView view) {
		return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
	}

	@Test
	public void laterStartShowsInitialTextInTheFontWithNoDialog() {
		DekaMojiMainActivity a = laterStart().get();
		TextView big = a.findViewById(R.id.textView1);
		assertEquals(a.getString(R.string.initial_text), big.getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("ipaexm.ttf", fontOf(big));
	}

	/**
	 * Uses a fixed xhdpi density so the pixel sizes being compared are the same on every run.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void doneButtonEditorDoneAndTapShowTypedTextScaledByLength() {
		DekaMojiMainActivity a = laterStart().get();
		EditText edit = a.findViewById(R.id.editText1);
		TextView big = a.findViewById(R.id.textView1);
		float start = big.getTextSize();

		edit.setText("ab");
		a.findViewById(R.id.doneButton1).performClick();
		assertEquals("ab", big.getText().toString());
		// The size is expected to be the starting size divided by the text's length: two
		// characters give half.
		assertEquals(start / 2, big.getTextSize(), 0.01f);

		edit.setText("abcd");
		// Only IME_ACTION_DONE applies the input. NEXT leaves the shown text as it was.
		edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals("ab", big.getText().toString());
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("abcd", big.getText().toString());
		assertEquals(start / 4, big.getTextSize(), 0.01f);

		edit.setText("xyz");
		// Tapping the big text also applies the input. Three characters give a third of the
		// starting size.
		big.performClick();
		assertEquals("xyz", big.getText().toString());
		assertEquals(start / 3, big.getTextSize(), 0.01f);
	}

	@Test
	public void resumeClearsInputAndAsksForKeyboard() {
		ActivityController<DekaMojiMainActivity> c = laterStart();
		EditText edit = c.get().findViewById(R.id.editText1);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		edit.setText("abc");
		c.get().findViewById(R.id.doneButton1).performClick();
		// Runs the posted main-thread work so that hiding the keyboard after Done takes effect
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		c.pause().resume();
		// The input is cleared as soon as resume() returns, while the keyboard request needs the
		// idle step below.
		assertEquals("", edit.getText().toString());
		// Advances the main looper's clock by 100 ms, which must be enough for the delayed request
		// to show the keyboard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void firstStartUnpacksTheFontBehindADialog() throws Exception {
		font.delete();
		DekaMojiMainActivity a = Robolectric.buildActivity(DekaMojiMainActivity.class).setup().get();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
		assertEquals("漢字が読みやすいフォントを準備中です", shadowOf(dialog).getTitle().toString());
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so work posted from
		// the extraction thread, such as dismissing the dialog, can run.
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		assertArrayEquals(assetEntry("ipaexm.ttf"), Files.readAllBytes(font.toPath()));
		assertEquals("ipaexm.ttf", fontOf(a.findViewById(R.id.textView1)));

		// Storage full mid-extraction: no font is left behind to pass the exists check.
		font.delete();
		Files.createSymbolicLink(font.toPath(), Paths.get("/dev/full"));
		// Calls the extraction directly on the test thread. Writes through the link to /dev/full
		// fail with no space left.
		a.run();
		// exists() follows the link and would find /dev/full, so this passes only if the failed
		// run removed the link itself.
		assertFalse(font.exists());
	}

	@Test
	public void menuOpensFontLicenceAndExits() {
		DekaMojiMainActivity a = laterStart().get();
		// Item id 2 opens the licence page through an ACTION_VIEW intent and leaves the activity
		// running.
		assertTrue(shadowOf(a).clickMenuItem(2));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://ipafont.ipa.go.jp/ipa_font_license_v1.html"), view.getData());
		assertFalse(a.isFinishing());

		assertTrue(shadowOf(a).clickMenuItem(3));
		assertTrue(a.isFinishing());
	}

	@Test
	public void extractZipFilesWritesEveryEntryOrFails() throws Exception {
		String dir = context.getCacheDir().getAbsolutePath();
		assertTrue(AssetsUtil.extractZipFiles(dir, "ipaexm.zip", context));
		assertArrayEquals(assetEntry("ipaexm.ttf"), Files.readAllBytes(new File(dir, "ipaexm.ttf").toPath()));
		// A missing asset gives false rather than an exception.
		assertFalse(AssetsUtil.extractZipFiles(dir, "missing.zip", context));
	}
}
