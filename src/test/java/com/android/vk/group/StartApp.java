/*
 * Runs the app from the launcher screen, reading settings from a file and server data from a JSON
 * file, then waits for the wall. It prints the group name and one line per wall row. Both files
 * come from the settings and data system properties, which have defaults, and the finally block
 * stops the run even when the wall never loads.
 */
package com.android.vk.group;

import com.android.vk.group.activities.MainSlideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app the way the launcher does, against the stand-in server, and prints what the wall
 * shows. Not part of the test suite: mvn -B test -Dtest=StartApp [-Dsettings=FILE] [-Ddata=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The whole settings file is decoded as UTF-8 and passed to AppRun as a single string.
		String settings = new String(Files.readAllBytes(Paths.get(System.getProperty("settings", "src/main/assets/pixel.png"))),
				StandardCharsets.UTF_8);
		AppRun run = new AppRun(Paths.get(System.getProperty("data", "stubs/standin/vk-data.json")), settings);
		try {
			run.next(run.launch(), MainSlideActivity.class);
			// More than two items means posts have arrived, so the rows printed below are real
			// content.
			run.runUntil(() -> AppRun.wall().getCount() > 2);
			System.out.println("The wall of " + ((VkGroupApplication) run.app).getGroup().name + ":");
			for (String row : AppRun.rows(AppRun.wall())) {
				System.out.println("  " + row);
			}
		} finally {
			run.stop();
		}
	}
}
