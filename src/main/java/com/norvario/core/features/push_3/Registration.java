/*
 * Builds and shows a dialog that lists the user's push channels in four sections: public,
 * protected, content updates and mass notifications. initDialog inflates the layout, wires five
 * info buttons, then runs an async channel load whose completion delegate fills the sections. If
 * the loaded list is empty it verifies the push registration, and if that fails it falls back to
 * channels cached by an earlier load. The static building flag keeps a second initDialog call from
 * starting while a load is in progress. setupChannelViews depends on the holder fields and
 * soundPool that initDialog sets up first.
 */
package com.norvario.core.features.push_3;

import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.PushChannelData;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;

public class Registration {
    /**
     * Replaced inside each button click with the clicked view's context, so generatorPageFeed and
     * the reopened dialog use that activity.
     */
    private CoordinatorActivity mAct;

    /**
     * Assigned in initDialog from the inflated layout and filled with channel views afterwards;
     * they stay null until initDialog has run.
     */
    private LinearLayout contentHolder, massHolder, protectedHolder, publicHolder;
    /**
     * Static, so it is shared by every instance: set before the async load starts and cleared only
     * in its completion delegate; while it is true, initDialog does nothing.
     */
    static boolean building = false;

    /**
     * Created lazily in the completion delegate and handed to every PushChannelView; each new
     * Registration, including the one openRegistration creates, builds its own.
     */
    private SoundPool soundPool;

    public Registration(CoordinatorActivity mAct) {
        this.mAct = mAct;
    }

    /**
     * Joins the current app ID and the given name into a public page feed address; for example,
     * "pushInfo" gives a path ending in "/public/page_pushInfo.json".
     */
    private String generatorPageFeed(String name) {
        return "https://cdn.myocv.com/ocvapps/" + mAct.apiCoordinator.getAppID() + "/public/page_"+name+".json";

    }

    /**
     * Receives either the freshly loaded list or the cached list from the failure path. Items
     * whose type matches none of the three constants are built but never added. The progress
     * dialog is closed here, just before the registration dialog is shown.
     */
    private void setupChannelViews(ArrayList<PushChannelItem> userChannels, View v, AlertDialog progressDialog){
        for (PushChannelItem item : userChannels) {
            PushChannelView pushChannelView = new PushChannelView(mAct, soundPool, item);
            pushChannelView.refreshLayout();

            // Type 0: public or pin-protected channel, 1: content updates, 2: mass notifications
            if (item.getType() == PushChannelItem.MESSAGE_CHANNEL) {
                // A message channel with null or empty protection counts as public; any other
                // protection value puts it in the protected section.
                if (StringUtil.isNullOrEmpty(item.getProtection())) {
                    publicHolder.addView(pushChannelView);
                } else {
                    protectedHolder.addView(pushChannelView);
                }
            } else if (item.getType() == PushChannelItem.CONTENT_CHANNEL) {
                contentHolder.addView(pushChannelView);
            } else if (item.getType() == PushChannelItem.MASS_CHANNEL) {
                massHolder.addView(pushChannelView);
            }
        }

        // Each header is recoloured first and then hidden if its holder received no views, so
        // empty sections take up no space.
        mAct.updateBGToAppColor(v.findViewById(R.id.contentHeader));
        if (contentHolder.getChildCount() == 0) {
            v.findViewById(R.id.contentHeader).setVisibility(View.GONE);
        }

        mAct.updateBGToAppColor(v.findViewById(R.id.massHeader));
        if (massHolder.getChildCount() == 0) {
            v.findViewById(R.id.massHeader).setVisibility(View.GONE);
        }

        mAct.updateBGToAppColor(v.findViewById(R.id.publicHeader));
        if (publicHolder.getChildCount() == 0) {
            v.findViewById(R.id.publicHeader).setVisibility(View.GONE);
        }

        mAct.updateBGToAppColor(v.findViewById(R.id.protectedHeader));
        if (protectedHolder.getChildCount() == 0) {
            v.findViewById(R.id.protectedHeader).setVisibility(View.GONE);
        }

        progressDialog.dismiss();
        OCVDialog.createDialog(mAct, "Registration", v);
    }

