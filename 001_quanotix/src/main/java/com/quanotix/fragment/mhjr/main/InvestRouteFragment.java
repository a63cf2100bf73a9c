/*
 * Hosts the investment category tabs and swaps their content fragments inside R.id.content. A tab
 * click recolours the labels through changeNavTextColor, then setTabSelection hides every child
 * already created and adds or shows the chosen one, so each child is built once and kept, hidden,
 * across switches. init hides the second and fourth labels, and onActivityCreated clicks the first
 * so DirectInvestFragment appears at start. onDetach clears the support library's private child
 * fragment manager field by reflection.
 */
package com.quanotix.fragment.mhjr.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotix.fragment.BaseFragment;
import com.quanotix.manager.L;
import com.quanotix.yumanjinrong.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class InvestRouteFragment extends BaseFragment implements View.OnClickListener {

    View view;
    private String             TAG    = "InvestRouteFragment";
    TextView top_invest_type1_tv;
    TextView top_invest_type2_tv;
    TextView top_invest_type3_tv;
    TextView top_invest_type4_tv;
    /**
     * Labels in tab index order 0 to 3, read by changeNavTextColor to highlight the selected one.
     */
    private ArrayList<TextView> typeTvList;
    /**
     * Each child stays null until its tab is first chosen; after that it is only hidden and shown,
     * never removed here.
     */
    DirectInvestFragment mDirectInvestFragment;
    TransferRouteFragment mTransferRouteFragment;
    NewMemeberBidFragment mNewMemeberBidFragment;
    CurrentTreasureFragment mCurrentTreasureFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_invest_route, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // performClick reaches onClick only if setListener has already registered this fragment as
        // the label's listener.
        top_invest_type1_tv.performClick();
    }



    @Override
    protected void findViews() {
        super.findViews();
        
        top_invest_type1_tv = (TextView) view
                .findViewById(R.id.top_invest_type1_tv);
        top_invest_type2_tv = (TextView) view
                .findViewById(R.id.top_invest_type2_tv);
        top_invest_type3_tv = (TextView) view
                .findViewById(R.id.top_invest_type3_tv);
        top_invest_type4_tv = (TextView) view
                .findViewById(R.id.top_invest_type4_tv);
    }

    
    @Override
    protected void setListener() {
        super.setListener();
        top_invest_type1_tv.setOnClickListener(this);
        top_invest_type2_tv.setOnClickListener(this);
        top_invest_type3_tv.setOnClickListener(this);
        top_invest_type4_tv.setOnClickListener(this);
    }

    @Override
    public void init() {

        typeTvList = new ArrayList<TextView>();
        typeTvList.add(top_invest_type1_tv);
        typeTvList.add(top_invest_type2_tv);
        typeTvList.add(top_invest_type3_tv);
        typeTvList.add(top_invest_type4_tv);
        // Hides the second and fourth labels, so only the first and third tabs can be tapped.
        top_invest_type2_tv.setVisibility(View.GONE);
        top_invest_type4_tv.setVisibility(View.GONE);
        top_invest_type1_tv.setText(R.string.top_tab_direct);
        top_invest_type2_tv.setText(R.string.top_tab_experience);//体验标
        top_invest_type3_tv.setText(R.string.top_tab_transfer);//债权转让
        top_invest_type4_tv.setText(R.string.top_tab_demand);
        super.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }

    
    @Override
    public void onClick(View v) {
        // Stays -1 for an unknown view id; then no label is highlighted and setTabSelection hides
        // every child without showing any.
        int invest_type = -1;
        switch (v.getId()) {
            case R.id.top_invest_type1_tv:
                invest_type = 0;
                break;
            case R.id.top_invest_type2_tv:
                invest_type = 1;
                break;
            case R.id.top_invest_type3_tv:
                invest_type = 2;
                break;
            case R.id.top_invest_type4_tv:
                invest_type = 3;
                break;
        }
        changeNavTextColor(typeTvList, invest_type);
        setTabSelection(invest_type);
    }

    private void setTabSelection(int invest_type) {
        // Uses the child manager, so these fragments belong to this fragment rather than to the
        // activity.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding everything first leaves only one child visible; clicking the current tab again
        // hides and shows it in the same transaction, so it stays visible.
        hideFragments(transaction);
        switch (invest_type) {
            case 0:
                // Created on first selection and reused afterwards, so its loaded data survives
                // tab switches.
                if (mDirectInvestFragment == null) {
                    mDirectInvestFragment = new DirectInvestFragment();
                    transaction.add(R.id.content, mDirectInvestFragment);
                } else {
                    transaction.show(mDirectInvestFragment);
                }
                
                break;
            case 1:
                if (mNewMemeberBidFragment == null) {
                    mNewMemeberBidFragment = new NewMemeberBidFragment();
                    transaction.add(R.id.content, mNewMemeberBidFragment);
                } else {
                    transaction.show(mNewMemeberBidFragment);
                }
                
                break;
            case 2:
                if (mTransferRouteFragment == null) {
                    mTransferRouteFragment = new TransferRouteFragment();
                    transaction.add(R.id.content, mTransferRouteFragment);
                } else { 
                    transaction.show(mTransferRouteFragment);
                }
                
                break;
            case 3:
                if (mCurrentTreasureFragment == null) {
                    mCurrentTreasureFragment = new CurrentTreasureFragment();
                    transaction.add(R.id.content, mCurrentTreasureFragment);
                } else { 
                    transaction.show(mCurrentTreasureFragment);
                }
                
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mDirectInvestFragment != null) {
            transaction.hide(mDirectInvestFragment);
        }

        if (mTransferRouteFragment != null) {
            transaction.hide(mTransferRouteFragment);
        }
       
        if (mNewMemeberBidFragment != null) {
            transaction.hide(mNewMemeberBidFragment);
        }
        
        if (mCurrentTreasureFragment != null) {
            transaction.hide(mCurrentTreasureFragment);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        try {
            // Looks up the private mChildFragmentManager field of the support Fragment class by
            // name and sets it to null on this instance; if the field is missing or inaccessible,
            // the exception is only logged and detach completes.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            
            childFragmentManager.set(this, null);
            
        } catch (NoSuchFieldException e) {
            L.e(e.toString());
            
        } catch (IllegalAccessException e) {
            L.e(e.toString());
            
        }
    }

    /**
     * Resets every label to the normal gray text on white, then gives only selectIndex the common
     * colour; an index outside 0 to size-1 leaves all labels gray.
     */
    public void changeNavTextColor(ArrayList<TextView> tvList, int selectIndex) {
        int len = tvList.size();
        for (int i = 0; i < len; i++) {
            TextView tv = tvList.get(i);
            tv.setTextColor(getResources()
                    .getColor(R.color.text_gray_normal));
            tv.setBackgroundColor(getResources().getColor(R.color.white));
            if (i == selectIndex) {
                tv.setTextColor(getResources().getColor(R.color.common));
                
            }
        }
    }

   
}
