/*
 * Lists search-result courses, inflating item_search_class rows and letting each ViewHolder bind
 * one GsSearchAll.CourseBean. bind loads the cover image, writes the name, builds two HTML-styled
 * lines for the course plan and the subscriber count, and makes the whole row open the course
 * detail route through ARouter.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;

import java.util.List;

public class SearchClassAdapter extends RecyclerView.Adapter<SearchClassAdapter.ViewHolder> {

    private Context mContext;
    private List<GsSearchAll.CourseBean> mCourseList;

    public SearchClassAdapter(Context context, List<GsSearchAll.CourseBean> courseList) {
        mContext = context;
        mCourseList = courseList;
    }

    @NonNull
    @Override
    public SearchClassAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchClassAdapter.ViewHolder holder, int position) {
        GsSearchAll.CourseBean courseBean = mCourseList.get(position);
        // bind receives its own holder as the argument, so holder and this refer to the same row
        // views.
        holder.bind(holder, courseBean);
    }

    @Override
    public int getItemCount() {
        return mCourseList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvClass;
        TextView mTvClassName;
        TextView mTvClassPlan;
        TextView mTvLearningNum;
        CheckBox mCbAddClass;
        /**
         * Keeps the item root so the click listener covers the whole row.
         */
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            mIvClass = (ImageView) itemView.findViewById(R.id.iv_class);
            mTvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
            mTvClassPlan = (TextView) itemView.findViewById(R.id.tv_class_plan);
            mTvLearningNum = (TextView) itemView.findViewById(R.id.tv_learning_num);
            mCbAddClass = (CheckBox) itemView.findViewById(R.id.cb_add_class);
        }

        public void bind(SearchClassAdapter.ViewHolder holder, final GsSearchAll.CourseBean course) {
            // A null course returns before touching any view, so a recycled row keeps the image,
            // text and click target of its previous course.
            if (course == null) {
                return;
            }
            ImageLoadUtils.loadImage(mContext, course.getCourseImageUrl(), holder.mIvClass, R.drawable.default_pic, 4);
            holder.mTvClassName.setText(course.getCourseName());

            //共<font color='#FA5B3B'>2</font>课时 | <font color='#FA5B3B'>3</font>个课件 | <font color='#FA5B3B'>1</font>本配套图书
            Spanned span = Html.fromHtml("共<font color='#FA5B3B'>" + course.getUnitNum() + "</font>课时" +
                    " | <font color='#FA5B3B'>" + course.getPartNum() + "</font>个课件 | <font color='#FA5B3B'>" +
                    course.getBookNum() + "</font>本配套图书");
            // This base color applies only to the text outside the font tags.
            holder.mTvClassPlan.setTextColor(0xffacacb5);
            holder.mTvClassPlan.setText(span);

            // Same approach for the subscriber count: only the number is wrapped in its own color.
            Spanned span2 = Html.fromHtml("<font color='#E73804'>" + course.getPersonNum() + "</font>" + "人已订阅学习");
            holder.mTvLearningNum.setTextColor(0xffacacb5);
            holder.mTvLearningNum.setText(span2);
            // A new listener replaces the old one on every bind and captures this row's course, so
            // a recycled row opens the course it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //去课程详情
                    ARouter.getInstance().build("/classroom/ClassInfoActivity")
                            .withInt("courseId", course.getCourseId())
                            .withInt("price", course.getCoinNum())
                            .withString("courseName", course.getCourseName())
                            .withInt("isBuy", course.getIsBuy())
                            .navigation();
                }
            });
        }
    }
}
