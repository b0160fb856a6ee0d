/*
 * Shows one calendar event in full: once the layout is inflated it reads the event from the
 * fragment's "item" argument, fills the title, subtitle, address, date range and HTML description,
 * and builds an image pager and a list of contact and link rows. The event is kept in a field
 * because the save menu action, the address and date taps and the adapters all read it later, so
 * onViewInflated must run before any of them fires. Description text size is shared with a slider
 * through the "textSize" preference, so a size chosen on one event carries over to the next.
 */
package com.norvario.core.features.calendar;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.DetailItem;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CalendarDetailFragment extends OCVFragment {
    /**
     * The event on screen. It is assigned only in onViewInflated and is read by every listener and
     * adapter in this fragment.
     */
    CalendarItem item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never gets onCreateOptionsMenu, so the save action would not
        // appear in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Resolves the theme's foregroundColor attribute so the inflated menu icons match the
        // toolbar's foreground.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mAct.getTheme();
        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
        int foregroundColor = typedValue.data;
        MaterialMenuInflater.with(getContext())
                .setDefaultColor(foregroundColor)
                .inflate(R.menu.menu_save, menu);

        // The save item adds the shown event to the calendar through the activity's transaction
        // coordinator, the same action as tapping the date.
        android.view.MenuItem emailMenuItem = menu.findItem(R.id.menu_save);
        emailMenuItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                mAct.transactionCoordinator.addCalendarEvent(item);
                // Returning false leaves the click unconsumed, so normal menu dispatch continues
                // after the event is added.
                return false;
            }
        });
    }

    /**
     * Wraps the OCVArgs under the "args" key of the argument bundle and binds the fragment to its
     * coordinator activity before it is shown.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs e) {
        BaseFragment f = new CalendarDetailFragment();
        f.setCoordinatorAct(mAct);

        Bundle a = new Bundle();
        a.putSerializable("args", e);
        f.setArguments(a);

        return f;
    }

    @Override
    public void onViewInflated() {

        // Precondition: the arguments hold a CalendarItem under "item"; everything below uses it
        // without a null check.
        item = (CalendarItem) arguments.get("item");

        TextView title = (TextView) findViewById(R.id.calendar_detail_title);
        TextView subtitle = (TextView) findViewById(R.id.calendar_detail_subtitle);
        TextView address = (TextView) findViewById(R.id.calendar_detail_address);
        TextView date = (TextView) findViewById(R.id.calendar_detail_date);
        final TextView desc = (TextView) findViewById(R.id.calendar_detail_description);
        ViewPager vp = (ViewPager) findViewById(R.id.calendar_detail_view_pager);

        // With no images the pager is hidden, and the adapter below reports a count of zero, so no
        // pages are created.
        if (item.getImages().size() == 0)
            vp.setVisibility(View.GONE);
        // Creates one page per image URL. Each page loads its image with Glide and opens a full
        // image dialog for that same URL when tapped.
        vp.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Inflated without attaching because a PagerAdapter must add the page to the
                // container itself, which happens just before the view is returned.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.image_container, container, false);
                v.setVisibility(View.VISIBLE);
                final ImageView image = (ImageView) v.findViewById(R.id.image);
                Glide.with(mAct)
                        .load(item.getImages().get(position))
                        .into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OCVDialog.createImageDialog(mAct, item.getImages().get(position));
                    }
                });
                image.setVisibility(View.VISIBLE);
                container.addView(v);
                return v;
            }

            @Override
            public int getCount() {
                return item.getImages().size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Assumes the image_container root is a FrameLayout; a different root type would
                // make this cast throw.
                container.removeView((FrameLayout) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a plain identity
                // check is enough.
                return view == object;
            }
        });

        mAct.updateBGToAppColor(findViewById(R.id.calendar_detail_root));

        title.setText(item.getTitle());
        // An empty subtitle is hidden rather than left as a blank line; setting its text
        // afterwards has no visible effect.
        if (mAct.isNullOrEmpty(item.getSubtitle())) {
            subtitle.setVisibility(View.GONE);
        }
        subtitle.setText(item.getSubtitle());
        address.setText(item.getAddress());
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw address string is handed to the coordinator to look up directions.
                mAct.transactionCoordinator.getDirections(item.getAddress());
            }
        });
        desc.setVisibility(View.VISIBLE);
        // The description is rendered as HTML, and the LinkMovementMethod set below makes its
        // links respond to taps.
        desc.setText(Html.fromHtml(item.getDescription()));
        // Reads the size the slider last stored, so the description opens at the reader's chosen
        // size.
        desc.setTextSize(mAct.getPreferences().getInt("textSize", 12));
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        DiscreteSeekBar fontSeeker = (DiscreteSeekBar) findViewById(R.id.font_slider);
        // The slider allows 12 to 36. Each change resizes the description at once and stores the
        // value with apply(), which writes to disk in the background.
        fontSeeker.setMin(12);
        fontSeeker.setMax(36);
        fontSeeker.setProgress(mAct.getPreferences().getInt("textSize", 14));
        fontSeeker.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                desc.setTextSize(value);
                mAct.getPreferences().edit().putInt("textSize", value).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) { }
        });

        // Start and end times are epoch milliseconds; an event without an end ends at its start.
        final Date sd = new Date(item.getStartTime());
        // getEndDate() decides whether an end exists, while getEndTime() supplies its
        // milliseconds.
        Date ed = item.getEndDate() != null ? new Date(item.getEndTime()) : sd;

        boolean single;
        SimpleDateFormat day = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        SimpleDateFormat time = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);

        // Same-day events compare equal as formatted day strings, so they read "<day> @ 9:00 AM -
        // 5:00 PM", while multi-day ones read "<start day> @ 9:00 AM - <end day> @ 5:00 PM".
        single = day.format(sd).equals(day.format(ed));

        // The end date is only repeated for events spanning several days
        date.setText(day.format(sd) +
                " @ " +
                time.format(sd) +
                " - " +
                (!single ? day.format(ed) + " @ " : "") +
                time.format(ed));
        // Tapping the date line offers to add the event to the device calendar, matching the save
        // menu action.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.transactionCoordinator.addCalendarEvent(item);
            }
        });

        // Linkify turns any text it recognises in these views into tappable spans.
        Linkify.addLinks(address, Linkify.MAP_ADDRESSES);
        Linkify.addLinks(date, Linkify.ALL);

        // The adapter reads this list directly, so its size at bind time sets how many rows
        // appear.
        final ArrayList<DetailItem> details = item.getDetails();

        RecyclerView rv = (RecyclerView) findViewById(R.id.calendar_detail_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new RecyclerView.Adapter<DetailViewHolder>() {
            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.calendar_detail_item, parent, false));
            }

            @Override
            public void onBindViewHolder(DetailViewHolder holder, int position) {
                // This local item shadows the fragment's event field; inside this method item
                // means the detail row.
                final DetailItem item = details.get(position);

                // Rows are recycled, so every bind first restores the icon, the chevron and
                // non-clickable views before the switch adds listeners for this row's type;
                // otherwise a row could keep a previous row's handler.
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setColor(getResources().getColor(R.color.almostblack));
                holder.itemView.findViewById(R.id.calendar_chevron).setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
                holder.detail.setOnClickListener(null);
                holder.detail.setClickable(false);
                // PHONE, EMAIL and LINK act on name.second and show name.first (set at the end);
                // TWITTER and FACEBOOK act on val.
                switch (item.type) {
                    case PHONE:
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.PHONE);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.transactionCoordinator.call(item.name.second);
                            }
                        });
                        break;
                    case EMAIL:
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.EMAIL);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.transactionCoordinator.email(item.name.second);
                            }
                        });
                        break;
                    case LINK:
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.WEB);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.transactionCoordinator.openLink(item.name.second);
                            }
                        });
                        break;
                    case TWITTER:
                        // Twitter rows get a fixed brand tint, an "@" handle label and a white
                        // card.
                        holder.icon.setColor(Color.parseColor("#38A1F3"));
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.TWITTER);
                        holder.detail.setText("@" + item.val);
                        holder.detail.setTextColor(Color.BLACK);
                        holder.detail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tries the Twitter app's own URI scheme first; if starting that
                                // activity throws, for example because no app handles it, it falls
                                // back to the web profile URL.
                                try {
                                    mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + item.val)));
                                } catch (Exception e) {
                                    mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + item.val)));
                                }
                            }
                        });
                        ((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);
                        break;
                    case FACEBOOK:
                        holder.icon.setColor(Color.parseColor("#3b5998"));
                        holder.icon.setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK);
                        holder.detail.setText("Facebook");
                        holder.detail.setTextColor(Color.BLACK);
                        // Unlike the other types, the Facebook listener sits on the whole card
                        // rather than on the text view.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAct.transactionCoordinator.openLink(item.val);
                            }
                        });
                        ((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);
                        break;
                    // Every type without a case above, including HEADER, lands here: icon and
                    // chevron are hidden, and the text is drawn in the theme foreground on a card
                    // of the app colour.
                    default:
                        holder.icon.setColor(CoordinatorActivity.appColor);
                        TypedValue typedValue = new TypedValue();
                        Resources.Theme theme = mAct.getTheme();
                        theme.resolveAttribute(R.attr.foregroundColor, typedValue, true);
                        int foregroundColor = typedValue.data;
                        holder.icon.setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.calendar_chevron).setVisibility(View.GONE);
                        holder.detail.setText(item.val);
                        holder.detail.setTextColor(foregroundColor);
                        ((CardView) holder.itemView).setCardBackgroundColor(CoordinatorActivity.appColor);
                        break;
                }

                // For non-header rows with a name pair, the label becomes name.first, overriding
                // any text set in the switch; for example a TWITTER row with a name shows
                // name.first rather than "@" plus val.
                if (item.type != DetailItem.DetailType.HEADER && item.name != null)
                    holder.detail.setText(item.name.first);
            }

            @Override
            public int getItemCount() {
                return details.size();
            }
        });
    }

    /**
     * Caches the icon and label views of one calendar_detail_item row so rebinding skips the
     * lookups.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {

        MaterialIconView icon;
        TextView detail;

        DetailViewHolder(View itemView) {
            super(itemView);
            icon = (MaterialIconView) itemView.findViewById(R.id.calendar_detail_icon);
            detail = (TextView) itemView.findViewById(R.id.calendar_detail);
        }
    }

    @Override
    public void setLayoutID() {
        // Layout inflated for this fragment before onViewInflated runs.
        layoutID = R.layout.calendar_detail_frag;
    }

    @Override
    public void onClick(View view) {

    }
}
