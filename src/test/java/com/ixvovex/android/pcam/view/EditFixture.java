/*
 * Builds server records directly in BackendServer's static maps, so editing tests can start from a
 * known movie without going through the app. Tags, slices and movies take ids from the current map
 * sizes, so their ids depend on the order of calls after the server starts. slice also registers a
 * small file under the media host for the app to download. movie records slice ids in the order
 * they are given.
 */
package com.ixvovex.android.pcam.view;

import com.ixvovex.android.pcam.AppRun;

import backend.BackendServer;

/** Server state for the editing tests: a signed-in user, slices and movies put straight into the stand-in. */
public class EditFixture {

	/** A user signed in as the app keeps it (AppRun.signIn). */
	public static BackendServer.User signIn(String nickname) {
		// The phone number is +86 followed by the nickname, so each nickname maps to its own
		// account; user uses the same scheme.
		return AppRun.signIn("+86" + nickname, nickname);
	}

	public static BackendServer.User user(String nickname) {
		// No AppRun sign-in happens here; these accounts serve as owners of slices that are not
		// the signed-in user's.
		BackendServer.User u = BackendServer.account("phone", "+86" + nickname);
		u.nickname = nickname;
		return u;
	}

	/** A tag (id from 1000 up), as event/create would make it. */
	public static BackendServer.Tag tag(String name) {
		BackendServer.Tag t = new BackendServer.Tag();
		// On an empty tag map the first tag gets 1000, the next 1001.
		t.id = 1000 + BackendServer.tags.size();
		t.name = name;
		BackendServer.tags.put(t.id, t);
		return t;
	}

	/** A slice of the owner with its video file served by the media host; lengths in ms. */
	public static BackendServer.Slice slice(BackendServer.User owner, int tagId, String length) {
		BackendServer.Slice s = new BackendServer.Slice();
		// On a freshly started server the first slice gets id 1, then 2, and so on.
		s.id = BackendServer.slices.size() + 1;
		s.ownerId = owner.id;
		s.tagId = tagId;
		s.fileName = "slice" + s.id + ".mp4";
		s.url = BackendServer.MEDIA_URL + s.fileName;
		s.coverUrl = BackendServer.MEDIA_URL + "slice" + s.id + ".png";
		s.videoLength = length;
		// Begin time is 1000 ms times the id, and each slice spans 2000 ms; slice 3, for example,
		// runs from 3000 to 5000.
		s.beginTime = 1000L * s.id;
		s.endTime = s.beginTime + 2000;
		// The served file is nine bytes whose last byte is the slice id, so each slice's content
		// differs and tests can compare downloads byte for byte or by a length of 9.
		BackendServer.files.put(s.fileName, new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', (byte) s.id});
		BackendServer.slices.put(s.id, s);
		return s;
	}

	public static BackendServer.Movie movie(BackendServer.User owner, int tagId, BackendServer.Slice... slices) {
		BackendServer.Movie m = new BackendServer.Movie();
		// Numbered like slices: the first movie after a fresh server gets id 1.
		m.id = BackendServer.movies.size() + 1;
		m.ownerId = owner.id;
		m.tagId = tagId;
		for (BackendServer.Slice s : slices) m.sliceIds.add(s.id);
		BackendServer.movies.put(m.id, m);
		return m;
	}
}
