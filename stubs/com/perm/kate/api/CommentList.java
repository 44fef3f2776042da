// Stand-in for the VK API client's CommentList (the client is not served by any registry).
package com.perm.kate.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of comments and the post's total comment count.
 */
public class CommentList implements Serializable {
	private static final long serialVersionUID = 1L;

	public int count;
	public ArrayList<Comment> comments = new ArrayList<Comment>();
}
