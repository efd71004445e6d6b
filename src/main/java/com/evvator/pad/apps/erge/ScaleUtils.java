/*
 * Rescales a view tree's explicit sizes and margins by a factor, one axis per call. setScaleX and
 * setScaleY run their helper on the given view first, then recurse depth-first into every child of
 * a ViewGroup, so each descendant is scaled once per call. The helpers edit the view's existing
 * LayoutParams in place and set them back on the view. Calling the same method twice compounds the
 * factor, for example 1.5 then 1.5 gives 2.25.
 */
package com.evvator.pad.apps.erge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

// TODO: 类名应该是ViewScaleTool之类的
public class ScaleUtils {
    /**
     * 按比例缩放view的宽度和左右边距，ViewGroup会递归处理其所有子view
     *
     * @param view
     * @param rate
     */
    public static void setScaleX(View view, float rate) {
        // The parent is scaled before its children; every view in the tree needs LayoutParams
        // already, as the helper reads them with no null check.
        setScaleXByLayoutParams(view, rate);
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                setScaleX(parent.getChildAt(i), rate);
            }
        }
    }

    private static void setScaleXByLayoutParams(View view, float rate) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        // FILL_PARENT (-1, same value as MATCH_PARENT) and WRAP_CONTENT (-2) are flags, so only
        // real pixel widths are scaled; the cast truncates toward zero, e.g. 335 * 0.5 = 167.5
        // becomes 167.
        if (lp.width != ViewGroup.LayoutParams.FILL_PARENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = (int) (lp.width * rate);
        }

        // 各种LayoutParams分别处理左右边距
        if (lp instanceof FrameLayout.LayoutParams) {
            // A params type outside these branches gets only its width scaled and keeps its
            // margins.
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            flp.leftMargin = (int) (flp.leftMargin * rate);
            flp.rightMargin = (int) (flp.rightMargin * rate);
        } else if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.leftMargin = (int) (llp.leftMargin * rate);
            llp.rightMargin = (int) (llp.rightMargin * rate);
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            rlp.leftMargin = (int) (rlp.leftMargin * rate);
            rlp.rightMargin = (int) (rlp.rightMargin * rate);
        } else if (lp instanceof TableLayout.LayoutParams) {
            TableLayout.LayoutParams tlp = (TableLayout.LayoutParams) lp;
            tlp.leftMargin = (int) (tlp.leftMargin * rate);
            tlp.rightMargin = (int) (tlp.rightMargin * rate);
        }

        // Setting the params back makes the view request a new layout so the edited values take
        // effect.
        view.setLayoutParams(lp);
    }

    /**
     * @param view
     * @param rate
     * @see ScaleUtils#setScaleX
     */
    public static void setScaleY(View view, float rate) {

        // Same parent-first, depth-first order as setScaleX, applied to heights and vertical
        // margins.
        setScaleYByLayoutParams(view, rate);
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                setScaleY(parent.getChildAt(i), rate);
            }
        }
    }

    private static void setScaleYByLayoutParams(View view, float rate) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        // Flags are skipped as for width; an explicit 280-pixel height at rate 0.75 becomes 210.
        if (lp.height != ViewGroup.LayoutParams.FILL_PARENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = (int) (lp.height * rate);
        }

        // 与setScaleXByLayoutParams同
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            flp.topMargin = (int) (flp.topMargin * rate);
            flp.bottomMargin = (int) (flp.bottomMargin * rate);
        } else if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.topMargin = (int) (llp.topMargin * rate);
            llp.bottomMargin = (int) (llp.bottomMargin * rate);
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
            rlp.topMargin = (int) (rlp.topMargin * rate);
            rlp.bottomMargin = (int) (rlp.bottomMargin * rate);
        } else if (lp instanceof TableLayout.LayoutParams) {
            TableLayout.LayoutParams tlp = (TableLayout.LayoutParams) lp;
            tlp.topMargin = (int) (tlp.topMargin * rate);
            tlp.bottomMargin = (int) (tlp.bottomMargin * rate);
        }
        // Re-applying the params triggers the relayout that shows the new height and margins.
        view.setLayoutParams(lp);
    }
}
