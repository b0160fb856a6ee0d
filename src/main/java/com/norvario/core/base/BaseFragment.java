package com.norvario.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.models.Popup;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Core Fragment class
 */
public class BaseFragment extends Fragment implements ExtraLifecycleDelegate {
	public CoordinatorActivity mAct;
	public View view;
	public Map<String, Serializable> arguments;
	public String hash;
	public boolean usesToolbar = true;
	public Popup popup = null;
	protected int layoutID = -1;
	public String header = "";
	protected String subheader = "";
	protected String analyticsId = "";
	protected boolean leftAlign = true;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null) {
			// Reads the OCVArgs stored under "args", as newInstance() puts it.
			OCVArgs x = (OCVArgs) args.getSerializable("args");
			if (x != null) {
				this.arguments = x.getArguments();
				this.header = (String) this.arguments.get("title");
				this.subheader = (String) this.arguments.get("subtitle");
				this.analyticsId = (String) this.arguments.get("analyticsID");
				// Missing values become empty strings so later isNullOrEmpty checks and setHash()
				// see no nulls.
				if (this.subheader == null) this.subheader = "";
				if (this.analyticsId == null) this.analyticsId = "";
				if (this.header == null) this.header = "";
				// The hash is taken after header and subheader are final, since both feed the
				// HMAC.
				setHash();
				this.leftAlign = this.arguments.get("center") != null ? (boolean) this.arguments.get("center") : true;
			} else {
				// Without OCVArgs the hash falls back to the class names alone.
				setHash();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets the fragment's hash id, an HMAC of its header and subheader
	 */
	public void setHash() {
		try {
			// An empty header uses the canonical class name as the key and an empty subheader uses
			// the simple class name as the message, so fragments of one class with no titles share
			// a hash.
			String key = StringUtil.isNullOrEmpty(this.header) ? this.getClass().getCanonicalName() : this.header;
			String message = StringUtil.isNullOrEmpty(this.subheader) ? this.getClass().getSimpleName() : this.subheader;
			// Uses the platform default charset for key and message bytes.
			byte[] keyBytes = key.getBytes();
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(message.getBytes());
			Hex hex = new Hex();
			// 32 HMAC-SHA256 bytes become 64 lowercase hex characters.
			byte[] hexBytes = hex.encode(rawHmac);
			this.hash = new String(hexBytes, "UTF-8");
		} catch (Exception e) {
			// Any failure, such as a missing algorithm, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Attaches the CoordinatorActivity and registers this fragment as an extra lifecycle delegate
	 */
	public void setCoordinatorAct(CoordinatorActivity coordinatorAct) {
		this.mAct = coordinatorAct;
		// A false result means this fragment was already registered; that is logged as a warning.
		boolean isAdded = coordinatorAct.addExtraLifecycleDelegate(this);
		if (!isAdded) Log.d("OCV - Warning", "Extra Lifecycle Delegate already added!");
	}

	/**
	 * Creates a new instance of the fragment.
	 *
	 * @param act  the activity the fragment is attached to
	 * @param args Generic OCVArgs for all the OCV modules
	 * @return new BaseFragment initialized with the set arguments
	 */
	public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
		BaseFragment fragment = new BaseFragment();
		// The activity is attached before arguments are set, so the delegate is registered even if
		// argument parsing throws.
		fragment.setCoordinatorAct(act);
		Bundle args1 = new Bundle();
		args1.putSerializable("args", args);
		fragment.setArguments(args1);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Assumes mAct was set through setCoordinatorAct().
		mAct.hideKeyboard();
	}

	@Override
	public void onNewIntent(Intent intent) {}

	/**
	 * Called with the results of a permissions request.
	 *
	 * @param requestCode is the ID specified for the associated request
	 * @param permissions the requested permissions
	 * @param grantResult the grant results for the requested permissions
	 */
	@Override
	public void onPermissions(int requestCode, String[] permissions, int[] grantResult) {}

	public <T extends View> T findViewById(int id) {
		// Only valid after view has been assigned.
		return view.findViewById(id);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onFragmentPopped() {

	}
}