    /**
     * Builds the dialog view, attaches the button handlers, and starts the channel load; the
     * dialog itself appears only after the load has finished.
     */
    public void initDialog() {

        if (!building) {
            building = true;

            // Inflated with no parent because the view is later passed to OCVDialog.createDialog
            // as the dialog content.
            final View v = LayoutInflater.from(mAct).inflate(R.layout.push3_registration, null, false);

            publicHolder = (LinearLayout) v.findViewById(R.id.public_holder);
            protectedHolder = (LinearLayout) v.findViewById(R.id.protected_holder);
            contentHolder = (LinearLayout) v.findViewById(R.id.content_holder);
            massHolder = (LinearLayout) v.findViewById(R.id.mass_holder);

            mAct.updateBGToAppColor(v.findViewById(R.id.title));

            // The anonymous class reads the mAct field when it runs, so the reopened dialog uses
            // whichever activity the last button click stored.
            final Delegate openRegistration = new Delegate() {
                @Override
                public void execute() {
                    new Registration(mAct).initDialog();
                }
            };

            // All five buttons follow one pattern: take the activity from the clicked view, close
            // the dialog, push a PageFragment with a title and a generatorPageFeed feed, and set
            // openRegistration as onFragmentPopped so that leaving the page reopens the dialog.
            v.findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here v is the clicked button, which shadows the inflated dialog view.
                    mAct = (CoordinatorActivity) v.getContext();
                    OCVDialog.dismiss();

                    FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct,
                            new OCVArgs(new SerialPair("title", "Push Info"), new SerialPair("feed", generatorPageFeed("pushInfo")))));

