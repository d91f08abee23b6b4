/*
 * Taps files in the explorer grid and checks what each tap starts. notes.txt opens WebViewActivity
 * at the box's HTTP address. report.pdf starts an ACTION_VIEW intent of type application/pdf whose
 * file holds the bytes from the box. gone.pdf, deleted from the folder first, starts nothing. The
 * report.pdf in old yields that folder's own content, so a file sharing an earlier name is not
 * answered with the earlier download.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.beltevia.mobilelite.webview.WebViewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tapping a file opens it by its type: text in the built-in page viewer, a pdf downloaded and handed to a viewer app; one gone from the box (404) opens nothing; one of the same name in another folder opens its own content. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello", "usb1/report.pdf=%PDF-1.4 report", "usb1/gone.pdf=%PDF-1.4 gone", "usb1/old/report.pdf=%PDF-1.4 old");

	@Test
	public void textOpensThePageViewerAndAPdfIsDownloadedAndHandedToAViewer() throws Exception {
		MainActivity activity = BoxRule.main("report.pdf");
		GridView grid = BoxRule.find(activity.getWindow().getDecorView(), GridView.class);
		// Text opens at once: the recorded intent is built into the page viewer and its WebView's
		// last loaded URL is checked.
		BoxRule.tapItem(grid, "notes.txt");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1:8080/usb1/notes.txt", shadowOf(BoxRule.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		BoxRule.tapItem(grid, "report.pdf");
		// The pdf is downloaded before its viewer intent is started, so the test waits; peek
		// leaves the intent for the next line to take.
		BoxRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/pdf", intent.getAction() + " " + intent.getType());
		assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(new File(intent.getData().getPath()).toPath())));
		// Deleted from the box's folder while still listed in the grid, so the tap asks the box
		// for a file it no longer has.
		new File(box.folder, "usb1/gone.pdf").delete();
		BoxRule.tapItem(grid, "gone.pdf");
		Dialog opening = ShadowDialog.getLatestDialog();
		// Once the opening dialog closes, no activity may have been started.
		BoxRule.waitFor(() -> !opening.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		BoxRule.click(activity.getWindow().getDecorView(), "old");
		// Waits until the grid shows the content of old: report.pdf is listed and notes.txt is
		// not.
		BoxRule.waitFor(() -> BoxRule.shown(grid).contains("report.pdf") && !BoxRule.shown(grid).contains("notes.txt"));
		BoxRule.tapItem(grid, "report.pdf");
		BoxRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("%PDF-1.4 old", new String(Files.readAllBytes(new File(shadowOf(activity).getNextStartedActivity().getData().getPath()).toPath())));
	}
}
