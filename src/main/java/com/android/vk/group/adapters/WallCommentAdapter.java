/*
 * Binds a list of wall comments to rows of the wall_comment layout, filling each row through a
 * ViewHolder that is built once per inflated view and kept in its tag. Author names, photos and
 * reply-target names are looked up by user id in the map given to the constructor, so that map
 * needs an entry for each comment's from_id before rows are drawn. The like icon and count are
 * hidden when a holder is built, and nothing in this adapter shows them again.
 */
package com.android.vk.group.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.tools.DateFormatter;
import com.legion2app.dom2.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.perm.kate.api.Comment;
import com.perm.kate.api.User;

import java.util.ArrayList;
import java.util.HashMap;

public class WallCommentAdapter extends ArrayAdapter<Comment> {

    private ArrayList<Comment> wallComments;
    private int resource;
    private LayoutInflater inflater;
    private Context context;
    /**
     * User records keyed by user id; read for each row's author name, photo and reply-target name.
     */
    private HashMap<Long, User> usersHM;

    public WallCommentAdapter(Context context, int resource, ArrayList<Comment> objects, HashMap<Long, User> users) {
        super(context, resource, objects);
        this.wallComments = objects;
        this.resource = resource;
        this.context = context;
        this.usersHM = users;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return wallComments == null ? 0 : wallComments.size();
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        // Only a fresh inflation builds a ViewHolder; a recycled row brings its holder back
        // through the tag, so the findViewById lookups and the hiding of the like views run once
        // per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wall_comment, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if (wallComments != null && wallComments.size() > 0) {
            vh.populateViews(wallComments.get(position), position);
        }

        return convertView;
    }


    class ViewHolder {
        private TextView mTextViewName;
        private TextView mTextViewInfo;
        private TextView mTextViewDate;
        private TextView mTextViewLikesCount;
        private ImageView mUserImage;
        private LinearLayout attachContainer;

        public ViewHolder(View v) {

            mTextViewName = (TextView) v.findViewById(R.id.poster_name_view);
            mTextViewInfo = (TextView) v.findViewById(R.id.post_view);
            v.findViewById(R.id.post_like_icon).setVisibility(View.GONE);
            mTextViewLikesCount = (TextView) v.findViewById(R.id.post_likes);
            mTextViewLikesCount.setVisibility(View.GONE);
            mTextViewDate = (TextView) v.findViewById(R.id.post_info_view);
            mUserImage = (ImageView) v.findViewById(R.id.poster_photo);
            attachContainer = (LinearLayout) v.findViewById(R.id.post_attach_container);

        }

        public void populateViews(Comment comment, int index) {
            // The author must be in usersHM; the name is first and last name joined by one space.
            mTextViewName.setText(String.format("%s %s", usersHM.get(comment.from_id).first_name, usersHM.get(comment.from_id).last_name));

            /*check if message is reply for another comment*/
            if (comment.message != null && comment.message.startsWith("[id")
                    && comment.message.indexOf(']') > comment.message.indexOf('|')) {
                // Reply mentions look like "[id5|Anna], hi" and are shown as "Anna, hi". Text with
                // no ']' after its '|' is shown as it is.
                int nameStart = comment.message.indexOf('|');
                int nameEnd = comment.message.indexOf(']');
                // For "[id5|Anna], hi", '|' is at 4 and ']' at 9, so first is "Anna" and second is
                // ", hi".
                String first = comment.message.substring(nameStart + 1, nameEnd);
                String second = comment.message.substring(nameEnd + 1);
                mTextViewInfo.setText(first + second);


            } else {
                if (comment.message != null) {
                    mTextViewInfo.setText(comment.message);
                } else {
                    mTextViewInfo.setText("");
                }
            }

            /*Set count of likes*/
            mTextViewLikesCount.setText(String.valueOf(comment.like_count));

            // comment.date holds seconds; multiplying by 1000L in long arithmetic gives the
            // milliseconds the formatter takes.
            String date = DateFormatter.formattedDateFromMilliseconds(context, (comment.date) * 1000L);
            // The reply target's first name is added after the date only when the id is non-zero
            // and the map holds that user with a first name, giving text such as "<date> Anna".
            if (comment.reply_to_uid != 0 && usersHM.get(comment.reply_to_uid) != null && usersHM.get(comment.reply_to_uid).first_name != null) {
                date = date + " " + usersHM.get(comment.reply_to_uid).first_name;
            }

            mTextViewDate.setText(date);

            // The photo is loaded asynchronously into the reused ImageView; the author is found
            // through the list index, which points at the same comment passed in.
            ImageLoader.getInstance().displayImage(usersHM.get(wallComments.get(index).from_id).photo, mUserImage, VkGroupApplication.options);
        }
    }
}
