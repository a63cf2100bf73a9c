/*
 * Lists the current user's red packets for one status, fetched with request code 209, in the list
 * supplied by BaseListFragment. The fragment re-requests on every onResume, so the rows and
 * balance are current whenever it comes back into view. Each response writes its totalAmount into
 * the host activity's balance view and then fills or extends the list. Each row shows amount,
 * investment limit, date and state.
 */
package com.quanotix.fragment.mhjr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.quanotix.BaseApplication;
import com.quanotix.base.BaseEntity;
import com.quanotix.base.BaseListFragment;
import com.quanotix.base.BaseViewHolder;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.RedPacket;
import com.quanotix.utils.Calculator;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RedPacketManageListFragment extends BaseListFragment {
    /**
     * The bundle replaces the one the constructor set, so configNoTitle's values are not kept
     * unless b carries them. Its "status" int chooses which red packets are requested.
     */
    public static RedPacketManageListFragment getNewInstance(Bundle b){
        RedPacketManageListFragment n = new RedPacketManageListFragment();
        n.setArguments(b);
        return n;
    }
    public RedPacketManageListFragment() {
        setArguments(configNoTitle());
    }
    
    int status;
    TextView amount_tv;
    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the first, so returning from another screen reloads the
        // list and balance.
        request(getRequestParams());
    }
    
    @Override
    public void onNetSuccess(Request request, JSONObject response) {
        super.onNetSuccess(request, response);
        // optDouble yields NaN when totalAmount is missing, and that value is what gets formatted.
        double totalAmount = response.optDouble("totalAmount");
        // The balance view is in the host activity, not this fragment's layout. It is updated
        // before the list check, so it changes even when a response has no list.
        TextView amount_tv = (TextView)getActivity().findViewById(R.id.balanceAmount);
        amount_tv.setText(Calculator.getAmountFromat(totalAmount)+"");
        String listJson = response.optString("list");
        int totalNum = response.optInt("totalNum");
        if (!TextUtils.isEmpty(listJson)) {
            List<RedPacket> list = JSON.parseArray(listJson, RedPacket.class);
            // Only a pull-up ("append") keeps the rows; the reload on resume replaces them. A page
            // with fewer than 18 items, or a count reaching totalNum, turns off loading more.
            if (!TAG_APPEND.equals(request.getTag())) {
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
        return View.inflate(mActivity, R.layout.red_packaet_manage_item, null);
    }

    @Override
    public BaseViewHolder getViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViews(int pos, BaseEntity entity, BaseViewHolder viewHolder) {
        super.bindViews(pos, entity, viewHolder);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ViewHolder holder = (ViewHolder)viewHolder;
        holder.red_lly.setBackgroundResource(R.color.jx_main_fore);
        RedPacket item = (RedPacket) entity;
        holder.amount.setText(item.getAmount()+"元");
        holder.invest_limit.setText(item.getInvest_limit()+"元");
        // A missing date shows "--" instead of an empty field.
        String s = item.getDate() == null? "--" : sdf.format(new Date(item.getDate().getTime()));
        holder.date.setText(s);
        holder.state.setText(item.getState());
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = DataHandler.getNewParameters(209);
        params.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
        // Read again on every request, so the current arguments decide the list; a missing status
        // defaults to 0 and is sent as "0".
        status = this.getArguments().getInt("status", 0);
        params.put("status", status + "");
        return params;
    }

    private static class ViewHolder extends BaseViewHolder{
        final TextView amount;
        final TextView invest_limit;
        final TextView date;
        final TextView state;
        final LinearLayout red_lly;
        public ViewHolder(View parent) {
            super(parent);
            amount = (TextView) parent.findViewById(R.id.amount);
            invest_limit = (TextView) parent.findViewById(R.id.invest_limit);
            date = (TextView) parent.findViewById(R.id.date);
            state = (TextView) parent.findViewById(R.id.state);
            red_lly = (LinearLayout) parent.findViewById(R.id.red_lly);
        }
    }
    
}
