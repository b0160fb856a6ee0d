/*
 * Base for custom layouts hosted by CoordinatorActivity. On construction it checks that the
 * context is that activity, registers itself for the activity's main and extra lifecycle
 * callbacks, and then has the subclass build its content through inflate(). The lifecycle
 * callbacks default to no-ops. onDestroy unregisters the view from the host unless
 * shouldRemoveOnDestroy has been cleared, and a click listener set on the view is spread to its
 * descendants.
 */
package com.norvario.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvario.core.error.WrongHostActivityException;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.MainLifecycleDelegate;

public abstract class BaseView extends RelativeLayout implements MainLifecycleDelegate, ExtraLifecycleDelegate {

    protected CoordinatorActivity mAct;
    protected Context mContext;
    /**
     * When false, onDestroy leaves this view registered with the host activity.
     */
    protected boolean shouldRemoveOnDestroy = true;

    public BaseView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * The asXML variants run initView only when asXML is true, so passing false builds a bare
     * layout with no host check, no delegate registration and no inflation.
     */
    public BaseView(Context context, AttributeSet attrs, int defStyleAttr, boolean asXML) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        if(asXML) initView();
    }

    public BaseView(Context context, AttributeSet attrs, boolean asXML) {
        super(context, attrs);
        this.mContext = context;
        if(asXML) initView();
    }

    public BaseView(Context context, boolean asXML) {
        super(context);
        this.mContext = context;
        if(asXML) initView();
    }

    /**
     * This runs from the superclass constructor, so a subclass's own field initializers have not
     * run yet when inflate() is called. A context that is not a CoordinatorActivity throws
     * WrongHostActivityException before anything is registered.
     */
    protected void initView(){
        //Get host activity
        if(!(mContext instanceof CoordinatorActivity))
            throw new WrongHostActivityException();
        mAct = (CoordinatorActivity)mContext;

        //Add as Lifecycle Delegates
        boolean result;
        // Registering twice is only logged, because the add methods return false for a delegate
        // that is already present.
        result = mAct.addMainLifecycleDelegate(this);
        if(!result) Log.d("OCV - Warning", "Main Lifecycle Delegate already added!");
        result = mAct.addExtraLifecycleDelegate(this);
        if(!result) Log.d("OCV - Warning", "Extra Lifecycle Delegate already added!");

        //Perform Inflation
        inflate();
    }

    protected abstract void inflate();

    public void setOnClickListener(OnClickListener listener){
        setOnClickRecursive(this, listener);
    }

    /**
     * Any BaseView, including the root passed in from setOnClickListener, gets no listener,
     * because calling its override would start this recursion again. Its children are still
     * visited and do get the listener.
     */
    protected void setOnClickRecursive(View view, OnClickListener listener){
        if(!(view instanceof BaseView)) view.setOnClickListener(listener);
        if(view instanceof ViewGroup){
            ViewGroup temp = (ViewGroup)view;
            for(int i = 0; i < temp.getChildCount(); i++){
                setOnClickRecursive(temp.getChildAt(i), listener);
            }
        }
    }

    @Override public void onDestroy(){
        if(shouldRemoveOnDestroy) mAct.removeDelegate(this);
    }

    @Override public void onCreate(Bundle savedInstance){}
    @Override public void onPause() {}
    @Override public void onResume() {}
    @Override public void onStart() {}
    @Override public void onStop() {}
    /**
     * Returning false leaves the back press unhandled by this view.
     */
    @Override public boolean onBackPressed(){return false;}
    @Override public void onNewIntent(Intent intent){}
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override public void onPermissions(int requestCode, String permissions[], int[] grantResults) {}
    @Override public void onSaveInstanceState(Bundle savedInstanceState){}
    @Override public void onLowMemory(){}
}
