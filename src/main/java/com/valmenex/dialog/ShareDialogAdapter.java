/*
 * Fills a simple one-line list adapter with the share targets' labels for one wall post and keeps
 * that post in a public field for the dialog's handlers. It also decides whether a post has
 * anything to share at all.
 */
package com.valmenex.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.vk.group.tools.TextTools;
import com.legion2app.dom2.R;
import com.perm.kate.api.Attachment;
import com.perm.kate.api.WallMessage;

/**
 * Rows of the share dialog, in the order its click handlers expect: VK, Facebook, Twitter,
 * e-mail, then Favorites unless left out.
 */
public class ShareDialogAdapter extends ArrayAdapter<String> {

	public WallMessage wallMessage;

	public ShareDialogAdapter(Context context, WallMessage wallMessage) {
		// By default the Favorites row is included, giving five rows; withoutFavorites leaves
		// four.
		this(context, wallMessage, false);
	}

	public ShareDialogAdapter(Context context, WallMessage wallMessage, boolean withoutFavorites) {
		super(context, android.R.layout.simple_list_item_1);
		this.wallMessage = wallMessage;
		add(context.getString(R.string.share_vk));
		add(context.getString(R.string.share_facebook));
		add(context.getString(R.string.share_twitter));
		add(context.getString(R.string.share_email));
		if (!withoutFavorites) {
			add(context.getString(R.string.share_favorites));
		}
	}

	/**
	 * A post has something to share when its filtered text is not empty or it has a photo.
	 */
	public static boolean isMessageWithContent(WallMessage message) {
		// Text counts only after TextTools.filteredPostText, so a post whose text filters down to
		// nothing needs a photo attachment.
		if (!TextTools.nullOrEmpty(TextTools.filteredPostText(message.text))) {
			return true;
		}
		// Types are compared exactly with "photo", and every other attachment type is ignored.
		for (Attachment attachment : message.attachments) {
			if (attachment.type.equals("photo")) {
				return true;
			}
		}
		return false;
	}
}
