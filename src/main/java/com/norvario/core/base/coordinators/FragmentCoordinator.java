/*
 * Manages the activity's fragment navigation. Fragments go into R.id.fragment_layout with
 * back-stack entries named by the BaseFragment hash. The coordinator mirrors them in fragStack and
 * in a hash-to-fragment map, and trims both on every pop. Pop listeners are delegates paired with
 * a BaseFragment; they run when a fragment with that hash is popped. The back button is shown
 * while more than one fragment is tracked. popBackStack does its work on the main thread and
 * reposts itself there through runOnUiThread when called from another thread.
 */
package com.norvario.core.base.coordinators;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.Delegate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedDeque;

public class FragmentCoordinator extends Coordinator {

    private FragmentManager fragmentManager;

    /**
     * Queue of pop listeners; listenerMap holds the fragment each one belongs to, and add/remove
     * keep the two in step.
     */
    private Queue<Delegate> listeners = new ConcurrentLinkedDeque<>();
    public volatile ActionRunner actionRunner = null;
    /**
     * One-shot callback that runs at the end of the next main-thread pop, whether or not a
     * fragment was removed, and is then cleared.
     */
    public Delegate onFragmentPopped = null;
    /**
     * Mirror of the FragmentManager back stack: newFragment pushes each added fragment and the pop
     * paths remove it.
     */
    private Stack<Fragment> fragStack;
    /**
     * Only BaseFragments are stored, keyed by hash; a present key makes newFragment rewind to the
     * existing entry instead of adding a second one.
     */
    private Map<String, Fragment> fragments = new HashMap<>();
    private FragmentManager childFragmentManager;

    /**
     * Set by every constructor, so it points to the most recently built coordinator and is null
     * before the first one.
     */
    private static FragmentCoordinator instance;

    public static FragmentCoordinator getInstance() {
        return instance;
    }

    private HashMap<Delegate, BaseFragment> listenerMap = new HashMap<>();

    public FragmentCoordinator(final CoordinatorActivity mAct){
        super(mAct);
        instance = this;
        fragStack = new Stack<>();
        fragmentManager = mAct.getSupportFragmentManager();
    }

