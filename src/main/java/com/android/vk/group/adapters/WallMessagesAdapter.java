/*
 * Adapter for wall-post rows of the main_content_list_row layout, which also serves as click
 * listener for each row's share button and favourite star and for the share dialog's list. Each
 * button carries its row position as a tag, and onClick reads the post from wallMessages by that
 * tag. Posts whose online field equals MainContentFragment.ADVER_MESSAGE are advertising rows:
 * star, counters, date and share buttons are hidden, and the post id picks which ad fills the
 * attachment container. initWapStartAdvertising must run after adverType is set and before an id 2
 * ad row is drawn, since that row uses the placeholder and asker it creates.
 */
package com.android.vk.group.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vk.group.VkGroupApplication;
import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.fragments.MainContentFragment;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.misc.GeneralTools;
import com.android.vk.group.tools.DateFormatter;
import com.android.vk.group.tools.FavoritesManager;
import com.android.vk.group.tools.Settings;
import com.android.vk.group.tools.TextTools;
import com.legion2app.dom2.R;
import com.perm.kate.api.WallMessage;
import com.valmenex.dialog.ShareDialogAdapter;

import java.util.ArrayList;

import ru.wapstart.plus1.sdk.Plus1BannerAsker;
import ru.wapstart.plus1.sdk.Plus1BannerRequest;
import ru.wapstart.plus1.sdk.Plus1BannerView;

