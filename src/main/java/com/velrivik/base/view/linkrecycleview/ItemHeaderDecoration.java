/*
 * Draws a sticky section title over a grid list of products and reports when the section at the
 * top changes. On each frame onDrawOver takes the first visible position and reads its tag, then
 * drawHeader inflates, measures and paints a title view at the list's top padding. When a
 * different tag starts within the next three positions, the canvas is shifted up so the next
 * section pushes the title out. The static currentTag is shared by every instance and compared
 * each frame, so the check listener fires once per tag change.
 */
package com.velrivik.base.view.linkrecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.tsmart.cloud.entity.TBProduct;

import java.util.List;

/**
 * 标题装饰器
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Title band height in pixels, from 50dp; used for the push-up test and for headers with a
     * fixed height.
     */
    private int mTitleHeight;

    private List<TBProduct> mDatas;

    private LayoutInflater mInflater;

    /**
     * Tag of the section last reported; static, so all instances and setCurrentTag share it,
     * starting at "0".
     */
    public static String currentTag = "0";

    private CheckListener mCheckListener;

    public void setCheckListener(CheckListener checkListener) {
        mCheckListener = checkListener;
    }

    public ItemHeaderDecoration(Context ct, List<TBProduct> datas) {
        mDatas = datas;
        Paint paint = new Paint();

        //转换为像素
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ct.getResources().getDisplayMetrics());
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, ct.getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        mInflater = LayoutInflater.from(ct);
    }

    /**
     * Swaps the list used for tags and titles; positions read in onDrawOver index into it, so it
     * must match the adapter's items.
     */
    public ItemHeaderDecoration setData(List<TBProduct> data) {
        this.mDatas = data;
        return this;
    }

    public static void setCurrentTag(String currentTag) {
        ItemHeaderDecoration.currentTag = currentTag;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The layout manager must be a GridLayoutManager; the same object is used as a
        // LinearLayoutManager to find the first visible position.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        //第一个可见位置
        int pos = layoutManager.findFirstVisibleItemPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        //该position对应的Title名称
        String tag = mDatas.get(pos).getTag();
        boolean flag = false;

        // Assumes a view holder exists for the first visible position; with an empty list pos is
        // -1 and drawing returns early above.
        View child = parent.findViewHolderForLayoutPosition(pos).itemView;
        // True when any of the next three items exists and has a different tag, meaning the
        // current section ends within three positions.
        if (mDatas.size() > (pos + 1) && !TextUtils.equals(mDatas.get(pos).getTag(), mDatas.get(pos + 1).getTag())
                || (mDatas.size() > pos + 2) && !TextUtils.equals(mDatas.get(pos).getTag(), mDatas.get(pos + 2).getTag())
                || (mDatas.size() > pos + 3) && !TextUtils.equals(mDatas.get(pos).getTag(), mDatas.get(pos + 3).getTag())) {
            //当前第一个可见item和后面某个Item的tag不相同时
            tag = mDatas.get(pos).getTag();
            // When the first visible item's bottom is above the title's height and it takes one
            // span, the title moves up by the gap; e.g. a 100px title with item top -30 and height
            // 80 gives bottom 50 and a shift of -50px.
            if (child.getHeight() + child.getTop() < mTitleHeight &&
                    spanSizeLookup.getSpanSize(pos) == 1) {
                //保存画布当前的状态
                c.save();
                flag = true;
                //平移画布
                c.translate(0, child.getHeight() + child.getTop() - mTitleHeight);
            }
        }
        drawHeader(parent, pos, c);
        if (flag) {
            //恢复画布到之前保存的状态
            c.restore();
        }

        // Tags must parse as integers and a check listener must be set, since each changed tag
        // calls it with the parsed value.
        if (!TextUtils.equals(tag, currentTag)) {
            currentTag = tag;
            mCheckListener.check(Integer.valueOf(tag), false);
        }
    }

    /**
     * 绘制标题box
     */
    private void drawHeader(RecyclerView parent, int pos, Canvas c) {
        // A fresh header view is inflated and measured on every draw, with the list passed as
        // parent only to get layout params.
        View header = mInflater.inflate(R.layout.item_product_title, parent, false);
        ((TextView) header.findViewById(R.id.tv_product_title)).setText(mDatas.get(pos).getTitleName());

        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params == null) {
            //如果ItemView的LayoutParams为空，创建一个默认的。
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(params);
        }

        //设置ItemView的LayoutParams
        header.setLayoutParams(params);
        // Width is the list's inner width, exact for match_parent and used as a cap for
        // wrap_content; a fixed width is used as given.
        int widthSpec = 0;
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                    View.MeasureSpec.EXACTLY);
        } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                    View.MeasureSpec.AT_MOST);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(
                    params.width, View.MeasureSpec.EXACTLY);
        }

        int heightSpec = 0;
        if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(),
                    View.MeasureSpec.EXACTLY);
        } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(),
                    View.MeasureSpec.AT_MOST);
        } else {
            // Any fixed height is replaced by mTitleHeight.
            heightSpec = View.MeasureSpec.makeMeasureSpec(
                    mTitleHeight, View.MeasureSpec.EXACTLY);
        }

        //测量header尺寸
        header.measure(widthSpec, heightSpec);
        // Placed at the list's padded top-left corner so it draws over the first row.
        header.layout(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getPaddingLeft() + header.getMeasuredWidth(),
                parent.getPaddingTop() + header.getMeasuredHeight());
        header.draw(c);
    }
}
