/*
 * Reads the OCVArgs stored under the "args" extra on creation and, when its "name" is non-empty,
 * shows it as the toolbar title, with "subtitle" beneath only when that is non-empty too.
 */
package com.norvario.core.base;

import android.os.Bundle;
import android.view.View;

import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;
import java.util.Map;

/**
 * Base activity that reads its OCVArgs and sets up the toolbar from them.
 */
public abstract class BaseActivity extends CoordinatorActivity implements View.OnClickListener {
	protected Map<String, Serializable> arguments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		OCVArgs args = bundle != null ? (OCVArgs) bundle.getSerializable("args") : null;

		// arguments stays null when there are no extras or no args, so subclasses must check it.
		arguments = args != null ? args.getArguments() : null;
		if (arguments != null) {
			header = (String) arguments.get("name");
			subheader = (String) arguments.get("subtitle");
			if (!isNullOrEmpty(header)) {
				if (isNullOrEmpty(subheader)) setToolbar(header, null);
				else setToolbar(header, subheader, null);
			}
		}
	}
}