public class WallMessagesAdapter extends ArrayAdapter<WallMessage> implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ArrayList<WallMessage> wallMessages;
    private int resource;
    private LayoutInflater inflater;
    private Context context;
    private Plus1BannerView mBannerView;
    private Plus1BannerAsker mAsker;
    /**
     * Advertising settings assigned by the owner of the adapter; adverPicURL and adverURL feed the
     * id 0 ad row.
     */
    public Settings.AdvertisingType adverType;
    public String adverPicURL;
    public String adverURL;
    /**
     * Width taken from the application object and passed on when attachments and Google ads are
     * laid out.
     */
    private int attachContainerWidth;
    private static final String TAG = WallMessagesAdapter.class.getSimpleName();
    /**
     * Inflated WapStart banner layout, set only by initWapStartAdvertising and placed into id 2 ad
     * rows.
     */
    private View mWapStartPlaceholder;
    /**
     * When true, non-advertising rows show the favourite star.
     */
    public boolean IsShowingStar;
    /**
     * Tag put on the share dialog's ListView so onItemClick acts only on clicks from that list.
     */
    private static final int SHARE_DIALOG_TAG = 412;
    /**
     * The share dialog shown last; onItemClick dismisses it after a share target is picked.
     */
    private Dialog shareDialog;

    public WallMessagesAdapter(Context context, int resource, ArrayList<WallMessage> objects) {
        super(context, resource, objects);
        this.wallMessages = objects;
        this.resource = resource;
        this.context = context;

        // The context must be an Activity whose application is VkGroupApplication, otherwise these
        // casts throw ClassCastException.
        attachContainerWidth = ((VkGroupApplication) ((Activity) context).getApplication()).attachContainerWidth;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does nothing for other advertising types, leaving mWapStartPlaceholder and mAsker null.
     */
    public void initWapStartAdvertising() {
        if (adverType == Settings.AdvertisingType.AdvertisingTypeWapStart) {
            mWapStartPlaceholder = inflater.inflate(R.layout.wapstart, null);
            mBannerView = (Plus1BannerView) mWapStartPlaceholder.findViewById(R.id.plus1BannerView);
            // The asker refreshes the banner view automatically, with its animation off and a
            // timeout of 10.
            mAsker = new Plus1BannerAsker(new Plus1BannerRequest().setApplicationId(Constants.WAPSTART_KEY), mBannerView.disableAnimation().setAutorefreshEnabled(true)).setTimeout(10);
        }
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
        return wallMessages == null || wallMessages.size() == 0 ? 0 : wallMessages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_content_list_row, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if (wallMessages != null && wallMessages.size() > 0) {

            WallMessage wallMessage = null;
            if (position != wallMessages.size()) {
                wallMessage = wallMessages.get(position);
            }

            vh.populateViews(wallMessage, position);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Both buttons carry their row position as an Integer tag, set in populateViews on each
        // bind.
        switch (v.getId()) {
            case R.id.share_button:
                showShareDialog(wallMessages.get((Integer)v.getTag()));
                break;
            case R.id.post_star:
                WallMessage wallMessage = wallMessages.get((Integer) v.getTag());
                String toastMsg;
                int imageResourceID;

                // Toggles membership: a post already in favourites is removed and the star set to
                // deselected, any other post is added and the star set to selected, with a toast
                // naming the new state.
                if (FavoritesManager.isInFavorites(context, Constants.TEMP_USER_ID, wallMessage)) {
                    imageResourceID = R.drawable.start_deselected;
                    toastMsg = context.getString(R.string.removed_from_favorites);
                    FavoritesManager.removeFromFavorites(context, Constants.TEMP_USER_ID, wallMessage);

                } else {
                    imageResourceID = R.drawable.start_selected;
                    toastMsg = context.getString(R.string.added_to_favorites);
                    FavoritesManager.addToFavorites(context, Constants.TEMP_USER_ID, wallMessage);
                }

                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
                ((ImageView)v).setImageResource(imageResourceID);
                break;
        }
    }

    private void showShareDialog(WallMessage currentRecord) {
        // Posts with no content to share get only a toast and no dialog.
        if (ShareDialogAdapter.isMessageWithContent(currentRecord)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.share_with));

            ListView modeList = new ListView(context);
            modeList.setVerticalScrollBarEnabled(false);
            modeList.setClickable(true);
            // The adapter itself handles list clicks, and the tag lets onItemClick tell this list
            // apart.
            modeList.setOnItemClickListener(this);
            modeList.setTag(SHARE_DIALOG_TAG);

            ShareDialogAdapter modeAdapter = new ShareDialogAdapter(context, currentRecord, true);
            modeList.setAdapter(modeAdapter);

            builder.setView(modeList);
            shareDialog = builder.create();
            shareDialog.show();

        } else {
            Toast.makeText(context, context.getString(R.string.no_content_for_sharing), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // The Integer tag is unboxed before comparing with SHARE_DIALOG_TAG, so only the share
        // list passes.
        if (parent != null && parent.getTag() != null && (Integer)parent.getTag() == SHARE_DIALOG_TAG) {

            ((MainSlideActivity)context).sharedMessage = ((ShareDialogAdapter)parent.getAdapter()).wallMessage;

            switch (position) {
                case 0:
                    ((MainSlideActivity)context).shareInVK(null);
                    break;
                case 1:
                    ((MainSlideActivity)context).shareInFacebook(null);
                    break;
                case 2:
                    ((MainSlideActivity)context).shareInTwitter(null);
                    break;
                case 3:
                    ((MainSlideActivity)context).shareViaEmail(null);
                    break;

                default:
                    break;
            }

            // Runs for every click on the share list, so the dialog closes whichever row was
            // chosen.
            shareDialog.dismiss();
        }
    }

    class ViewHolder {
        private ImageView mImageViewGroupImage;
        private TextView mTextViewName;
        private TextView mTextViewInfo;
        private TextView mTextViewDate;
        private TextView mTextViewCommentsCount;
        private TextView mTextViewLikesCount;
        private ImageView mShareImageView;

        private LinearLayout attachContainer;
        private ImageView mPostStar;
        private ImageView mPostCommentsIcon;
        private ImageView mPostLikeIcon;
        private ImageView mPostImage;
        private View shareButtons;

        public ViewHolder(View v) {

            shareButtons = v.findViewById(R.id.share_buttons);
            mTextViewName = (TextView) v.findViewById(R.id.poster_name_view);
            mTextViewInfo = (TextView) v.findViewById(R.id.post_view);
            mTextViewCommentsCount = (TextView) v.findViewById(R.id.post_comments);
            mTextViewLikesCount = (TextView) v.findViewById(R.id.post_likes);
            mPostCommentsIcon = (ImageView) v.findViewById(R.id.post_comments_icon);
            mPostLikeIcon = (ImageView) v.findViewById(R.id.post_likes_icon);
            mImageViewGroupImage = (ImageView) v.findViewById(R.id.user_photo);
            mTextViewDate = (TextView) v.findViewById(R.id.post_info_view);
            mPostStar = (ImageView) v.findViewById(R.id.post_star);
            mShareImageView = (ImageView) v.findViewById(R.id.share_button);
            attachContainer = (LinearLayout) v.findViewById(R.id.post_attach_container);

        }

        public void populateViews(WallMessage wallMessage, int index) {

            // Rows without a message keep empty text, which hides the text view below.
            String text = "";

            if (wallMessage != null) {
                text = TextTools.filteredPostText(wallMessage.text);
            }

            mTextViewInfo.setText(text);
            if (TextTools.nullOrEmpty(text)) {
                mTextViewInfo.setVisibility(View.GONE);
            } else {
                mTextViewInfo.setVisibility(View.VISIBLE);
            }

            // Listener and position tag are set again on each bind because the holder is reused
            // for other positions.
            mShareImageView.setOnClickListener(WallMessagesAdapter.this);
            mShareImageView.setTag(Integer.valueOf(index));

            // Each flag starts from the adapter or app settings; advertising rows then force all
            // three off.
            boolean favorites = IsShowingStar;
            boolean auth = Settings.isVkAuthEnabled(context);
            boolean date = Settings.showPostDateEnabled(context);

            boolean adver = wallMessage.online != null && wallMessage.online.equals(MainContentFragment.ADVER_MESSAGE);

            if (adver) {
                favorites = false;
                auth = false;
                date = false;
            }

            // Share buttons are made visible first so a reused row that held an ad shows them
            // again for a normal post.
            shareButtons.setVisibility(View.VISIBLE);
            if (adver) {
                shareButtons.setVisibility(View.GONE);
            }

            if (favorites) {
                mPostStar.setVisibility(View.VISIBLE);
                // Star tag and listener are refreshed, and its image follows the current
                // favourites state of this post.
                mPostStar.setTag(Integer.valueOf(index));
                mPostStar.setOnClickListener(WallMessagesAdapter.this);

                int id = FavoritesManager.isInFavorites(context, Constants.TEMP_USER_ID, wallMessage) ?
                        R.drawable.start_selected : R.drawable.start_deselected;
                mPostStar.setImageResource(id);
            } else {
                mPostStar.setVisibility(View.GONE);
            }

            // Comment and like counters, with their icons, show only when VK auth is enabled.
            if (!auth) {
                mPostCommentsIcon.setVisibility(View.GONE);
                mPostLikeIcon.setVisibility(View.GONE);
                mTextViewLikesCount.setVisibility(View.GONE);
                mTextViewCommentsCount.setVisibility(View.GONE);
            } else {
                mPostCommentsIcon.setVisibility(View.VISIBLE);
                mPostLikeIcon.setVisibility(View.VISIBLE);
                mTextViewLikesCount.setVisibility(View.VISIBLE);
                mTextViewCommentsCount.setVisibility(View.VISIBLE);

                mTextViewCommentsCount.setText(String.valueOf(wallMessage.comment_count));
                mTextViewLikesCount.setText(String.valueOf(wallMessage.like_count));
            }

            if (!date) {
                mTextViewDate.setVisibility(View.GONE);
            } else {
                // wallMessage.date holds seconds; multiplying by 1000L gives milliseconds.
                String dateString = DateFormatter.formattedDateFromMilliseconds(context, (wallMessage.date) * 1000L);
                mTextViewDate.setText(dateString);
                mTextViewDate.setVisibility(View.VISIBLE);
            }

            //attachment content
            if (wallMessage != null && wallMessage.attachments != null && wallMessage.attachments.size() > 0) {
                attachContainer.setVisibility(View.VISIBLE);
                GeneralTools.setAttachmentsView(context, wallMessage, attachContainer, attachContainerWidth, index);
            } else {
                attachContainer.removeAllViews();
                attachContainer.setVisibility(View.GONE);
                // For advertising rows the id selects the ad: 0 a picture ad when adverPicURL is
                // non-empty, 1 Mocean, 2 WapStart, 3 Google; other ids leave the container hidden.
                if (adver) {
                    if (wallMessage.id == 0 && !TextTools.nullOrEmpty(adverPicURL)) {
                        attachContainer.setVisibility(View.VISIBLE);
                        GeneralTools.setAdvertisingAttachments(context, adverPicURL, adverURL, attachContainer);
                    } else if (wallMessage.id == 1) {
                        attachContainer.setVisibility(View.VISIBLE);
                        GeneralTools.setMoceanAdvertising(context, attachContainer);
                    } else if (wallMessage.id == 2) {
                        attachContainer.setVisibility(View.VISIBLE);
                        GeneralTools.setWapStartAdvertising(context, attachContainer, mWapStartPlaceholder);
                        // Needs mAsker from initWapStartAdvertising; it asks for a new banner each
                        // time an id 2 row is bound.
                        mAsker.refreshBanner();
                    } else if (wallMessage.id == 3) {
                        attachContainer.setVisibility(View.VISIBLE);
                        GeneralTools.setGoogleAdvertising(context, attachContainer, attachContainerWidth);
                    }
                }
            }
        }
    }
}
