package com.dorvaren.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvaren.R;
import com.dorvaren.objects.DataList;
import com.dorvaren.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes videos, native ad slots and a trailing loader row in one staggered grid. The view type
 * depends only on position.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Define constants for the types of views in the list
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;
    private static final int TYPE_LOADER = 2;

    // This controls how often an ad is displayed in the list
    // Every position divisible by 5 is an ad slot
    private static final int AD_DISPLAY_FREQUENCY = 5;

    // The actual data for videos that will be shown in the list
    public List<DataList.Datum> data = new ArrayList<>();

    // Keep track of whether ads are ready to be displayed
    boolean isAdLoaded=false;

    Context context;

    // Flag to show/hide the loading spinner at the bottom of the list
    boolean showloader=false;

    // Helper for loading and showing images from the internet
    ImageLoader imageLoader;

    // Callback for clicks on video items
    public interface Eventlistener{
        /**
         * position is an index into data, not an adapter position.
         */
        void onItemviewClick(int position, List<DataList.Datum> data);
    }

    // Variable to store the click event handler
    Eventlistener mEventlistener=null;

    // Store all the ads that will be shown in the list
    private List<NativeAd> mAdItems;

    // Manager for the ads
    private NativeAdsManager mNativeAdsManager;

    public HomeAdapter(Context context, NativeAdsManager mNativeAdsManager) {
        this.context = context;
        this.mNativeAdsManager = mNativeAdsManager;
        mAdItems = new ArrayList<>();
        imageLoader = Utils.INSTANCE.initImageLoader(this.context);
    }

    // === Methods to handle data updates ===

    /**
     * Adds new videos to the existing list
     */
    public void addAll(List<DataList.Datum> data) {
        // Appends to the existing list and never replaces it. Call clear first to start over.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Updates whether ads should be shown
     */
    public void setAdLoaded(boolean isAdLoaded) {
        this.isAdLoaded = isAdLoaded;
        notifyDataSetChanged();
    }

    /**
     * Gets a specific video item from the list
     */
    public DataList.Datum getItem(int position) {
        return data.get(position);
    }

    /**
     * Updates the manager that handles ads
     */
    public void setmNativeAdsManager(NativeAdsManager mNativeAdsManager) {
        // Changes only where new ads come from. Ads already cached in mAdItems stay in use.
        this.mNativeAdsManager = mNativeAdsManager;
    }

    // === ViewHolder methods ===

    /**
     * Creates the appropriate view holder based on the type of item
     * (ad, video, or loader)
     */
   @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If the view type is an AD_TYPE, then inflate ad unit
        if (viewType == AD_TYPE) {
            View adUnitLayout =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_unit, parent, false);
            return new AdHolder(adUnitLayout);
        } else if (viewType == POST_TYPE) {
            // Inflate the normal post layout
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
            return new MyViewHolder(v);
        } else {
            // Any view type other than ad or post gets the loader layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            return new LoaderViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Check the type of view and update accordingly plus cast to the correct ViewHolder type
        if (holder.getItemViewType() == AD_TYPE) {
            // Position 0 is an ad slot but is collapsed instead of showing an ad
            if (position == 0) {
                // Slot 0 is shrunk to 1 px high and no width, and returns before any ad is fetched,
                // so the top of the list never takes an ad from the manager. A row 0 px high would
                // not count as visible, and the grid would report that it can still scroll up.
                StaggeredGridLayoutManager.LayoutParams layoutParams =
                        (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                layoutParams.height = 1;
                layoutParams.width = 0;
                return;
            }
            // Ads are cached by slot number position / 5 - 1, as slot 0 takes none, so position 10
            // looks at index 1. A new ad is fetched and appended only when the cache is not yet
            // longer than that index.
            NativeAd ad;
            // Check if an ad is already loaded in this mAdItems
            if (mAdItems.size() > (position / AD_DISPLAY_FREQUENCY - 1)) {
                ad = mAdItems.get((position / AD_DISPLAY_FREQUENCY - 1));
            } else {
                // otherwise get one from the mNativeAdsManager
                ad = mNativeAdsManager.nextNativeAd();
                mAdItems.add(ad);
            }
            // Set the data for the ad view
             final AdHolder adHolder = (AdHolder) holder;
            // Removes the AdChoices view added by an earlier bind. Without this, a recycled holder
            // would stack one more view per bind.
            adHolder.adChoicesContainer.removeAllViews();

            // Add the Ad view into the ad container.
            if (ad != null ) {
                adHolder.ad_unit.setVisibility(View.VISIBLE);
                adHolder.adChoicesContainer.setVisibility(View.VISIBLE);

                // The listener only toggles this holder's views. An error hides the ad unit and
                // its AdChoices container instead of leaving an empty card.
                ad.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Media download completed
                    }

                    // When ad fails to load show empty layout
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad failed to load (e.g., no fill, network issues)
                        adHolder.ad_unit.setVisibility(View.GONE);
                        adHolder.adChoicesContainer.setVisibility(View.GONE);
                    }

                    // Ad loaded successfully; make sure that it's visible
                    @Override
                    public void onAdLoaded(Ad ad) {
                        adHolder.ad_unit.setVisibility(View.VISIBLE);
                        adHolder.adChoicesContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged
                    }

                });

                // Set the Text.
                adHolder.tvAdTitle.setText(ad.getAdvertiserName());
                adHolder.tvAdBody.setText(ad.getAdBodyText());
                adHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
                adHolder.tvAdSponsoredLabel.setText(ad.getSponsoredTranslation());
                adHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
                adHolder.btnAdCallToAction.setVisibility(
                        ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // Create a AdChoicesView.
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                // Index 0 places the AdChoices view first in its container.
                adHolder.adChoicesContainer.addView(adChoicesView, 0);
                // Only the icon, media and call-to-action button are passed as clickable views.
                // The whole item view is registered for the ad.
                List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adHolder.ivAdIcon);
                    clickableViews.add(adHolder.mvAdMedia);
                clickableViews.add(adHolder.btnAdCallToAction);
                    // Register the icon, media and CTA button to listen for clicks.
                    ad.registerViewForInteraction(adHolder.itemView, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
            } else {
                adHolder.ad_unit.setVisibility(View.GONE);
                adHolder.adChoicesContainer.setVisibility(View.GONE);
            }
            // Ads span all columns; a slot without an ad is collapsed.
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            // A slot without an ad is shrunk to zero size, so the grid shows no gap. A slot with
            // one takes the layout's size back, as its holder may have been shrunk before.
            if (ad == null) {
                layoutParams.height = 0;
                layoutParams.width = 0;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

        } else if (holder.getItemViewType() == POST_TYPE) {
            // Map the adapter position to the data index by skipping the
            // ad slots (every 5th position, starting at 0) before it.

            MyViewHolder itemController = (MyViewHolder) holder ;
            // Worked example: adapter position 6 gives 6 - 6/5 - 1 = 4, the fifth video, because
            // positions 0 and 5 are ad slots before it. Position 1 gives 1 - 0 - 1 = 0, the first
            // video.
            int postionOfVideoToPlay = itemController.getAdapterPosition() - (itemController.getAdapterPosition() / AD_DISPLAY_FREQUENCY) - 1;
            // POST_TYPE is only returned for positions not divisible by 5 that are not the last
            // row, so the computed index is never negative.
            final DataList.Datum model = data.get(postionOfVideoToPlay);

            // Reset to black first so a recycled holder does not show the previous thumbnail while
            // the new image loads.
            itemController.imgVideo.setImageResource(android.R.color.black);

            if (!model.getImage().isEmpty()) {
                imageLoader.displayImage(Utils.INSTANCE.nullSafe(model.getImage()), itemController.imgVideo);
            } else {
                itemController.imgVideo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_background));

            }


            itemController.tvVideoName.setText(Utils.INSTANCE.nullSafe(model.getTitle()));
            itemController.tvVideoDownload.setText(Utils.INSTANCE.nullSafe(model.getDownload() + ""));
            itemController.tvVideoShared.setText(Utils.INSTANCE.nullSafe(model.getShare()));
            itemController.tvVideoTime.setText(Utils.INSTANCE.nullSafe(model.getVideoId()));



            // Values strictly inside a thousand band from 1000 to 7000 show as a label like "3k+".
            // Every other value shows the raw string.
            if (Integer.parseInt(model.getView()) > 1000 && Integer.parseInt(model.getView()) < 2000) {
                itemController.tvVideoWatched.setText(Utils.INSTANCE.nullSafe("1k+"));
            } else if (Integer.parseInt(model.getView()) > 2000 && Integer.parseInt(model.getView()) < 3000) {
                itemController.tvVideoWatched.setText(Utils.INSTANCE.nullSafe("2k+"));
            } else if (Integer.parseInt(model.getView()) > 3000 && Integer.parseInt(model.getView()) < 4000) {
                itemController.tvVideoWatched.setText(Utils.INSTANCE.nullSafe("3k+"));
            } else if (Integer.parseInt(model.getView()) > 4000 && Integer.parseInt(model.getView()) < 5000) {
                itemController.tvVideoWatched.setText(Utils.INSTANCE.nullSafe("4k+"));
            } else if (Integer.parseInt(model.getView()) > 5000 && Integer.parseInt(model.getView()) < 6000) {
                itemController.tvVideoWatched.setText(Utils.INSTANCE.nullSafe("5k+"));
            } else if (Integer.parseInt(model.getView()) > 6000 && Integer.parseInt(model.getView()) < 7000) {
                itemController.tvVideoWatched.setText(Utils.INSTANCE.nullSafe("6k+"));
            } else {
                itemController.tvVideoWatched.setText(model.getView());

            }
            // The click reports the data index computed above, not the adapter position, together
            // with the whole list.
            itemController.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEventlistener != null)
                        mEventlistener.onItemviewClick(postionOfVideoToPlay, data);
                }
            });

        } else if (holder.getItemViewType() == TYPE_LOADER) {
            final LoaderViewHolder itemController = (LoaderViewHolder) holder;

            // The loader row spans all columns of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams layoutParams =( StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            if (showloader) {
                itemController.pbAdapter.setVisibility(View.VISIBLE);
            } else {
                itemController.pbAdapter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calculates the total number of items to show in the list
     * (videos + ads + loading spinner if needed)
     */
    @Override
    public int getItemCount() {
        // An empty data list shows nothing, not even cached ads or the loader row.
        if (data.size() == 0)
            return 0;

        // One row per video, one ad slot before each four videos (position 0 and every fifth
        // position, as getItemViewType lays them out), plus the loader row last.
        return data.size() + (data.size() + AD_DISPLAY_FREQUENCY - 2) / (AD_DISPLAY_FREQUENCY - 1) + 1;
    }

    /*
     * Determines what type of item should be shown at each position
     */
    @Override
    public int getItemViewType(int position) {
        // The last row is always the loader, except at position 0, which stays an ad slot even
        // when it is the only row.
        if (position != 0 && position == getItemCount() - 1) {
            // Last item
            return TYPE_LOADER;
        }
        // Every position divisible by 5, starting at 0, is an ad slot. All other positions are
        // videos.
        return ((position % AD_DISPLAY_FREQUENCY) == 0) ? AD_TYPE : POST_TYPE;
    }

    /*
     * Clears all items from the list
     */

    public void clear() {
        // Only the videos are cleared. Cached ads stay and are reused by slot number when new data
        // arrives.
        data.clear();

        notifyDataSetChanged();
    }
    /*
    * Updates whether the loading spinner should be shown
     */
    public void setShowloader(boolean loading) {
        showloader = loading;
        // Only hiding refreshes the last row. Showing takes effect the next time that row is
        // bound.
        if (!loading)
            notifyItemChanged(getItemCount() - 1);
    }

    /*
    * Sets up the callback for when items are clicked
     */
    public void setEventlistener(Eventlistener mEventlistener) {
        this.mEventlistener = mEventlistener;
    }

    // === ViewHolder Classes ===
    /*
    * ViewHolder classes help keep track of the different views within each item

     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVideo;
        Button btnShare;
        TextView tvVideoName, tvVideoTime, tvVideoDownload, tvVideoShared, tvVideoWatched;
        View container;


        public MyViewHolder(View view) {
            super(view);
            imgVideo = view.findViewById(com.tiktokvideo.R.id.imgVideo);
            container = view.findViewById(com.tiktokvideo.R.id.container);
            btnShare = view.findViewById(com.tiktokvideo.R.id.btnShare);
            tvVideoName = view.findViewById(com.tiktokvideo.R.id.tvVideoName);
            tvVideoTime = view.findViewById(com.tiktokvideo.R.id.tvVideoTime);
            tvVideoDownload = view.findViewById(com.tiktokvideo.R.id.tvVideoDownload);
            tvVideoShared = view.findViewById(com.tiktokvideo.R.id.tvVideoShared);
            tvVideoWatched = view.findViewById(com.tiktokvideo.R.id.tvVideoWatched);
        }
    }

    public class LoaderViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbAdapter;

        public LoaderViewHolder(View itemView) {
            super(itemView);
            pbAdapter = itemView.findViewById(R.id.pbAdapter);
        }
    }
    private static class AdHolder extends RecyclerView.ViewHolder {

        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        Button btnAdCallToAction;
        AdIconView ivAdIcon;
        LinearLayout adChoicesContainer;
        LinearLayout ad_unit;

        AdHolder(View itemView) {
            super(itemView);
            mvAdMedia =  itemView.findViewById(R.id.native_ad_media);
            tvAdTitle = itemView.findViewById(R.id.native_ad_title);
            tvAdBody = itemView.findViewById(R.id.native_ad_body);
            tvAdSocialContext = itemView.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = itemView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            ad_unit = itemView.findViewById(R.id.ad_unit);
        }
    }


}
