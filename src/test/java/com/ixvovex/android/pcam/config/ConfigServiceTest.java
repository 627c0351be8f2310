/*
 * Checks the root config flow. The splash parses the root XML into PcamApplication.configInfo and
 * starts ConfigService, which compares the XML version with the one saved through SPUtil and
 * downloads the server-url and cover-ad files to PATH_SERVER and PATH_COVER_AD. The tests seed
 * SPUtil and configInfo directly to steer the service into each branch: a new version fetches both
 * files, the same version fetches only a missing one, an empty cover ad turns the launch ad off,
 * and a failed download is retried on the next create. Downloaded files are compared with the
 * bytes the backend serves.
 */
package com.ixvovex.android.pcam.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvovex.android.pcam.AppRun;
import com.ixvovex.android.pcam.PcamApplication;
import com.ixvovex.android.pcam.config.service.ConfigService;
import com.ixvovex.android.pcam.homepage.service.SplashScreen_;
import com.ixvovex.android.pcam.main.activity.HomeActivity_;
import com.ixvovex.android.pcam.tool.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the root config XML, parsed at launch, and ConfigService keeping its files. */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

	Context app;

	@Before
	public void setUp() {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}


	/**
	 * Reads a whole file as UTF-8 so it can be compared with the backend's bytes decoded the same
	 * way.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** Garbage collection runs all through, as it may on a device while a request is in flight. */
	@Test
	public void launchParsesRootConfigAndServiceDownloadsBothFiles() throws Exception {
		BackendServer.xmlVersion = "7";
		BackendServer.coverAd = BackendServer.COVER_AD_FILE;
		// Calls System.gc every 5 ms until interrupted; the finally block always interrupts it,
		// and the next sleep then throws and ends the loop.
		Thread gc = new Thread(() -> {
			try {
				while (true) {
					System.gc();
					Thread.sleep(5);
				}
			} catch (InterruptedException e) {
				// the test is done
			}
		});
		gc.start();
		ServiceController<ConfigService> running;
		try {
			Robolectric.buildActivity(SplashScreen_.class).setup();
			// The splash starts the service only after parsing, so the start intent appearing
			// means configInfo is already filled.
			Intent service = AppRun.startedService(ConfigService.class, 30000);
			assertNotNull(service);
			assertEquals("7", PcamApplication.configInfo.getXmlVersion());
			assertEquals(BackendServer.SERVER_URL_FILE, PcamApplication.configInfo.getServerUrl());

			// Only create is called, and the downloads still begin; the later tests rely on the
			// same thing.
			running = Robolectric.buildService(ConfigService.class, service).create();
			// Both files must exist before the wait ends, because either one alone means the other
			// download is still running.
			assertTrue(AppRun.waitFor(() -> new File(ConfigService.PATH_SERVER).exists()
					&& new File(ConfigService.PATH_COVER_AD).exists(), 30000));
		} finally {
			gc.interrupt();
		}
		assertNotNull(running.get());
		assertEquals("7", SPUtil.getXmlVersion(app));
		assertEquals(BackendServer.COVER_AD_FILE, SPUtil.getCoverAD(app));
		// A non-empty cover ad turns the launch ad on.
		assertTrue(SPUtil.isShowCoverAD(app));
		assertEquals(new String(BackendServer.files.get("serverUrl.xml"), "UTF-8"), read(ConfigService.PATH_SERVER));
		assertEquals(new String(BackendServer.files.get("coverAd.xml"), "UTF-8"), read(ConfigService.PATH_COVER_AD));
	}

	@Test
	public void sameVersionFetchesOnlyTheMissingFile() throws Exception {
		// The saved version 1 matches configInfo's, so the server file must not be fetched again;
		// the "kept" content shows it was left alone while the missing cover-ad file was
		// downloaded.
		SPUtil.setXmlVersion(app, "1");
		SPUtil.setServerUrl(app, BackendServer.SERVER_URL_FILE);
		SPUtil.setCoverAD(app, BackendServer.COVER_AD_FILE);
		new File(ConfigService.PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(ConfigService.PATH_SERVER)) {
			out.write("kept".getBytes());
		}
		PcamApplication.configInfo.setXmlVersion("1");
		Robolectric.buildService(ConfigService.class).create();
		assertTrue(AppRun.waitFor(() -> new File(ConfigService.PATH_COVER_AD).exists(), 30000));
		assertEquals("kept", read(ConfigService.PATH_SERVER));
	}

	@Test
	public void emptyCoverAdSwitchesTheLaunchAdOff() throws Exception {
		new File(ConfigService.PATH).mkdirs();
		// An empty cover-ad file is already on disk, and with configInfo's cover ad empty the flag
		// is checked right after create, with no wait.
		new FileOutputStream(ConfigService.PATH_COVER_AD).close();
		SPUtil.setIsShowCoverAD(app, true);
		PcamApplication.configInfo.setXmlVersion("2");
		PcamApplication.configInfo.setServerUrl(BackendServer.SERVER_URL_FILE);
		PcamApplication.configInfo.setCoverAd("");
		Robolectric.buildService(ConfigService.class).create();
		assertFalse(SPUtil.isShowCoverAD(app));
		assertEquals("2", SPUtil.getXmlVersion(app));
		assertTrue(AppRun.waitFor(() -> new File(ConfigService.PATH_SERVER).exists(), 30000));

		// Signing in and storing the token checks that, with the ad switched off, the splash goes
		// straight to home.
		BackendServer.User u = AppRun.signIn("+8613800000009", "Ann");
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("token", u.token).commit();
		Activity splash = Robolectric.buildActivity(SplashScreen_.class).setup().get();
		assertEquals(HomeActivity_.class.getName(), AppRun.nextIntent(splash, 30000).getComponent().getClassName());
	}

	@Test
	public void aNewVersionWhoseDownloadFailedIsFetchedOnTheNextStart() throws Exception {
		new File(ConfigService.PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(ConfigService.PATH_SERVER)) {
			out.write("old".getBytes());
		}
		// Taking the file off the backend makes the first download fail, so the "old" content
		// stays on disk.
		byte[] file = BackendServer.files.remove("serverUrl.xml");
		PcamApplication.configInfo.setXmlVersion("2");
		PcamApplication.configInfo.setServerUrl(BackendServer.SERVER_URL_FILE);
		PcamApplication.configInfo.setCoverAd("");
		Robolectric.buildService(ConfigService.class).create();
		// Waiting 2000 ms lets the failed request finish before the file is served again.
		AppRun.settle(2000);
		BackendServer.files.put("serverUrl.xml", file);
		Robolectric.buildService(ConfigService.class).create();
		// The second create has to download even though version 2 was seen before, so a failed
		// download must not count as done; the length match shows the served file replaced "old".
		assertTrue(AppRun.waitFor(() -> new File(ConfigService.PATH_SERVER).length() == file.length, 30000));
	}
}
