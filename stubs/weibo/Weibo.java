/*
 * post only appends a Post holding the status and photo to the static POSTS list, so callers read
 * posts back from the end of that list.
 */
package weibo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo service, whose server and sign-in can't be had here. It takes each post
 * and keeps it in POSTS, where a test or a run reads it back.
 */
public class Weibo {

	public static class Post {
		public final String status;
		/** Null for a post without a photo. */
		public final File photo;

		Post(String status, File photo) {
			this.status = status;
			this.photo = photo;
		}
	}

	public static final List<Post> POSTS = new ArrayList<Post>();

	public static void post(String status, File photo) {
		POSTS.add(new Post(status, photo));
	}
}