                    FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
                }
            });

            v.findViewById(R.id.button_public).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAct = (CoordinatorActivity) v.getContext();
                    OCVDialog.dismiss();

                    FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct,
                            new OCVArgs(new SerialPair("title", "Public Channels"), new SerialPair("feed", generatorPageFeed("pushPublicChannels")))));

                    FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
                }
            });

            v.findViewById(R.id.button_protect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAct = (CoordinatorActivity) v.getContext();
                    OCVDialog.dismiss();

                    FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct,
                            new OCVArgs(new SerialPair("title", "Protected Channels"), new SerialPair("feed", generatorPageFeed("pushProtectedChannels")))));

                    FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
                }
            });

            v.findViewById(R.id.button_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAct = (CoordinatorActivity) v.getContext();
                    OCVDialog.dismiss();

                    FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct,
                            new OCVArgs(new SerialPair("title", "Content Updates"), new SerialPair("feed", generatorPageFeed("pushContentUpdates")))));

                    FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
                }
            });

            v.findViewById(R.id.button_mass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAct = (CoordinatorActivity) v.getContext();
                    OCVDialog.dismiss();

                    FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct,
                            new OCVArgs(new SerialPair("title", "Mass Notifications"), new SerialPair("feed", generatorPageFeed("pushMassNotifications")))));

                    FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
                }
            });

            // Passing false keeps the progress dialog up until channel loading ends and it is
            // dismissed.
            final AlertDialog progressDialog = OCVDialog.createAlertDialog(mAct, "Checking pin-protected channels for updates...", false);
            // The second delegate fills Push3Handler's channel list, and the third reads that list
            // back through getUserChannels.
            NetworkCoordinator.getInstance().runAsync(null, new Delegate() {
                @Override
                public void execute() {
                    Push3Handler.initUserChannels(mAct, true);
                }
            }, new Delegate() {
                @Override
                public void execute() {
                    // Clearing the flag here lets a later initDialog call build the dialog again.
                    building = false;

                    if (soundPool==null) {
                        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            }
                        });
                    }

                    // There are three outcomes. A null list only closes the progress dialog. A
                    // non-empty list is cached under "Push 3 Channels"/"Cached channels" and
                    // shown. An empty list triggers verifyUserPush.
                    if (Push3Handler.getUserChannels() != null) {
                        if (!Push3Handler.getUserChannels().isEmpty()) {
                            mAct.transactionCoordinator.cache("Push 3 Channels", "Cached channels", Push3Handler.getUserChannels());
                            setupChannelViews(Push3Handler.getUserChannels(), v, progressDialog);
                        }
                        // The list is read again from Push3Handler instead of using an else, so
                        // this check sees its current contents.
                        if (Push3Handler.getUserChannels().isEmpty()) {
                            Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
                                @Override
                                public void onSuccess() {
                                    // The progress dialog is closed first because this path builds
                                    // the views inline rather than going through
                                    // setupChannelViews.
                                    progressDialog.dismiss();

                                    // An empty list after a successful verify shows nothing.
                                    if (!Push3Handler.getUserChannels().isEmpty()) {
                                        for (PushChannelItem item : Push3Handler.getUserChannels()) {
                                            PushChannelView pushChannelView = new PushChannelView(mAct, soundPool, item);
                                            pushChannelView.refreshLayout();

                                            if (item.getType() == PushChannelItem.MESSAGE_CHANNEL) {
                                                if (StringUtil.isNullOrEmpty(item.getProtection())) {
                                                    publicHolder.addView(pushChannelView);
                                                } else {
                                                    protectedHolder.addView(pushChannelView);
                                                }
                                            } else if (item.getType() == PushChannelItem.CONTENT_CHANNEL) {
                                                contentHolder.addView(pushChannelView);
                                            } else if (item.getType() == PushChannelItem.MASS_CHANNEL) {
                                                massHolder.addView(pushChannelView);
                                            }
                                        }

                                        // Unlike setupChannelViews, this path does not recolour
                                        // the headers.
                                        if (contentHolder.getChildCount() == 0) {
                                            v.findViewById(R.id.contentHeader).setVisibility(View.GONE);
                                        }

                                        if (massHolder.getChildCount() == 0) {
                                            v.findViewById(R.id.massHeader).setVisibility(View.GONE);
                                        }

                                        if (publicHolder.getChildCount() == 0) {
                                            v.findViewById(R.id.publicHeader).setVisibility(View.GONE);
                                        }

                                        if (protectedHolder.getChildCount() == 0) {
                                            v.findViewById(R.id.protectedHeader).setVisibility(View.GONE);
                                        }

                                        OCVDialog.createDialog(mAct, "Registration", v);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    OCVLog.e("OCV - Push", "Couldn't verify push in the Registration dialog");
                                    mAct.displayToast("Unable to verify your push registration.");
                                    // Falls back to the list cached by an earlier successful load.
                                    // An item is marked registered only when the stored
                                    // RegisteredChannel list contains an equal PushChannelData
                                    // built from its id, true and its pin; for example, id X with
                                    // pin P needs (X, true, P) in that list.
                                    ArrayList<PushChannelItem> cachedPush =(ArrayList<PushChannelItem>) mAct.transactionCoordinator.load("Push 3 Channels", "Cached channels");
                                    ArrayList<PushChannelData> registeredChannels = (ArrayList<PushChannelData>) mAct.transactionCoordinator.load("Push", "RegisteredChannel");
                                    if(cachedPush!=null && !cachedPush.isEmpty()){
                                        for(PushChannelItem item :cachedPush){
                                            if(registeredChannels!=null && registeredChannels.contains(new PushChannelData(item.getId(), true, item.getPin()))){
                                                item.setRegistered(true);
                                            }else{
                                                item.setRegistered(false);
                                            }
                                        }
                                        mAct.displayToast("You are viewing cached content");
                                        setupChannelViews(cachedPush, v, progressDialog);
                                    } else {
                                        // With no cached channels, only the progress dialog closes
                                        // and no registration dialog appears.
                                        progressDialog.dismiss();
                                    }
                                }
                            }, "false");
                        }
                    } else {
                        // A null channel list after loading shows nothing further.
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }
}
