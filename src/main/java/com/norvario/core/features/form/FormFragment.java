/*
 * Loads a form definition by the ID in the "form" argument through FormParser, then builds a
 * scrolling layout with one SectionController per section, optional leader and footer text, and an
 * image picker capped at three images. The data map is passed to every SectionController, and both
 * the POST body and the shared text export read answers from it by field ID. The images vector is
 * shared by the picker delegate, the list adapter and getQuery. Control runs from onViewInflated
 * through the parse callback into bind, and the submit button leads to onClick. onClick either
 * validates every section and POSTs, or hands off to exportResponse. Building the POST body also
 * caches a query string of the saved fields, and the next bind parses that string back to prefill
 * the sections.
 */
package com.norvario.core.features.form;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.Field;
import com.norvario.core.models.Form;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.Section;
import com.norvario.core.parsers.FormParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FormFragment extends OCVFragment {

    /**
     * Images the user picked for this submission. getQuery sends each one whose base64 form is
     * non-empty as an images[] entry.
     */
    final Vector<OCVImage> images = new Vector<>();
    private Form form;
    /**
     * Answers keyed by field ID. getQuery sends every entry, and the inactive-form reset replaces
     * this map with a new empty one.
     */
    private Map<String, Object> data = new HashMap<>();
    private Vector<SectionController> sectionControllers = new Vector<>();
    /**
     * IDs from form.getSaveUserInfo(). cacheResponse writes real values only for these fields and
     * a single space for all others.
     */
    private Vector<String> savedFields = new Vector<>();
    private ScrollView scrollView;
    /**
     * Read from the "subtypes" argument. Containing "localExport" relabels submit to "Export" and
     * makes it share the answers instead of posting them.
     */
    private ArrayList<String> subtypes = new ArrayList<>();
    /**
     * Set to true in bind when a non-empty cached query exists. It selects the prefill constructor
     * for every section.
     */
    private boolean cached = false;

    /**
     * Parses the form with the given ID and stores the whole parsed vector under ("form", formID)
     * in transactionCoordinator. On success it reports the first form's title to onFinish. Parse
     * errors and empty results reach onFinish.error as one message that names the form ID.
     */
    public static void preCache(CoordinatorActivity act, final String formID, final ReturnDelegate<String> onFinish) {
        FormParser.parse(new ReturnDelegate<Vector<Form>>() {
            @Override
            public void receive(Vector<Form> pre) {
                if (pre == null || pre.isEmpty()) {
                    // Calls this delegate's own error, so a null or empty result is reported
                    // exactly like a parse failure.
                    error("No content");
                    return;
                }
                act.transactionCoordinator.cache("form", formID, pre);
                onFinish.receive(pre.get(0).getTitle() + " finished downloading.");
            }

            @Override
            public void error(String errorMessage) {
                onFinish.error("Form ID: " + formID + " was unable to be downloaded. \nError: " + errorMessage);
            }
        }, formID);

    }

    /**
     * Shows the loading state before parsing. bind() stops it on success, while the error path
     * pops this fragment and shows a connection snackbar.
     */
    @Override
    public void onViewInflated() {
        mAct.startLoading();
        mAct.setToolbar("Form", null);
        if (arguments.get("subtypes") != null) {
            subtypes = (ArrayList<String>) arguments.get("subtypes");
        }

        // Without a "form" argument this returns before any parse is started, so bind is never
        // called.
        if (arguments == null || !arguments.containsKey("form"))
            return;

        FormParser.parse(new ReturnDelegate<Vector<Form>>() {
            @Override
            public void receive(Vector<Form> forms) {
                // Only the first parsed form is shown; any others in the vector are ignored.
                if (forms != null && forms.size() != 0) {
                    form = forms.get(0);
                    bind();
                } else {
                    error("No content");
                }
            }

            @Override
            public void error(String errorMessage) {
                mAct.fragmentCoordinator.popBackStack(FormFragment.this);
                mAct.displaySnackbar("We were unable to get a meaningful response from the web server. Check your internet connection or try again later.", null);
            }
        }, (String) arguments.get("form"));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only when the fragment becomes visible with a loaded form and non-empty alert text is a
        // dialog shown. A null or empty alert text shows nothing.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && form != null) {

            if (mAct.isNullOrEmpty(form.getAlertText())) {
                return; //exit visible state
            }

            // When the alert text is non-empty, an alert911 of 0 shows a plain dialog and any
            // other value shows the "Call 911" option.
            if (form.getAlert911() == 0) {
                OCVDialog.createAlertDialog(mAct, form.getAlertText());
            } else {
                OCVDialog.createAlertDialog(mAct, form.getAlertText(), "Call 911", "Dismiss",
                        new Delegate() {
                            @Override
                            public void execute() {
                                mAct.transactionCoordinator.call("911");
                            }
                        }
                );
            }
        }
    }

    @Override
    public boolean getUserVisibleHint()  {
        boolean isVisibleToUser = super.getUserVisibleHint();
        // Besides returning the hint, this shows a dialog whenever the fragment is visible and
        // alert911 is non-zero. It reads form, so form must already be set. bind calls it for this
        // side effect.
        if (isVisibleToUser && form.getAlert911() != 0) {

            if (!mAct.isNullOrEmpty(form.getAlertText())) {
                OCVDialog.createAlertDialog(mAct, form.getAlertText(), "Call 911", "Dismiss",
                        new Delegate() {
                            @Override
                            public void execute() {
                                mAct.transactionCoordinator.call("911");
                            }
                        }
                );
            } else {
                // With no alert text, a "Notice" dialog with an empty message still offers the
                // call button.
                OCVDialog.createAlertDialog("Notice", mAct, "", "Call 911", "Dismiss",
                        new Delegate() {
                            @Override
                            public void execute() {
                                mAct.transactionCoordinator.call("911");
                            }
                        }
                );
            }
        }
        return isVisibleToUser;
    }

    @SuppressWarnings("unchecked")
    private void bind() {
        mAct.stopLoading();

        scrollView = (ScrollView) findViewById(R.id.scroll_view_form);
        scrollView.setSmoothScrollingEnabled(true);

        String queryFormCache;
        // The cached query comes from the ("formCache", "query") slot written by cacheResponse. If
        // the slot is absent the empty string is used, which means no prefill.
        if ((String) mAct.transactionCoordinator.load("formCache", "query") != null) {
            queryFormCache = (String) mAct.transactionCoordinator.load("formCache", "query");
        } else queryFormCache = "";

        LinearLayout sectionsLayout = (LinearLayout) findViewById(R.id.form_sections);
        Button submit = (Button) findViewById(R.id.form_submit);

        header = form.getTitle();

        // Kept so that cacheResponse knows which answers may be written into the cache.
        savedFields = form.getSaveUserInfo();

        if (usesToolbar) {
            mAct.setToolbar(header, subheader, null);
        }

        Vector<Pair<String, String>> cachedFormVector = new Vector<>();
        if (!queryFormCache.equals("")) {
            cachedFormVector = setCachedQuery(queryFormCache);
            cached = true;
        }

        // Only an active value of 1 builds sections. Any other value hides submit and shows the
        // inactive message.
        if (form.getActive() == 1) {
            if (sectionsLayout != null) {

                // The leader view gets 20sp centered black text on a rounded white background,
                // with 20px padding and margins. The footer below is styled the same way.
                if (!mAct.isNullOrEmpty(form.getLeaderText())) {
                    // Add the leader text to the form as a TextView
                    TextView leaderText = new TextView(mAct);
                    leaderText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    leaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    leaderText.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    leaderText.setTextColor(Color.BLACK);
                    leaderText.setGravity(Gravity.CENTER);
                    leaderText.setPadding(20, 20, 20, 20);
                    LinearLayout.LayoutParams leaderLayoutParams = (LinearLayout.LayoutParams) leaderText.getLayoutParams();
                    leaderLayoutParams.setMargins(20, 20, 20, 20);
                    leaderText.setText(form.getLeaderText());
                    sectionsLayout.addView(leaderText);
                }

                Section s;

                SectionController controller;
                // i is a cursor into cachedFormVector that is shared across all sections and not
                // reset per section. Each field takes the next cached pair only when its ID equals
                // that pair's key. Example: cached [a,b,c], section 1 fields [a,x,b] gives [a,b]
                // with i=2, and section 2 fields [c] then gives [c].
                int i = 0;
                for (int j = 0; j < form.getSections().size(); j++) {
                    s = form.getSections().get(j);
                    if (cached) {
                        Vector<Pair<String, String>> tempCachedFormVector = new Vector<>();
                        for (int k = 0; k < s.getFields().size(); k++) {
                            if (i < cachedFormVector.size() && s.getFields().get(k).getFieldID().equals(cachedFormVector.get(i).first)) {
                                tempCachedFormVector.addElement(cachedFormVector.get(i));
                                i++;
                            }
                        }
                        controller = new SectionController(mAct, s, data, tempCachedFormVector);
                    } else if (arguments.get("autofillFieldID") != null) {
                        controller = new SectionController(mAct, s, data, new Pair<>((String) arguments.get("autofillFieldID"),
                                (String) arguments.get("autofillFieldValue")));
                    } else {
                        controller = new SectionController(mAct, s, data);
                    }
                    sectionsLayout.addView(controller);
                    // The list keeps the layout order, which onClick validation and cacheResponse
                    // both walk.
                    sectionControllers.add(controller);
                }

                if (!mAct.isNullOrEmpty(form.getFooterText())) {
                    // Add the footer text to the form as a TextView
                    TextView footerText = new TextView(mAct);
                    footerText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    footerText.setBackground(getResources().getDrawable(R.drawable.rounded_white));
                    footerText.setTextColor(Color.BLACK);
                    footerText.setGravity(Gravity.CENTER);
                    footerText.setPadding(20, 20, 20, 20);
                    LinearLayout.LayoutParams footerLayoutParams = (LinearLayout.LayoutParams) footerText.getLayoutParams();
                    footerLayoutParams.setMargins(20, 20, 20, 20);
                    footerText.setText(form.getFooterText());
                    sectionsLayout.addView(footerText);
                }

                // The picker is added after the footer only when the form allows images. The
                // three-image cap and the "/3" label are fixed here rather than taken from
                // getImages().
                if (form.getImages() > 0) {
                    View layout = LayoutInflater.from(mAct).inflate(R.layout.section_image, sectionsLayout, false);

                    // A one-element array lets the anonymous listeners and delegate below change
                    // the shared count.
                    final int[] imageCount = {0};

                    TextView imagesUploaded = layout.findViewById(R.id.section_images_uploaded);
                    Button upload = layout.findViewById(R.id.upload_image_form);
                    final RecyclerView recyclerView = layout.findViewById(R.id.image_list);

                    BaseAdapter<ImageViewHolder, OCVImage> adapter = new BaseAdapter<ImageViewHolder, OCVImage>(mAct, recyclerView, images, R.layout.image_remove) {
                        @Override
                        protected ImageViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new ImageViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(final ImageViewHolder holder, OCVImage d, final int index) {
                            // Glide loads the picked image from its file path into the row's
                            // ImageView.
                            Glide.with(mAct).load(d.getFilePath()).into(holder.image);
                            holder.remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removal keeps the count and the "Images Uploaded" label in
                                    // step with the images vector.
                                    images.remove(holder.getAdapterPosition());
                                    imageCount[0]--;
                                    imagesUploaded.setText("Images Uploaded: " + imageCount[0] + "/3");
                                    recyclerView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                                }
                            });
                        }
                    };

                    ReturnDelegate<OCVImage> imageDelegate = new ReturnDelegate<OCVImage>() {
                        @Override
                        public void receive(OCVImage data) {
                            // The contains check stops the same image object from being added and
                            // counted twice.
                            if (!images.contains(data)) {
                                imageCount[0]++;
                                images.add(data);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                imagesUploaded.setText("Images Uploaded: " + imageCount[0] + "/3");
                            }
                        }

                        @Override
                        public void error(String errorMessage) {
                            mAct.displaySnackbar("There was an error fetching the image. Try again.", null);
                        }
                    };

                    upload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens only while fewer than three images are held; at
                            // three, a toast is shown instead.
                            if (imageCount[0] < 3) {
                                mAct.transactionCoordinator.askForImage(imageDelegate);
                            } else {
                                mAct.displayToast("You have reached the max number of images for this form.");
                            }
                        }
                    });
                    imagesUploaded.setText("Images Uploaded: " + imageCount[0] + "/3");
                    sectionsLayout.addView(layout);

                }
            }
            // Called for its dialog side effect; the returned value is not used.
            getUserVisibleHint();

            if (subtypes.contains("localExport")) {
                submit.setText("Export");
            }

            if (submit != null) {
                // The fragment itself is the click listener, and onClick routes on the button ID.
                submit.setOnClickListener(this);
            }
        } else {
            submit.setVisibility(View.GONE);
            // Dismissing pops the fragment when a toolbar is used. Otherwise it clears all
            // per-form state and calls bind again on the same form object.
            OCVDialog.createAlertDialog(mAct, form.getInactiveMessage(), new Delegate() {
                @Override
                public void execute() {
                    if (usesToolbar) {
                        mAct.fragmentCoordinator.popBackStack(FormFragment.this);
                    } else {
                        data = new HashMap<>();
                        images.clear();
                        sectionControllers = new Vector<>();
                        bind();
                    }
                }
            });
        }
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.form_frag;
    }

    @Override
    public void onClick(final View v) {

        // Before any network work, the submit button is swapped for a loading view and every
        // section's submit() is checked in layout order.
        if (v.getId() == R.id.form_submit) {

            if (!subtypes.contains("localExport")) {
                final ConstraintLayout loading = (ConstraintLayout) findViewById(R.id.form_submit_loading);
                loading.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);

                mAct.hideKeyboard();
                boolean validForm = true;
                for (SectionController sectionController : sectionControllers) {
                    // The first section that fails stops the check, scrolls to the top, restores
                    // the button and shows the form error snackbar.
                    if (!sectionController.submit()) {
                        scrollView.smoothScrollTo(0,0);
                        v.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        mAct.displaySnackbar(mAct.getString(R.string.form_error), null);
                        validForm = false;
                        break;
                    }
                }
                if (validForm) {
                    // Shared by the two delegates passed to runAsync: the first one fills it from
                    // the response body and the second one inspects it.
                    final StringBuilder response = new StringBuilder();
                    mAct.networkCoordinator.runAsync(null, new Delegate() {
                        @Override
                        public void execute() {
                            // Create the reference index
                            String referenceIndex = (String) arguments.get("form");

                            // Generate the hash
                            APICoordinator coord = APICoordinator.getInstance();
                            // The pair's first value is sent as the hash parameter and its second
                            // value as the time parameter.
                            Pair<String, Long> hashTimePair = coord.getHashAndTime();

                            // Generate the URL
                            String apiBaseUrl = "https://api.forms.example/forms/submit/" + coord.getAppID() + "/" + referenceIndex;

                            String urlParams = "?appID=" + coord.getAppID() + "&hash=" + hashTimePair.first + "&time=" + hashTimePair.second;

                            String url = apiBaseUrl + urlParams;

                            HttpURLConnection conn;
                            try {
                                URL api = new URL(url);
                                conn = (HttpURLConnection) api.openConnection();

                                conn.setRequestMethod("POST");
                                conn.setDoInput(true);
                                conn.setDoOutput(true);

                                OutputStream os = conn.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, "UTF-8"));
                                // The body is built by getQuery, which also writes the saved-field
                                // cache as a side effect.
                                writer.write(getQuery(data));

                                writer.flush();
                                writer.close();
                                os.close();

                                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                String line;
                                while ((line=br.readLine()) != null) response.append(line);
                            } catch (Exception e) {
                                OCVLog.e("OCV - POST Error", e.getMessage());
                            }
                        }
                    }, new Delegate() {
                        @Override
                        public void execute() {

                            // Success means the body contains the quoted word "success" anywhere.
                            // Anything else restores the submit button so the user can retry.
                            if (response.toString().contains("\"success\"")) {
                                mAct.displayToast("Form Submitted Successfully");
                                mAct.fragmentCoordinator.popBackStack();
                            } else {
                                mAct.displayToast("Form Submission Unsuccessful");
                                v.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                exportResponse();
            }
        }
    }

    /**
     * Builds plain text for sharing: each section title on its own line, then one "Title: value"
     * line per field, with a blank line after each section. Example: section "Contact" with
     * Name="Ann" gives "Contact\nName: Ann\n\n". An unanswered field appears as "null", because
     * StringBuilder appends a null Object that way.
     */
    private void exportResponse() {

        String formTitle = "", formValues = "";

        StringBuilder response = new StringBuilder();

        formTitle = form.getTitle();

        for (int s = 0; s < form.getSections().size(); s++) {
            Section sections = form.getSections().get(s);
            response.append(sections.getTitle()).append("\n");

            for (int f = 0; f < sections.getFields().size(); f++) {
                Field fields = sections.getFields().get(f);

                response.append(fields.getTitle()).append(": ").append(data.get(fields.getFieldID())).append("\n");
            }
            response.append("\n");
        }

        formValues = response.toString();

        mAct.share(formTitle, formValues);
    }

    /**
     * Writes one "id=value&" entry for every field of every controller's section, in layout order.
     * The value is Uri-encoded only for saved fields that have a non-null answer, and every other
     * field gets a single space. Example: name saved as "Jo Li" and msg not saved gives
     * "name=Jo%20Li&msg= &&".
     */
    private void cacheResponse(Map<String, Object> data) {
        StringBuilder stringBuilder = new StringBuilder();
        Vector<SectionController> secContList = sectionControllers;
        Vector<Field> fieldVector;
        String fieldID;
        Pair<String, Object> fieldPair;
        Object storedAnswer;

        for (int i = 0; i < secContList.size(); i++) {
            fieldVector = secContList.elementAt(i).getSection().getFields();
            for (int k = 0; k < fieldVector.size(); k++) {
                fieldID = fieldVector.elementAt(k).getFieldID();
                storedAnswer = data.get(fieldID);
                fieldPair = new Pair<>(fieldID, storedAnswer);
                stringBuilder.append(fieldPair.first);
                stringBuilder.append("=");
                if (fieldPair.second == null || !savedFields.contains(fieldID)) {
                    stringBuilder.append(" ");
                } else {
                    stringBuilder = stringBuilder.append(Uri.encode(fieldPair.second.toString()));
                }
                stringBuilder.append("&");
            }
        }

        // The extra "&" leaves one trailing character after the last entry is consumed, which is
        // what ends the loop in setCachedQuery.
        stringBuilder.append("&");

        mAct.transactionCoordinator.cache("formCache", "query", stringBuilder.toString());
    }

    @SuppressWarnings("unchecked")
    private Vector<Pair<String, String>> setCachedQuery(String query) {
        Vector<Pair<String, String>> pairsVector = new Vector<>();
        String key;
        String value;
        Pair<String, String> toVector;

        while (query.length() > 1) {
            key = query.substring(0, query.indexOf('='));

            value = Uri.decode(query.substring(query.indexOf('=') + 1, query.indexOf('&')));

            query = query.substring(query.indexOf('&') + 1);

            toVector = new Pair<>(key, value);

            pairsVector.addElement(toVector);
        }
        return pairsVector;
    }

    /**
     * Produces an application/x-www-form-urlencoded body. Every data entry is encoded with
     * URLEncoder in UTF-8, where a space becomes "+", and the first flag keeps a "&" from leading
     * the string. Example: {a:"1 2"} plus one image gives "a=1+2&images%5B%5D=<encoded base64>".
     * Data keys follow HashMap iteration order, which is unspecified.
     */
    private String getQuery(Map<String, Object> params) throws UnsupportedEncodingException {
        boolean first = true;
        StringBuilder result = new StringBuilder();

        for (String key : params.keySet()) {
            Pair<String, Object> pair = new Pair<>(key, params.get(key));
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }

        for (OCVImage i : images) {
            // Images whose base64 form is null or empty are skipped without affecting the
            // separator logic.
            if (mAct.isNullOrEmpty(i.getB64Image(mAct)))
                continue;

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode("images[]", "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(i.getB64Image(mAct), "UTF-8"));
        }
        // The cache is written from the same map that was just encoded, before the request is
        // sent.
        cacheResponse(params);
        return result.toString();
    }


    /**
     * A new instance of this fragment can be called to when
     * creating a new instance of the fragment
     *
     * @param act       The Activity this Fragment sits in
     * @param variables The variables expected by this Fragment
     * @return The Fragment created
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs variables) {
        // The OCVArgs are stored in the Bundle under the "args" key, and the activity is set
        // before the fragment is returned.
        BaseFragment fragment = new FormFragment();
        fragment.setCoordinatorAct(act);

        // Add arguments
        Bundle args = new Bundle();
        args.putSerializable("args", variables);

        fragment.setArguments(args);

        return fragment;
    }

    private void showAlertDialog() {

    }

    /**
     * Row holder for the image list. bindViews looks up the thumbnail and remove views from the
     * image_remove layout that was passed to the adapter, and onBind fills them.
     */
    private class ImageViewHolder extends BaseViewHolder {

        ImageView image;
        TextView remove;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            image = (ImageView) findViewById(R.id.view_image);
            remove = (TextView) findViewById(R.id.image_remove);
        }
    }
}
