package com.android.vk.group;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.android.vk.group.activities.MainSlideActivity;
import com.legion2app.dom2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J3: the group wall. */
@RunWith(RobolectricTestRunner.class)
public class WallTest {

	private AppRun run;

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void firstPageShowsThePostsThatPassTheFilter() throws Exception {
		run = new AppRun("groupId=1", "useVKAuth=0", "showPostDate=0");
		MainSlideActivity main = run.next(run.launch(), MainSlideActivity.class);
		run.runUntil(() -> AppRun.wall().getCount() > 2);

		ListView wall = AppRun.wall();
		assertEquals(Arrays.asList(
				"One more photo | [1 photos]",
				"Songs of the week",
				"Our new article",
				"Photos from the weekend | [1 photos] | [2 photos]",
				"Welcome to the community wall"), AppRun.rows(wall));
		// the splash holder hides a second after the first page
		run.runUntil(() -> ((View) wall.getParent().getParent()).getRootView()
				.findViewById(R.id.rl_spleshLoading_holder).getVisibility() == View.GONE);
	}
}
