/*
 * Checks, under Robolectric, how each advertisingType setting shapes the ads of the main page.
 * Each test starts an AppRun with settings lines and waits for the first wall page. It then
 * inspects either the extra row after the posts or the placeholders at the bottom of the page.
 * tearDown stops the run, so each test must assign run first. Picture addresses use {base} so that
 * pictures come from the run's own server.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.MASTAdView.MASTAdView;
import com.android.vk.group.activities.MainSlideActivity;
import com.google.ads.AdView;
import com.legion2app.dom2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import ru.wapstart.plus1.sdk.Plus1BannerView;

/** The ad row of each page and the bottom banner, for each advertisingType. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	/** The attachments of the row after the five posts of the first page. */
	private LinearLayout adRow(String... settings) throws Exception {
		// The wall must hold exactly six rows: the five posts of the first page and the ad row.
		run = new AppRun(settings);
		run.main();
		ListView wall = AppRun.wall();
		assertEquals(6, AppRun.rows(wall).size());
		// The ad row is built fresh through the adapter at position headers + 5, right after the
		// five posts.
		View row = wall.getAdapter().getView(wall.getHeaderViewsCount() + 5, null, wall);
		// An ad row hides the share buttons, and with a row ad the bottom banner placeholder stays
		// gone.
		assertEquals(View.GONE, row.findViewById(R.id.share_buttons).getVisibility());
		assertEquals(View.GONE, AppRun.page().findViewById(R.id.adViewPlaceholder).getVisibility());
		return (LinearLayout) row.findViewById(R.id.post_attach_container);
	}

	@Test
	public void postAdShowsThePictureThatOpensTheAdUrlOnceLoaded() throws Exception {
		// reklamaURL is given without a scheme; the click must open it with http added in front.
		LinearLayout ad = adRow("groupId=1", "advertisingType=4", "reklamaPicURL={base}/img/ad.png?a=1", "reklamaURL=127.0.0.1/offer");
		ImageView picture = (ImageView) ad.getChildAt(0);
		// The picture gets its click listener only once it has loaded, so the test waits for that
		// before clicking.
		run.runUntil(picture::hasOnClickListeners);
		picture.performClick();
		// Robolectric records started activities instead of launching them, and the next one must
		// be a view intent for the ad address.
		Intent browser = shadowOf(run.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/offer", browser.getDataString());
	}

	@Test
	public void moceanAdRowHoldsTheBannerOfTheSiteAndZone() throws Exception {
		LinearLayout ad = adRow("groupId=1", "advertisingType=5", "moceanSiteID=11", "moceanZoneID=22");
		MASTAdView banner = (MASTAdView) ad.getChildAt(0);
		assertEquals(11, banner.site);
		assertEquals(22, banner.zone);
	}

	@Test
	public void wapStartAdRowHoldsTheBanner() throws Exception {
		LinearLayout ad = adRow("groupId=1", "advertisingType=6", "wapstartKey=5");
		// The child with the plus1BannerView id inside the row's first view must be the Plus1
		// banner.
		assertTrue(ad.getChildAt(0).findViewById(R.id.plus1BannerView) instanceof Plus1BannerView);
	}

	@Test
	public void withoutPictureFixedAdIsAGooglePostAd() throws Exception {
		LinearLayout ad = adRow("groupId=1", "advertisingType=2", "reklamaGoogle=pub-7");
		// Type 2 without reklamaPicURL puts a Google AdView into the row, with reklamaGoogle as
		// its unit id.
		assertEquals("pub-7", ((AdView) ad.getChildAt(0)).getAdUnitId());
	}

	@Test
	public void fixedAdShowsThePictureAtTheBottomWithoutCloseButton() throws Exception {
		run = new AppRun("groupId=1", "advertisingType=2", "reklamaPicURL={base}/img/ad.png?a=1", "reklamaURL=http://127.0.0.1/offer");
		run.main();
		// With a picture, type 2 adds no row; only the five posts are listed, and the picture sits
		// in the bottom placeholder.
		assertEquals(5, AppRun.rows(AppRun.wall()).size());
		View page = AppRun.page();
		assertEquals(View.VISIBLE, page.findViewById(R.id.customAdViewPlaceholder).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.closeAdButton).getVisibility());
		ImageView picture = (ImageView) page.findViewById(R.id.customAdView);
		run.runUntil(picture::hasOnClickListeners);
		picture.performClick();
		assertEquals("http://127.0.0.1/offer", shadowOf(run.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void fixedAdPictureAddressKeepsItsPercentSigns() throws Exception {
		// The encoded slash must survive as written: the test passes only if the picture loads and
		// gets its click listener.
		run = new AppRun("groupId=1", "advertisingType=2", "reklamaPicURL={base}/img/ad%2Fpicture.png?a=1", "reklamaURL=http://127.0.0.1/offer");
		run.main();
		ImageView picture = (ImageView) AppRun.page().findViewById(R.id.customAdView);
		run.runUntil(picture::hasOnClickListeners);
	}

	@Test
	public void aCustomAdPictureThatFailsIsTriedAgainAfterAPause() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		// Port 0 lets the system pick a free port. Every request counts as a try and is answered
		// 404 with no body.
		HttpServer adServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		adServer.createContext("/", exchange -> {
			tries.incrementAndGet();
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		adServer.start();
		run = new AppRun("groupId=1", "advertisingType=2", "reklamaPicURL=http://127.0.0.1:" + adServer.getAddress().getPort() + "/ad.png?a=1");
		run.main();
		long second = System.currentTimeMillis() + 1000;
		// One real second passes with the looper running, and the picture must have been asked for
		// just once.
		run.runUntil(() -> System.currentTimeMillis() > second);
		assertEquals(1, tries.get());
		// Moving the main looper's clock ten seconds ahead releases the delayed retry, which must
		// bring the second try.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		run.runUntil(() -> tries.get() == 2);
		adServer.stop(0);
	}

	@Test
	public void closeableBannerHidesWithItsButton() throws Exception {
		run = new AppRun("groupId=1", "advertisingType=1", "reklamaGoogle=pub-7");
		run.main();
		View page = AppRun.page();
		LinearLayout banner = (LinearLayout) page.findViewById(R.id.adViewPlaceholder);
		assertEquals("pub-7", ((AdView) banner.getChildAt(0)).getAdUnitId());
		View close = page.findViewById(R.id.closeAdButton);
		assertEquals(View.VISIBLE, close.getVisibility());

		// After the close click, the banner, the picture placeholder and the button itself are all
		// gone.
		close.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.customAdViewPlaceholder).getVisibility());
		assertEquals(View.GONE, close.getVisibility());
	}
}
