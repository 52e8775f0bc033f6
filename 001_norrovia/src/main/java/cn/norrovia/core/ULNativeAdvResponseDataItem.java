/*
 * Holds one native ad response together with its container view, optional click view and callback.
 * onClick forwards a click to the click view. onDispose detaches the container from the view tree
 * on the main thread.
 */
package cn.norrovia.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.core.myinterface.ULINativeAdvItemCallback;

/**
 * Every field may be null. The setters and the constructors of increasing arity fill them.
 */
public class ULNativeAdvResponseDataItem {
    private View clickView;
    private View containerView;
    private Object response;
    private ULINativeAdvItemCallback callback;

    public ULNativeAdvResponseDataItem() {

    }

    public ULNativeAdvResponseDataItem(Object _response) {
        response = _response;
    }

    public ULNativeAdvResponseDataItem(Object _response, View _containerView) {
        response = _response;
        containerView = _containerView;
    }

    public ULNativeAdvResponseDataItem(Object _response, View _containerView, View _clickView) {
        response = _response;
        containerView = _containerView;
        clickView = _clickView;
    }

    public ULNativeAdvResponseDataItem(Object _response, View _containerView, View _clickView,ULINativeAdvItemCallback _callback) {
        response = _response;
        containerView = _containerView;
        clickView = _clickView;
        callback = _callback;
    }

    public ULINativeAdvItemCallback getCallback() {
        return callback;
    }

    public View getClickView() {
        return clickView;
    }

    public View getContainerView() {
        return containerView;
    }

    public Object getResponse() {
        return response;
    }

    /**
     * Does nothing when no click view was set.
     */
    public void onClick() {
        if (clickView != null) {
            clickView.performClick();
        }
    }

    /**
     * The view changes are posted to the main looper because Android views must be changed on the
     * UI thread, so this can be called from any thread. containerView must be a ViewGroup, or the
     * cast throws. The container's children are removed first, then the container is removed from
     * its parent if it has one.
     */
    public void onDispose() {
       new Handler(Looper.getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               if (containerView != null) {
                   ViewGroup parent = (ViewGroup) containerView;
                   parent.removeAllViews();
                   parent.removeAllViewsInLayout();
                   ViewGroup grandParent = (ViewGroup) parent.getParent();
                   if (grandParent != null)
                       grandParent.removeView(parent);
               }
           }
       });
    }

    public void setCallback(ULINativeAdvItemCallback callback) {
        this.callback = callback;
    }

    public void setClickView(View clickView) {
        this.clickView = clickView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