    /**
     * Before navigating, this clears the cached-data message and the loading state and cancels
     * network work. commitAllowingStateLoss lets the transaction commit even after the activity
     * has saved its state; non-BaseFragments get an empty back-stack name.
     */
    public void newFragment(final Fragment fragment) {
        mAct.hideCacheMessage();
        mAct.stopLoading();
        mAct.networkCoordinator.cancelThreads();
        boolean isBaseFragment = fragment instanceof BaseFragment;
        if (isBaseFragment && fragments.containsKey(((BaseFragment) fragment).hash)) {
            bringToFront((BaseFragment) fragment);
        } else {
            if (isBaseFragment)
                fragments.put(((BaseFragment) fragment).hash, fragment);
            // The very first fragment replaces the container without animation; later ones slide
            // in from the right, and popping fades back.
            if (fragmentManager.getFragments().size() == 0) {
                fragmentManager.beginTransaction().replace(R.id.fragment_layout, fragment)
                        .addToBackStack(isBaseFragment ? ((BaseFragment) fragment).hash : "").commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_right, R.anim.fade_out, R.anim.fade_in, R.anim.leave_right)
                        .replace(R.id.fragment_layout, fragment).addToBackStack(isBaseFragment ? ((BaseFragment) fragment).hash : "").commitAllowingStateLoss();
            }
            fragStack.push(fragment);
            fragment.setUserVisibleHint(true);
        }
        // Example: after newFragment(A) and then newFragment(B), fragStack holds two entries and
        // the back button appears.
        if (fragStack.size() > 1) {
            mAct.showBackButton();
        } else {
            mAct.hideBackButton();
        }
    }

    private void bringToFront(BaseFragment object) {
        int baseCount = 0;
        int stackSize = fragStack.size();
        // The loop stops at the first fragment whose hash matches, ignoring case, when the
        // manager's back stack is empty, or after stackSize tries. That limit ends the loop even
        // when a pop removes nothing, for example because the top is not a BaseFragment. Example:
        // stack [A, B, C] with target A pops C, then B, then returns.
        while(baseCount < stackSize && fragmentManager.getBackStackEntryCount() != 0){
            if(fragStack.peek() instanceof BaseFragment && ((BaseFragment) fragStack.peek()).hash != null
                    && ((BaseFragment) fragStack.peek()).hash.equalsIgnoreCase(object.hash)){
                return;
            }
            popBackStack();
            baseCount++;
        }
    }

    public void clearBackStack(){
        mAct.networkCoordinator.cancelThreads();
        // Leaves one entry so the root fragment stays on screen; fragStack and the hash map are
        // trimmed to match.
        while(fragStack.size() > 1) {
                Fragment removed = fragStack.pop();
                if (removed instanceof BaseFragment)
                    fragments.remove(((BaseFragment) removed).hash);
        }
        // Popping to the id of entry 0 with flags 0 removes every entry above the first and keeps
        // the first. Pop listeners and onFragmentPopped are not run for fragments removed here.
        if(fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 0);
        }
    }

    /**
     * With object null the top BaseFragment is popped unconditionally; otherwise only when the
     * top's hash equals object's hash, case-sensitively. When one fragment or none is tracked, the
     * activity is finished instead.
     */
    public void popBackStack(final BaseFragment object){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mAct.stopLoading();
            if (fragStack.size() > 1) {
                if (fragStack.peek() instanceof BaseFragment &&
                        (object == null || ((BaseFragment) fragStack.peek()).hash.equals(object.hash))) {
                    Fragment popped = fragStack.pop();
                    // For a tracked BaseFragment, popping by name with POP_BACK_STACK_INCLUSIVE
                    // removes its entry and anything above it; otherwise only the topmost entry is
                    // popped.
                    if (popped instanceof BaseFragment && fragments.containsKey(((BaseFragment) popped).hash)) {
                        fragments.remove(((BaseFragment) popped).hash);
                        fragmentManager.popBackStack(((BaseFragment) popped).hash, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        ((BaseFragment) popped).onFragmentPopped();
                    } else {
                        fragmentManager.popBackStack();
                    }
                    // Drains the listener queue once: delegates tied to the popped fragment's hash
                    // run and leave the queue, while the rest are collected in temp and put back
                    // in their original order.
                    Queue<Delegate> temp = new ConcurrentLinkedDeque<>();
                    while (!listeners.isEmpty()) {
                        Delegate del = listeners.poll();
                        if (del != null && popped != null &&
                                (listenerMap.get(del).hash.equals(((BaseFragment) popped).hash))) {
                            del.execute();
                        } else {
                            if(del != null)
                                temp.offer(del);
                        }
                    }
                    listeners.addAll(temp);
                    mAct.networkCoordinator.cancelThreads();
                    mAct.hideCacheMessage();
                }
            } else {
                mAct.finish();
            }
            if (onFragmentPopped != null) {
                onFragmentPopped.execute();
                onFragmentPopped = null;
            }
        } else {
            // Same sequence as the main-thread branch, posted to the UI thread because fragment
            // transactions and view changes belong there.
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAct.stopLoading();
                    if (fragStack.size() > 1) {
                        if (fragStack.peek() instanceof BaseFragment &&
                                (object == null || ((BaseFragment) fragStack.peek()).hash.equals(object.hash))) {
                            Fragment popped = fragStack.pop();
                            if (popped instanceof BaseFragment && fragments.containsKey(((BaseFragment) popped).hash)) {
                                fragments.remove(((BaseFragment) popped).hash);
                                fragmentManager.popBackStack(((BaseFragment) popped).hash, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                ((BaseFragment) popped).onFragmentPopped();
                            } else {
                                fragmentManager.popBackStack();
                            }
                            Queue<Delegate> temp = new ConcurrentLinkedDeque<>();
                            while (!listeners.isEmpty()) {
                                Delegate del = listeners.poll();
                                if (del != null &&
                                        (listenerMap.get(del).hash.equals(((BaseFragment) popped).hash))) {
                                    del.execute();
                                } else {
                                    if(del != null)
                                        temp.offer(del);
                                }
                            }
                            listeners.addAll(temp);
                            mAct.networkCoordinator.cancelThreads();
                            mAct.hideCacheMessage();
                        }
                    } else {
                        mAct.finish();
                    }
                    if (onFragmentPopped != null) {
                        onFragmentPopped.execute();
                        onFragmentPopped = null;
                    }
                }
            });
        }
        if (fragStack.size() <= 1) {
            mAct.hideBackButton();
        }
    }

    /**
     * Pops the top fragment whatever its hash.
     */
    public void popBackStack(){popBackStack(null);}

    public FragmentManager getManager(){
        return fragmentManager;
    }

    /**
     * Returns the live stack rather than a copy, so changes made by callers also change what this
     * coordinator tracks.
     */
    public Stack<Fragment> getFragStack(){ return fragStack; }

    public void removeOnFragmentPoppedListener(final Delegate delegate){
        listeners.remove(delegate);
        listenerMap.remove(delegate);
    }

    /**
     * Adding the same delegate twice queues it twice but keeps a single fragment entry in
     * listenerMap.
     */
    public void addOnFragmentPoppedListener(final Delegate delegate, BaseFragment fragment){
        listeners.offer(delegate);
        listenerMap.put(delegate, fragment);
    }

    public FragmentManager getChildFragmentManager() {
        return childFragmentManager;
    }

    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;
    }

    /**
     * Callback type taking a serializable payload, a FeatureObject and a wait dialog; this class
     * only stores it in actionRunner.
     */
    public interface ActionRunner{
        void runFeature(Serializable object, FeatureObject feature, Dialog plsWaitDialog);
    }
}
