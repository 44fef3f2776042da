/*
 * Shows the user's saved favorite wall messages in a list and opens a detail screen when one is
 * tapped. The list is loaded from FavoritesManager when the view is first created and reloaded
 * whenever FavoritesManager notifies its static listener list through onFavorChange. The fragment
 * joins that list in onCreate and leaves it in onDestroy, so it only gets change callbacks between
 * those two calls. An empty-state view is shown or hidden to match the list, and analytics and
 * Flurry sessions follow onStart and onStop.
 */
package com.android.vk.group.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vk.group.activities.MainSlideActivity;
import com.android.vk.group.activities.WallPostDetailActivity;
import com.android.vk.group.adapters.WallMessagesAdapter;
import com.android.vk.group.misc.Constants;
import com.android.vk.group.model.FavoritesChangeListener;
import com.android.vk.group.tools.FavoritesManager;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.legion2app.dom2.R;
import com.perm.kate.api.WallMessage;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements
        AdapterView.OnItemClickListener, FavoritesChangeListener {

    private PullToRefreshListView mPullRefreshListView;
    private WallMessagesAdapter mListAdapter;
    private ListView mListView;
    /**
     * Backing data for both the adapter and onItemClick; null until the first onCreateView.
     */
    private ArrayList<WallMessage> mWallMessages;
    private LinearLayout noFavorites;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener list is static, so this instance stays referenced by it until onDestroy
        // removes it.
        FavoritesManager.listeners.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavoritesManager.listeners.remove(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.content_frame, container, false);
        
        // Loading only when null keeps the list already in memory when the view is rebuilt, for
        // example after returning from the back stack.
        if (mWallMessages == null) {
            mWallMessages = FavoritesManager.getFavorites(getActivity(), Constants.TEMP_USER_ID);
        }
        
        bindView(view);
        return view;
    }

    private void bindView(View view) {

        noFavorites = (LinearLayout) view
                .findViewById(R.id.has_no_favorites);
        
        // Called before the list is wired up, so the empty-state view matches the data as soon as
        // the view exists.
        updateNoFavoritesView();
        
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        // Pull to refresh is disabled; the listener only refreshes the adapter.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(false);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // This listener never fires while the mode is DISABLED; it would only
                        // redraw the adapter and end the refresh animation.
                        mListAdapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                    }
                });

        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        
        // The adapter is given the mWallMessages list as it stands at this moment.
        mListAdapter = new WallMessagesAdapter(getActivity(),
                R.layout.main_content_list_row, mWallMessages);
        // Asks the adapter to show the star marker on each row.
        mListAdapter.IsShowingStar = true;
        mListView.setAdapter(mListAdapter);
        
        // Both ad placeholders are always hidden on this screen.
        setUpAdMob(view);
        
        ImageView image = (ImageView) view
                .findViewById(R.id.appIcon);
        ImageButton button = (ImageButton) view
                .findViewById(R.id.backButton);
        // The back button moves the host's pager to position 1, which requires the activity to be
        // a MainSlideActivity or the cast fails.
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((MainSlideActivity)getActivity()).changeVpPosition(1);
            }
        });
        
        button.setVisibility(View.VISIBLE);
        image.setVisibility(View.INVISIBLE);
        
        TextView textHeader = (TextView) view.findViewById(R.id.headerTextView);
        textHeader.setText(getActivity().getResources().getString(R.string.favorites));
    }
    
    private void setUpAdMob(View view) {
        view.findViewById(R.id.adViewPlaceholder).setVisibility(View.GONE);
        view.findViewById(R.id.customAdViewPlaceholder).setVisibility(View.GONE);
    }

    private void updateNoFavoritesView() {
        // Null and empty lists are treated the same, so the empty-state view shows in both cases;
        // the inner null checks cover calls made before bindView has found the view.
        if (mWallMessages == null || mWallMessages.size() == 0) {
            if (noFavorites != null) {
                noFavorites.setVisibility(View.VISIBLE);
            }
        } else {
            if (noFavorites != null) {
                noFavorites.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The pull-to-refresh header takes position 0
        WallMessage wallMessage = mWallMessages.get(position - 1);
        
        Intent i = new Intent(getActivity(), WallPostDetailActivity.class);
        i.putExtra("wallMessage", wallMessage);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the empty state each time the fragment comes back into view.
        updateNoFavoritesView();
    }

    @Override
    public void onFavorChange() {
        // Reloads favorites for the fixed user id from FavoritesManager, then updates the empty
        // state and redraws the list; mListAdapter must already exist, so this relies on
        // onCreateView having run.
        mWallMessages = FavoritesManager.getFavorites(getActivity(), Constants.TEMP_USER_ID);
        updateNoFavoritesView();
        mListAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onStart() {
        if (Constants.IS_ANALYTIC_ENABLED) {
            EasyTracker.getInstance();
            EasyTracker.getTracker().sendEvent(getClass().getSimpleName(), Constants.ACTION_START, "", null);
        }
        // Flurry sessions are opened here and closed in onStop, both using the activity as the
        // context.
        if (Constants.isFlurryEnabled) {
            // To start the session, it's required to pass the context and your API Key.
            FlurryAgent.onStartSession(getActivity(), Constants.FLURRY_APP_KEY);
        }
        super.onStart();
    }
    
    
    @Override
    public void onStop() {
        super.onStop();
        if (Constants.IS_ANALYTIC_ENABLED) {
            EasyTracker.getInstance();
            EasyTracker.getTracker().sendEvent(getClass().getSimpleName(), Constants.ACTION_STOP, "", null);
        }
        if (Constants.isFlurryEnabled) {
            // Runs after super.onStop, mirroring the start call that ran before super.onStart.
            FlurryAgent.onEndSession(getActivity());
        }
    }
}
