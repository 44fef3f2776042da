/*
 * Opens a post's detail from the wall of an app run logged in as user 10, then checks the header,
 * comment paging, sending comments and replies, and liking against the data the test server holds.
 * open taps a wall row and waits for the header's loading progress to hide. header builds the
 * header row anew on each call, so text reads current values and never a stale view. lastComment
 * reads the server's stored comments, so the tests check what actually reached the server and not
 * only the list.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.views.BackEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.legion2app.dom2.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

/** The post detail, its comments, writing a comment or a reply, liking the post. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private AppRun run;
	private WallPostDetailActivity detail;

	@Before
	public void setUp() throws Exception {
		// The expected comment and post times in the asserts are UTC texts, so the default zone
		// must match.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// commentsLimit=2 makes the first page hold the two newest comments.
		run = new AppRun("groupId=1", "useVKAuth=1", "commentsLimit=2");
		// User 10 is the id later expected in from_id and reply_to_uid.
		run.login("token-anna", 10);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** Taps the row of the wall and waits for the comments. */
	private void open(int row) {
		MainSlideActivity main = run.main();
		ListView wall = AppRun.wall();
		// Header views are counted, so row is the post's index on the wall.
		wall.performItemClick(null, wall.getHeaderViewsCount() + row, 0);
		detail = run.next(main, WallPostDetailActivity.class);
		run.runUntil(() -> header().findViewById(R.id.wall_load_messages_progress).getVisibility() == View.GONE);
	}

	private PullToRefreshListView pull() {
		return (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list);
	}

	private View header() {
		ListView list = pull().getRefreshableView();
		// Adapter position 1 is taken as the post header. getView with no convert view builds it
		// again, so each read sees current state.
		return list.getAdapter().getView(1, null, list);
	}

	private String text(int id) {
		return ((TextView) header().findViewById(id)).getText().toString();
	}

	private JSONObject lastComment() throws Exception {
		JSONArray comments = run.server.data().getJSONArray("comments");
		return comments.getJSONObject(comments.length() - 1);
	}

	@Test
	public void headerAndCommentsPageByPage() throws Exception {
		open(4);
		assertEquals("Test Community", text(R.id.wall_view_poster_name));
		assertEquals("07 Dec 2025 at 09:33", text(R.id.wall_view_time));
		assertEquals("Photos from the weekend", text(R.id.wall_view_post));
		assertEquals("1 like", text(R.id.wall_view_nlikes));
		// the reply names the author it answers once that author is known
		assertEquals(Arrays.asList(
				"Boris Ivanov | Anna, thank you | 07 Dec 2025 at 15:06",
				"Vera Smirnova | Where was this? | 07 Dec 2025 at 17:53"), AppRun.rows(pull().getRefreshableView()));
		// The server holds three comments and two are shown, so one more is offered.
		assertEquals("Show 1 more comments", text(R.id.wall_view_more_comments));

		header().findViewById(R.id.wall_view_showMore_btn).performClick();
		// After the button, all three comments are listed.
		run.runUntil(() -> AppRun.rows(pull().getRefreshableView()).size() == 3);
		assertEquals(Arrays.asList(
				"Anna Petrova | Great photos! | 07 Dec 2025 at 12:20",
				"Boris Ivanov | Anna, thank you | 07 Dec 2025 at 15:06 Anna",
				"Vera Smirnova | Where was this? | 07 Dec 2025 at 17:53"), AppRun.rows(pull().getRefreshableView()));
		assertEquals(View.GONE, header().findViewById(R.id.wall_view_showMore_btn).getVisibility());

		// pulling from the end loads the newest page again
		AppRun.pull(pull());
		// Back to the two rows of the newest page.
		run.runUntil(() -> AppRun.rows(pull().getRefreshableView()).size() == 2);
	}

	@Test
	public void commentsThatArriveWhileThePostIsPausedShowOnResume() throws Exception {
		MainSlideActivity main = run.main();
		ListView wall = AppRun.wall();
		wall.performItemClick(null, wall.getHeaderViewsCount() + 4, 0);
		detail = run.next(main, WallPostDetailActivity.class);
		// The loads complete while the detail is paused, and the rows must still appear once it
		// resumes.
		run.finishRequestsWhilePaused(detail);
		run.runUntil(() -> AppRun.rows(pull().getRefreshableView()).size() == 2);
		assertEquals(View.GONE, header().findViewById(R.id.wall_load_messages_progress).getVisibility());
	}

	@Test
	public void postsWithoutCommentsOrWithKnownAuthorsOpen() throws Exception {
		open(0);
		assertEquals(Collections.emptyList(), AppRun.rows(pull().getRefreshableView()));
		// The like count row stays hidden for this post.
		assertEquals(View.GONE, header().findViewById(R.id.wall_view_nlikesw).getVisibility());

		// a comment by Anna, then another: the second page's author is known already
		detail.findViewById(R.id.post_camment).performClick();
		send("First");
		send("Second");
		// Each row's first field, before " | ", is the author.
		for (String row : AppRun.rows(pull().getRefreshableView())) {
			assertEquals("Anna Petrova", row.split(" \\| ")[0]);
		}
	}

	private void send(String comment) {
		// A send is done when the list has exactly one more row than before it.
		int before = AppRun.rows(pull().getRefreshableView()).size();
		((EditText) detail.findViewById(R.id.wall_view_comment_edit)).setText(comment);
		detail.findViewById(R.id.wall_send_btn).performClick();
		run.runUntil(() -> AppRun.rows(pull().getRefreshableView()).size() == before + 1);
	}

	@Test
	public void aCommentAndAReplyReachTheServerAndTheList() throws Exception {
		open(1);
		detail.findViewById(R.id.post_camment).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_bar_comment_holder).getVisibility());

		// a blank comment is not sent
		((EditText) detail.findViewById(R.id.wall_view_comment_edit)).setText("   ");
		detail.findViewById(R.id.wall_send_btn).performClick();
		// No started service shows that the blank text did not begin a send.
		assertNull(shadowOf(run.app).getNextStartedService());

		send("Nice song");
		// What the server stored, not what the list shows.
		assertEquals("Nice song", lastComment().getString("text"));
		assertEquals(10, lastComment().getLong("from_id"));
		ListView list = pull().getRefreshableView();
		assertEquals("Nice song", AppRun.rows(list).get(AppRun.rows(list).size() - 1).split(" \\| ")[1]);
		// After sending, the input bar hides and the normal bottom bar returns.
		assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar_comment_holder).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_bar).getVisibility());

		// tapping the comment makes the next one a reply to it
		long cid = lastComment().getLong("cid");
		// Taps the last row, the comment just sent.
		list.performItemClick(null, list.getHeaderViewsCount() + AppRun.rows(list).size() - 1, 0);
		send("Thanks");
		// The reply carries the tapped comment's cid and its author, user 10.
		assertEquals(cid, lastComment().getLong("reply_to_cid"));
		assertEquals(10, lastComment().getLong("reply_to_uid"));
	}

	@Test
	public void aCommentLikeAnUnfinishedMentionShowsAsWritten() throws Exception {
		open(0);
		detail.findViewById(R.id.post_camment).performClick();
		send("[id10 is my page");
		// 31 characters is "Anna Petrova | " plus the 16 characters of the text, cutting off the
		// time that follows.
		assertEquals("Anna Petrova | [id10 is my page", AppRun.rows(pull().getRefreshableView()).get(0).substring(0, 31));
	}

	@Test
	public void backOnTheInputClosesIt() throws Exception {
		open(0);
		detail.findViewById(R.id.post_camment).performClick();
		BackEditText edit = (BackEditText) detail.findViewById(R.id.wall_view_comment_edit);
		// A back key release before the IME gets it, handled by BackEditText itself.
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar_comment_holder).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_bar).getVisibility());
	}

	@Test
	public void likeAndUnlikeTakeTheCountFromTheServer() throws Exception {
		open(4);
		ImageButton like = (ImageButton) detail.findViewById(R.id.post_like);
		like.performClick();
		// One like on top of the post's one like gives "2 likes".
		run.runUntil(() -> text(R.id.wall_view_nlikes).equals("2 likes"));
		assertEquals(R.drawable.ic_post_like_down, shadowOf(like.getDrawable()).getCreatedFromResId());
		// The server's like list for that post now has two entries.
		assertEquals(2, run.server.data().getJSONArray("posts").getJSONObject(1).getJSONArray("likes").length());

		like.performClick();
		run.runUntil(() -> text(R.id.wall_view_nlikes).equals("1 like"));
		assertEquals(R.drawable.ic_post_like_up, shadowOf(like.getDrawable()).getCreatedFromResId());

		// the post is gone from the server: the refused like changes nothing here
		run.server.data().getJSONArray("posts").remove(1);
		like.performClick();
		run.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The data could not be read.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither the count nor the icon moves when the like is refused.
		assertEquals("1 like", text(R.id.wall_view_nlikes));
		assertEquals(R.drawable.ic_post_like_up, shadowOf(like.getDrawable()).getCreatedFromResId());
	}
}
