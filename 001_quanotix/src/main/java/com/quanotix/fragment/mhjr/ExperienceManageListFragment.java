/*
 * Loads a paged list of entries, each showing amount, use status, earnings and date for the
 * current user, through the request and refresh flow of BaseListFragment. getRequestParams
 * supplies code 210 and the user id, and onActivityCreated sends the first request. onNetSuccess
 * then fills the list and also the host activity's total amount label.
 */
package com.quanotix.fragment.mhjr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.quanotix.BaseApplication;
import com.quanotix.base.BaseEntity;
import com.quanotix.base.BaseListFragment;
import com.quanotix.base.BaseViewHolder;
import com.quanotix.engine.DataHandler;
import com.quanotix.utils.Calculator;
import com.quanotix.yumanjinrong.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExperienceManageListFragment extends BaseListFragment {

    public ExperienceManageListFragment() {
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
        // optDouble gives NaN when totalAmount is missing. The host activity's layout must contain
        // balanceAmount, or the setText call below throws.
        double totalAmount = response.optDouble("totalAmount");
        TextView amount_tv = (TextView) getActivity().findViewById(R.id.balanceAmount);
        amount_tv.setText(Calculator.getAmountFromat(totalAmount)+"");
        String listJson = response.optString("list");
        int totalNum = response.optInt("totalNum");

        // optString returns an empty string when "list" is absent, so a reply without it leaves
        // the adapter and the has-more state unchanged.
        if (!TextUtils.isEmpty(listJson)) {
            List<Experience> list = JSON.parseArray(listJson, Experience.class);
            // A refresh-tagged reply replaces the list; any other reply is appended as the next
            // page.
            if (TAG_REFRESH.equals(request.getTag())) {
                mAdapter.clear();
            }
            mAdapter.appendData(list);

            // Loading more stops when a page holds fewer than 18 entries or the adapter already
            // holds totalNum items.
            if (list.size() < 18 || totalNum == mAdapter.getCount()) {
                mRefreshView.setHasMoreData(false);
            }
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(mActivity, R.layout.experience_manage_item, null);
    }

    @Override
    public BaseViewHolder getViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViews(int pos, BaseEntity b, BaseViewHolder vh) {
        super.bindViews(pos, b, vh);
        Experience item = (Experience) b;
        ViewHolder holder = (ViewHolder) vh;

        holder.amount.setText(item.amount);
        holder.state.setText(item.use_status);
        holder.income.setText(item.earnings_money);
        holder.date.setText(item.date);
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = DataHandler.getNewParameters(210);
        params.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
        return params;
    }

    private static class ViewHolder extends BaseViewHolder {
        final TextView amount;
        final TextView state;
        final TextView date;
        final TextView income;

        public ViewHolder(View parent) {
            super(parent);
            amount = (TextView) parent.findViewById(R.id.amount);
            state = (TextView) parent.findViewById(R.id.state);
            date = (TextView) parent.findViewById(R.id.date);
            income = (TextView) parent.findViewById(R.id.income);
        }
    }

    private static class Experience extends BaseEntity {
        /**
         * fastjson fills these public fields from JSON keys of the same names, and bindViews shows
         * them as received, without formatting.
         */
        public String amount, date, use_status, earnings_money;
    }

}
