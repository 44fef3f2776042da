/*
 * Checks link attachments on the wall and the extra web page of the pager, with the settings
 * strings passed to AppRun. The first test taps the same link view twice. With internalLinkOpen=1
 * it expects a WebViewActivity loading the link. After useSettings switches the setting to 0, it
 * expects an ACTION_VIEW intent with the same address. The second test checks that showWebView=1
 * adds a third page whose WebView loads the information address with query parameters added.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WebViewActivity;
import com.legion2app.dom2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Link attachments and the web page of the pager. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void linkRowsShowTheHostAndOpenInsideOnlyWhenAsked() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0", "showLinkPost=1", "internalLinkOpen=1");
		MainSlideActivity main = run.main();
		ListView wall = AppRun.wall();
		// Row 2 shows the link's title and its host, separated by " | ".
		assertEquals("Our new article | 127.0.0.1", AppRun.rows(wall).get(2));
		// The first child of the attachment container is the link view itself.
		TextView link = (TextView) ((ViewGroup) wall.getAdapter().getView(wall.getHeaderViewsCount() + 2, null, wall)
				.findViewById(R.id.post_attach_container)).getChildAt(0);

		link.performClick();
		WebViewActivity page = run.next(main, WebViewActivity.class);
		assertEquals("http://127.0.0.1/article", shadowOf(AppRun.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		// Settings are replaced between the taps on the same view, so the second tap has to read
		// the new value.
		run.useSettings("groupId=1\nuseVKAuth=0\nshowLinkPost=1\ninternalLinkOpen=0");
		link.performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/article", browser.getDataString());
	}

	@Test
	public void theLastPageOfThePagerShowsTheInformationPage() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "showWebView=1", "informationURL={base}/info?app=1");
		MainSlideActivity main = run.main();
		ViewPager pager = (ViewPager) main.findViewById("VP".hashCode());
		// With showWebView=1 the pager has three pages, and the web page is index 2.
		assertEquals(3, pager.getAdapter().getCount());
		WebView web = AppRun.find(main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + "VP".hashCode() + ":2").getView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// {base} is replaced by the server address, and the app's parameters are joined to app=1
		// with "&". uid is checked only through the text around it.
		assertTrue(url, url.startsWith(run.server.baseUrl() + "/info?app=1&public=1&uid="));
		assertTrue(url, url.endsWith("&packageName=com.legion2app.dom2"));
	}
}
