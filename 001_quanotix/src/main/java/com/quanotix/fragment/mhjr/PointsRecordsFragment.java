/*
 * Lists the current user's points exchange records, fetched with request code 215, in the grid
 * list supplied by BaseGridListFragment. onNetSuccess parses the list field into Points rows,
 * clearing the adapter first on a refresh and appending otherwise. It turns off loading more once
 * a page is short or the row count reaches totalNum. bindViews fills each row's name, points,
 * count, date and image, and the row's button opens PointDetailsActivity for that row's goodsId.
 * mHandler applies the same list logic to a response delivered as a message, but it always
 * replaces the rows and also ends the pull-down refresh.
 */
package com.quanotix.fragment.mhjr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.quanotix.BaseApplication;
import com.quanotix.activity.mhjr.PointDetailsActivity;
import com.quanotix.base.BaseEntity;
import com.quanotix.base.BaseGridListFragment;
import com.quanotix.base.BaseViewHolder;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.Time;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.L;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.DateFormatUtils;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PointsRecordsFragment extends BaseGridListFragment {
    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment. A
     * message with what 200 must carry the JSONObject response in obj. Any exception, including a
     * wrong obj type, is caught and only printed.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                try {
                    mRefreshView.onPullDownRefreshComplete();
                    mRefreshView.setLastUpdatedLabel(DateFormatUtils
                            .getCurrentTime());

                    JSONObject response = (JSONObject) msg.obj;
                    String listJson = response.optString("list");
                    int totalNum = response.optInt("totalNum");
                    if (!TextUtils.isEmpty(listJson)) {
                        List<Points> list = JSON
                                .parseArray(listJson, Points.class);
                        mAdapter.clear();
                        mAdapter.appendData(list);
                        // A page under 18 rows, or a row count equal to totalNum, ends loading.
                        // For example, a 12-row page stops it at once, and so does a full page
                        // that brings the count up to totalNum.
                        if (list.size() < 18 ||
                                totalNum == mAdapter.getCount()) {
                            mRefreshView.setHasMoreData(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public PointsRecordsFragment() {
        setArguments(configNoTitle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        request(getRequestParams());
    }

    @Override
    public void onNetSuccess(Request request, JSONObject response) {
        super.onNetSuccess(request, response);
        L.v(response.toString());
        // optString gives an empty string when list is missing, so the adapter is left untouched.
        String listJson = response.optString("list");
        int totalNum = response.optInt("totalNum");
        if (!TextUtils.isEmpty(listJson)) {
            List<Points> list = JSON.parseArray(listJson, Points.class);
            // Only the refresh tag clears the rows; any other tag appends the page. With totalNum
            // 40, pages of 18, 18 and 4 rows give counts 18, 36 and 40, and the short last page
            // stops further loading.
            if (TAG_REFRESH.equals(request.getTag())) {
                mAdapter.clear();
            }
            mAdapter.appendData(list);
            if (list.size() < 18 || totalNum == mAdapter.getCount()) {
                mRefreshView.setHasMoreData(false);
            }
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(mActivity, R.layout.points_record_item, null);
    }

    @Override
    public BaseViewHolder getViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViews(int pos, BaseEntity entity, BaseViewHolder viewHolder) {
        super.bindViews(pos, entity, viewHolder);
        final SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        final Points item = (Points) entity;
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.name.setText(item.name);
        holder.points_num.setText("兑换积分"+item.pointNum);
        // Concatenating with an empty string passes text; setText with a bare int would be read as
        // a resource id.
        holder.number.setText(item.number+"");
        Time date = item.date;
        // With no date, the date text is cleared.
        if(date != null){
            holder.date.setText(sd.format(item.date.getTime()));
        } else {
            holder.date.setText("");
        }
        ImageManager.getInstance().displayImage(PersonUtils.getImgPath(item.imgUrl),
                holder.img, ImageManager.getNewsHeadOptions());  
        // A new listener is set on every bind, so a reused row opens the item now bound to it.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("goodsId", item.goodsId);
                UIManager.switcher(getActivity(), PointDetailsActivity.class,map);
            }
        });
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = DataHandler.getNewParameters(215);
        params.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
        return params;
    }

    /**
     * Looks up each row's views once, so bindViews only sets their contents.
     */
    private static class ViewHolder extends BaseViewHolder {
        final ImageView img;
        final TextView name;
        final TextView points_num;
        final TextView number;
        final TextView date;
        final Button button;
        public ViewHolder(View parent) {
            super(parent);
            img = (ImageView) parent.findViewById(R.id.img);
            name = (TextView) parent.findViewById(R.id.name);
            points_num = (TextView) parent.findViewById(R.id.points_num);
            number = (TextView) parent.findViewById(R.id.number);
            date = (TextView) parent.findViewById(R.id.date);
            button = (Button) parent.findViewById(R.id.bt);
        }
    }
    /**
     * fastjson fills these public fields from JSON keys of the same names.
     */
    private static class Points extends BaseEntity {
        public String goodsId;
        public String name;
        public String imgUrl;
        public String no;
        public String pointNum;
        public int number;
        public Time date;
    }
}
