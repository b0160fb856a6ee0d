/*
 * Holds the activity and the given intro screens, kept as a fixed-size list backed by the argument
 * array.
 */
package com.norvario.core.dialog.intro;

import com.norvario.core.base.CoordinatorActivity;

import java.util.Arrays;
import java.util.List;

public class IntroDialog {

    private CoordinatorActivity mAct;

    List<Intro> intros;

    public IntroDialog(CoordinatorActivity act, Intro... intros) {
        this.mAct = act;
        this.intros = Arrays.asList(intros);
    }

}
