/*
 * Keeps a public reference to the CoordinatorActivity passed at construction.
 */
package com.norvario.core.base;

public class Coordinator {
    public CoordinatorActivity mAct;

    public Coordinator(CoordinatorActivity act){
        this.mAct = act;
    }
}
