/*
 * Drives the photo-set screen, and an article's picture and video, under Robolectric against a
 * ContentServer that is emptied before every test. setUp makes the host look like a phone and then
 * seeds article 201. Its body carries pic_0 and livmedia_1 markers, and its video address is built
 * on the server's own base. openArticle returns only once the page has asked to show the video
 * poster, so the tests that call the page's JavaScript interface start from a fully loaded
 * article. The gesture helpers send synthetic MotionEvents to the centre of a view and then
 * advance the main looper, so the timeouts in gesture detection can fire.
 */
package com.zenbefen.android.factory.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.JsonParser;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.ImageViewerActivity;
import com.zenbefen.android.factory.NewsDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.VideoPlayerActivity;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.NewsDetailJSCallback;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A photo set, and an article's picture (zoomable viewer) and video (player) opened from its page. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Root URL of the content server, read in setUp before the article is added, because the
	 * seeded video_url and the expected picture and poster URLs are all built from it.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		// Empties the store before seeding, so items added by earlier tests cannot show up in
		// these ones.
		ContentServer.start().store().reset();
		// Gives the tests mounted storage and phone-style network names; the viewer test's
		// download writes a file whose length it then checks.
		Ui.phone();
		base = ContentServer.start().base();
		// an article with a picture and a video in its body
		ContentServer.start().store().add("news", JsonParser.parseString("{\"id\": \"201\", \"module_id\": \"news\","
				+ " \"column_id\": \"99\", \"title\": \"雪后出行\", \"keywords\": \"雪后\", \"content\": \"<p>雪后的街道。</p>"
				+ "<div m2o_mark=\\\"pic_0\\\" style=\\\"display:none\\\"></div><div m2o_mark=\\\"livmedia_1\\\" style=\\\"display:none\\\"></div>\","
				+ " \"material\": [{\"pic\": {\"dir\": \"img/\", \"filepath\": \"\", \"filename\": \"photo3.png\", \"is_outlink\": \"1\"}}],"
				+ " \"content_material_list\": {\"livmedia_1\": {\"title\": \"雪后的街道\", \"video_url\": \"" + base + "video/snow.mp4\","
				+ " \"indexpic\": {\"dir\": \"img/\", \"filepath\": \"\", \"filename\": \"photo2.png\"}}}}").getAsJsonObject());
	}

	@Test
	public void photoSetPagesWithCaptionsAndATapHidesTheBars() throws Exception {
		// Photo set 101 is not added in setUp, so the store must already hold it after reset.
		Activity photos = NewsDetailTest.open("tuji", "101");
		// The set loads asynchronously, so the test waits for the counter (current page over
		// total, here 1 of 3) before reading any captions.
		Ui.waitFor(() -> Ui.texts(photos).contains("1/3"));
		assertTrue(Ui.texts(photos).containsAll(java.util.List.of("初雪中的老城", "清晨的钟楼广场。")));
		ViewPager pager = photos.findViewById(R.id.photo_pager);
		// Moving to index 1 should change the counter to 2/3 and replace the caption with the
		// second photo's.
		pager.setCurrentItem(1);
		Ui.waitFor(() -> Ui.texts(photos).contains("2/3"));
		assertTrue(Ui.texts(photos).contains("结冰的湖面。"));

		// Any image inside the pager serves for the tap; the first child view is used, which need
		// not be the current page.
		View photo = pager.getChildAt(0).findViewById(R.id.photo_pager_img);
		tap(photo);
		assertEquals(View.GONE, photos.findViewById(R.id.text_layout).getVisibility());
		assertEquals(View.GONE, photos.findViewById(R.id.detail_footer).getVisibility());
		// A second tap must bring the bars back; only text_layout is checked on the return.
		tap(photo);
		assertEquals(View.VISIBLE, photos.findViewById(R.id.text_layout).getVisibility());
	}

	@Test
	public void articlePictureOpensAViewerThatZoomsSavesAndClosesOnATap() throws Exception {
		NewsDetailActivity article = openArticle();
		// Built from the seeded material: dir "img/" plus filename photo3.png on the server base.
		String pic = base + "img/photo3.png";
		((NewsDetailJSCallback) shadowOf((WebView) article.findViewById(R.id.webView)).getJavascriptInterface("news")).openImageUrl(pic);
		// The article does not start the viewer itself in the test; AppStart.nextStarted hands
		// back the intent it asked for.
		Intent intent = AppStart.nextStarted(article);
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());

		Activity viewer = Ui.start(intent);
		ImageView photo = viewer.findViewById(R.id.image_viewer_img);
		// The scale is read only after the bitmap is set, because a placeholder would give a
		// different fitted scale; longPress also needs the view to be long-clickable.
		Ui.waitFor(() -> photo.isLongClickable() && photo.getDrawable() instanceof BitmapDrawable);
		assertEquals("1/1", Ui.texts(viewer).get(0));
		// Zoom is taken from MSCALE_X of the image matrix. For example, a fitted 0.5 should become
		// 1.0 after a double tap and return to 0.5 after the next one.
		float fitted = scale(photo);
		doubleTap(photo);
		assertEquals(2 * fitted, scale(photo), 0.001f);
		doubleTap(photo);
		assertEquals(fitted, scale(photo), 0.001f);

		longPress(photo);
		// The long press opens an AlertDialog, and its first item is the download entry.
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("下载图片", menu.getItems()[0]);
		menu.clickOnItem(0);
		// The toast is a fixed prefix followed by the saved path, so removing the prefix leaves a
		// path whose file must be non-empty.
		String saved = ShadowToast.getTextOfLatestToast().replace("图片已保存到 ", "");
		assertTrue(new File(saved).length() > 0);

		// Unlike the photo set, where a tap toggles the bars, a single tap here closes the viewer.
		tap(photo);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void articleVideoPlaysInThePlayerWithItsControls() throws Exception {
		NewsDetailActivity article = openArticle();
		((NewsDetailJSCallback) shadowOf((WebView) article.findViewById(R.id.webView)).getJavascriptInterface("news")).openVideoUrl("livmedia_1");
		Intent intent = AppStart.nextStarted(article);
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

		// Built with a controller rather than Ui.start so the player can be paused, stopped and
		// destroyed at the end.
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		VideoView video = player.get().findViewById(R.id.video_view);
		// The path is the video_url seeded in setUp.
		assertEquals(base + "video/snow.mp4", shadowOf(video).getVideoPath());
		// The shown title is the article's own title, not the title of the video material.
		assertTrue(Ui.texts(player.get()).contains("雪后出行"));
		View playPause = player.get().findViewById(R.id.pause_btn);
		// The same button toggles playback: the first click starts the video and the second pauses
		// it.
		playPause.performClick();
		assertTrue(video.isPlaying());
		playPause.performClick();
		assertFalse(video.isPlaying());
		player.pause().stop().destroy();
	}

	@Test
	public void playerWithoutAnAddressSaysSoAndCloses() throws Exception {
		Activity main = AppStart.launch();
		Bundle bundle = new Bundle();
		// An empty url is the invalid-address case.
		bundle.putString("url", "");
		Go2Util.goTo(main, Go2Util.join("news", "VideoPlayer", null), "", "", bundle);
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, AppStart.nextStarted(main)).setup();
		// Both the toast and finish happen during setup, so no wait is needed before these checks.
		assertEquals("无效地址！", ShadowToast.getTextOfLatestToast());
		assertTrue(player.get().isFinishing());
		player.destroy();
	}

	/** The article, its page finished and both of its images fetched (the video's picture last). */
	private NewsDetailActivity openArticle() throws Exception {
		// The cast holds because module "news" opens NewsDetailActivity.
		NewsDetailActivity article = (NewsDetailActivity) NewsDetailTest.open("news", "201");
		WebView web = NewsDetailTest.finishPage(article);
		// The page refers to an image by Util.md5 of its URL, so the poster's call is rebuilt the
		// same way. Seeing it as the last loaded URL means both image fetches have completed.
		String shown = "javascript:showPic('" + Util.md5(base + "img/photo2.png") + "')";
		Ui.waitFor(() -> shown.equals(shadowOf(web).getLastLoadedUrl()));
		return article;
	}

	/**
	 * Returns only the X scale of the 3x3 matrix; the zoom checks assume the scaling is uniform.
	 */
	private static float scale(ImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private static void touch(View view, long time, int action) {
		// Down time and event time are equal for every event; the touch point is always the centre
		// of the view, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	private static void tap(View view) {
		// uptimeMillis is Robolectric's controlled clock, so the event times match the looper's
		// time.
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN);
		touch(view, t + 50, MotionEvent.ACTION_UP);
		// Idling for 500 ms passes the double-tap timeout, so a gesture detector can confirm the
		// single tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN);
		touch(view, t + 50, MotionEvent.ACTION_UP);
		// The second down comes 100 ms after the first up, inside the double-tap window, so the
		// two taps count as one double tap.
		touch(view, t + 150, MotionEvent.ACTION_DOWN);
		touch(view, t + 200, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void longPress(View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN);
		// The finger is held while the looper advances 1000 ms, past the long-press timeout; the
		// up event's time of t+1000 matches that hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(view, t + 1000, MotionEvent.ACTION_UP);
	}
}
